/*
 * Shows a two-column staggered grid of videos, filled one page at a time from a web service.
 * onCreateView builds the list, adapter and scroll listener and starts the first RetrieveFeeds
 * task. Each finished task appends its videos to the shared list, notifies the adapter and stores
 * the cursor that the scroll listener hands to the next task. Any failure hides the grid behind an
 * empty-state layout whose retry button starts a task again. VIDEO_ID_PREF is read on resume to
 * redraw rows and removed on stop, and a loaded ad also redraws the grid.
 */
package com.ats.voicy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.adapter.LatestFeedsAdapter;
import com.ats.model.VideosModel;
import com.ats.voicy.webservice.RequestService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdListener so the fragment receives ad callbacks; of these, onAdLoaded redraws the
 * grid and onError only logs.
 */
public class LatestVideosFragment extends Fragment implements AdListener {
    /**
     * videoId, language and createdAt hold the paging cursor taken from the last "ExclusiveKey".
     * They stay null until a page that carries that key has been parsed; videoId is null again
     * after the last page.
     */
    String videoId, createdAt;
    RecyclerView gridView;
    LatestFeedsAdapter adapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private boolean isActivityRestarting = false;
    public static int selectedPosition = 0;
    TextView textView;
    Button btn_retry, more_btn;
    LinearLayout layout_empty;
    /**
     * Handed to the adapter when the view is built, so the adapter gets the value this field holds
     * at that moment; onResume later reassigns it from VIDEO_ID_PREF, which onStop removes.
     */
    String videoIdFromBackStack = "";
    boolean isDataloaded = false;
    /**
     * Stays true until a page parses with Status "1", and is true again when a new view starts an
     * empty list. The retry buttons pass it along, so a failed first load is retried as a
     * first-page request.
     */
    boolean isFirstServiceCall = true;
    NativeAd ad;
    ArrayList<VideosModel> videosModelArrayList;
    Tracker mTracker;
    /**
     * Default shared preferences of the activity, read for LANGUAGE and VIDEO_ID_PREF and edited
     * in onStop.
     */
    SharedPreferences preferences;
    String language;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("videos Fragment > Latest");

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_latest_videos,
                container, false);

        // The tracker comes from the app's Application subclass and is used in onResume to send a
        // screen view.
        Application application = (Application) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        System.out.println(" Feeds>  onCreateView");
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        gridView = (RecyclerView) rootView.findViewById(R.id.videoList);
        layout_empty = (LinearLayout) rootView.findViewById(R.id.layout_empty);
        textView = (TextView) rootView.findViewById(R.id.text_empty);
        btn_retry = (Button) rootView.findViewById(R.id.retry);

        // Built with the activity ahead of the reads of the static Utils typeface fields on the
        // next lines.
        new Utils(getActivity());

        btn_retry.setTypeface(Utils.typeface_karla_regular);
        textView.setTypeface(Utils.typeface_karla_regular);
        // Two columns scrolling vertically, so cells of different heights stack without row
        // alignment.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridView.setLayoutManager(staggeredGridLayoutManager);
        // With no item animator, the full-list notifications in onPostExecute, onResume and
        // onAdLoaded redraw rows without change animations.
        gridView.setItemAnimator(null);

        // This list is handed to the adapter below. onPostExecute appends to it and then notifies
        // the adapter. A new view's empty list starts again from the first page.
        videosModelArrayList = new ArrayList<>();
        isFirstServiceCall = true;

        // The first page is requested only when a connection is reported; otherwise the
        // empty-state layout offers a retry.
        if (Utils.isNetworkConnectionAvailable(getActivity())) {
            new RetrieveFeeds(isFirstServiceCall).execute();
        } else {
            gridView.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
            textView.setText("No Network available. Retry");
            // The click handler reads isFirstServiceCall when clicked, not when registered, so it
            // still asks for the first page if no page has parsed by then.
            btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gridView.setVisibility(View.VISIBLE);
                    // onPreExecute hides the empty-state layout again, so only the grid needs to
                    // be shown here.
                    new RetrieveFeeds(isFirstServiceCall).execute();
                }
            });
        }

        // execute() above returns after onPreExecute and posts onPostExecute to the main thread,
        // which cannot run before this method returns, so the adapter exists by the time results
        // are appended.
        adapter = new LatestFeedsAdapter(LatestVideosFragment.this, getActivity(), videosModelArrayList, gridView, ad, videoIdFromBackStack);
        gridView.setAdapter(adapter);
        System.out.println("on crete view feeds fragment");

        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A direction of 1 means downward, so this is false once the list is at its
                // bottom. A scroll that stops there starts one request using the stored cursor,
                // unless the last page (no cursor) has come.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && videoId != null) {  //1 for down

                    // A stop at the bottom while offline shows the same empty state, but its retry
                    // always asks for the next page.
                    if (Utils.isNetworkConnectionAvailable(getActivity())) {
                        new RetrieveFeeds(false).execute();
                    } else {
                        gridView.setVisibility(View.GONE);
                        layout_empty.setVisibility(View.VISIBLE);
                        textView.setText("No Network available. Retry");
                        btn_retry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gridView.setVisibility(View.VISIBLE);
                                new RetrieveFeeds(false).execute();
                            }
                        });
                    }

                }
            }
        });

        return rootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        System.out.println("videos Fragment attach> Latest");

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is sent on every resume, so each return to this fragment records one
        // screen view.
        mTracker.setScreenName("FeedsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // With an empty default, the refresh below happens only when a video id has been stored
        // since the last stop.
        videoIdFromBackStack = preferences.getString("VIDEO_ID_PREF", "");
        if (videoIdFromBackStack != null && !videoIdFromBackStack.equals("") && adapter != null) {
            // Rebinds every current row so the adapter can redraw them; with an empty list the
            // range has zero items.
            adapter.notifyItemRangeChanged(0, videosModelArrayList.size());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // commit() writes synchronously; removing the id here keeps a later resume from redrawing
        // unless a new id has been stored meanwhile.
        preferences.edit().remove("VIDEO_ID_PREF").commit();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        System.out.println("Ad Error : " + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Redraws the whole grid once the ad is ready; the adapter was given the ad field in
        // onCreateView.
        adapter.notifyDataSetChanged();
        System.out.println("Ad Loaded");
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy called in feeds activity");


    }


    /**
     * Fetches one page of videos. A firstPage of true requests the first page with no cursor and
     * with the language from preferences. A firstPage of false requests the next page using the
     * stored cursor.
     */
    public class RetrieveFeeds extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        Activity context;
        /**
         * Chosen per task at construction; the cursor fields are read only when this is false.
         */
        boolean firstPage;

        RetrieveFeeds(boolean firstPage) {
            this.firstPage = firstPage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog stays up until onPostExecute dismisses it, which it does
            // only if the fragment still has an activity.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
            // Hides an empty state left by an earlier failure while the new request runs.
            layout_empty.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = null, pref_language = null;
            // LANGUAGE is normalised for the request: a stored "[a, b]" loses its first and last
            // characters to give "a, b", and removing spaces gives "a,b". A value with no "[" only
            // loses its spaces, and a missing value stays null.
            pref_language = preferences.getString("LANGUAGE", null);
            if (pref_language != null) {
                if (pref_language.contains("[")) {
                    pref_language = pref_language.substring(1, pref_language.length() - 1);

                }

                System.out.println("LANGUAGES >>> " + pref_language);
                pref_language = pref_language.replaceAll(" ", "");
            }

            // Only a timeout is caught; it leaves response null, which onPostExecute shows as the
            // empty state with a retry.
            try {
                RequestService requestService = new RequestService(getActivity());
                if (firstPage) {
                    // The first page sends no cursor, only the normalised preference languages.
                    response = requestService.getLatestVideosByCategory(null, pref_language, null, firstPage);
                } else {
                    // Later pages send the cursor's videoId, Category and CreatedAt; the
                    // preference languages computed above are not sent.
                    response = requestService.getLatestVideosByCategory(videoId, language, createdAt, firstPage);
                }
            } catch (SocketTimeoutException e) {

            }

            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println(" Video Feeds Response: Latest>>>" + response);
            // A screen left or turned while loading took its dialog with it; a new view loads its
            // own pages.
            if (getActivity() == null) {
                return;
            }

            if (dialog.isShowing()) {

                dialog.dismiss();
            }
            JSONObject jsonObject;
            if (response != null) {
                try {
                    jsonObject = new JSONObject(response);
                    // getString throws if Status is missing, which lands in the catch below; any
                    // status other than "1" keeps the list and cursor as they are and only shows a
                    // toast.
                    if (jsonObject.getString("Status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Videos");
                        System.out.println("ArrayLength: >>>> " + jsonArray);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            System.out.println(" index array >> " + i);
                            JSONObject videojsObj = jsonArray.getJSONObject(i);
                            VideosModel videosModel = new VideosModel();
                            // A missing field in any video throws; videos added earlier in the
                            // loop stay in the list, but the adapter is not notified and the
                            // cursor and isFirstServiceCall are left unchanged. For example, a
                            // failure at index 3 keeps indexes 0 to 2.
                            videosModel.setVideoUrl(videojsObj.getString("VideoURL"));
                            videosModel.setVideoThumb(videojsObj.getString("VideoThumbURL"));
                            videosModel.setUploadedBy(videojsObj.getString("UploadedBy"));
                            videosModel.setVideoId(videojsObj.getString("VideoID"));
                            videosModel.setCategory(videojsObj.getString("Category"));
                            videosModel.setSoundId(videojsObj.getString("SoundID"));
                            videosModel.setLikes(videojsObj.getString("Likes"));

                            videosModelArrayList.add(videosModel);
                        }
                        System.out.println("ArrayList Size: >>>> " + videosModelArrayList.size());
                        System.out.println("video url >>>> " + videosModelArrayList.size());
                        // One notification after the loop covers the whole appended page.
                        adapter.notifyDataSetChanged();
                        isFirstServiceCall = false;
                        // This is a substring check on the raw text. If ExclusiveKey is present,
                        // its first element becomes the cursor for the next request. If it is
                        // absent, this was the last page: the cursor is cleared, and the toast is
                        // shown when there are no videos at all.
                        videoId = null;
                        if (response.contains("ExclusiveKey")) {
                            System.out.println("Exclusive Key      " + (jsonObject.getJSONArray("ExclusiveKey").toString()));
                            // Only the first element of ExclusiveKey is used; an empty array
                            // throws into the catch with videoId already null, so paging stops.
                            JSONObject next_jsonObject = jsonObject.getJSONArray("ExclusiveKey").getJSONObject(0);
                            videoId = next_jsonObject.getString("VideoID");
                            language = next_jsonObject.getString("Category");
                            createdAt = next_jsonObject.getString("CreatedAt");
                        } else if (videosModelArrayList.isEmpty()) {
                            Toast.makeText(getActivity(), "No dub videos available for selected language", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No dub videos available for selected language", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("Video Feeds Json Exp >> " + e.getMessage());
                    gridView.setVisibility(View.GONE);
                    layout_empty.setVisibility(View.VISIBLE);
                    textView.setText("No Videos available. Try again...");
                    btn_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gridView.setVisibility(View.VISIBLE);
                            new RetrieveFeeds(isFirstServiceCall).execute();
                        }
                    });
                }
            } else {
                // A null response, such as after a timeout, shows the same empty state and retry
                // as a parse failure.
                gridView.setVisibility(View.GONE);
                layout_empty.setVisibility(View.VISIBLE);
                textView.setText("No Videos available. Try again...");
                btn_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridView.setVisibility(View.VISIBLE);
                        new RetrieveFeeds(isFirstServiceCall).execute();
                    }
                });
            }
        }
    }


}
