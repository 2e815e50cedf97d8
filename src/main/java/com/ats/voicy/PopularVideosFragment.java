/*
 * Shows popular videos in a two-column staggered grid, fetched page by page through
 * RequestService. onCreateView builds the grid and the adapter, then starts RetrievePopularFeeds
 * for the first page. A scroll that comes to rest at the bottom, or a tap on more_btn, starts the
 * next page. Each RetrievePopularFeeds parses the JSON reply and appends VideosModel entries to
 * videosModelArrayList, the same list the adapter reads. It then stores the cursor (videoId,
 * language, createdAt) that the next request sends. onResume rebinds the rows when a VIDEO_ID_PREF
 * value is stored, and onStop removes that value.
 */
package com.ats.voicy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ats.adapter.PopularFeedsAdapter;
import com.ats.model.VideosModel;
import com.ats.voicy.webservice.RequestService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularVideosFragment extends Fragment implements AdListener {

    /**
     * Static, so one value is shared by every instance of this fragment and outlives any single
     * view.
     */
    public static int selectedPosition = 0;
    PopularFeedsAdapter adapter;
    RecyclerView gridView;
    Button more_btn;
    /**
     * This exact list object is handed to the adapter, so rows change only by adding to it and
     * then notifying the adapter.
     */
    ArrayList<VideosModel> videosModelArrayList;
    Context context;
    /**
     * These fields hold the paging cursor. They stay null until a response carries ExclusiveKey;
     * videoId is null again after the last page.
     */
    String videoId, language, createdAt;
    private boolean isActivityRestarting = false;
    SharedPreferences preferences;
    Tracker mTracker;
    /**
     * Holds the VIDEO_ID_PREF value read in onResume; it starts as an empty string, not null.
     */
    String videoIdFromBackStack = "";
    boolean isDataloaded = false;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("videos Fragment > Popular");
        System.out.println("videos Fragment create> Popular");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_popular_videos, container, false);
        System.out.println("videos Fragment createview> Popular");
        context = getActivity();

        // Casts to the app's own Application class to reach its shared tracker, which onResume
        // needs to be set here first.
        Application application = (Application) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        System.out.println(" Feeds>  onCreateView");
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        gridView = (RecyclerView) rootView.findViewById(R.id.videoList);
        // Two columns stacked vertically, so items of different heights fill each column
        // independently.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridView.setLayoutManager(staggeredGridLayoutManager);
        // With no item animator, notifyItemRangeChanged and notifyDataSetChanged redraw rows
        // without change animations.
        gridView.setItemAnimator(null);
        videosModelArrayList = new ArrayList<>();
        // Built in code rather than inflated. Its click sends the stored cursor, and unlike the
        // scroll listener it does not check whether videoId is null.
        more_btn = new Button(getActivity());
        more_btn.setText("MORE DUBS");
        more_btn.setTextColor(Color.parseColor("#CD508C"));
        // The leading 00 alpha byte makes the background fully transparent.
        more_btn.setBackgroundColor(Color.parseColor("#00ffffff"));
        more_btn.setTextSize(20);
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (Utils.isNetworkConnectionAvailable(getActivity()))
                {
                    new RetrievePopularFeeds(false).execute();
                }
                else
                {
                    Toast.makeText(getActivity(),"Network not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        more_btn.setGravity(Gravity.BOTTOM);
        System.out.println("on crete view feeds fragment");
        // The adapter receives this fragment as well as the activity.
        adapter = new PopularFeedsAdapter(PopularVideosFragment.this, getActivity(), videosModelArrayList );
        gridView.setAdapter(adapter);
        // Load the next page once the list cannot scroll further down
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the grid is at its bottom edge. A scroll
                // that stops there starts one request, unless the last page (no cursor) has come.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && videoId != null) {
                 if (Utils.isNetworkConnectionAvailable(getContext()))
                    {
                        new RetrievePopularFeeds(false).execute();
                    }
                    else
                    {
                        Toast.makeText(getContext(), "Network not available", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // videosModelArrayList is a new empty list on each onCreateView, so a recreated view
        // always starts again from the first page.
        if (Utils.isNetworkConnectionAvailable(getContext())) {
             new RetrievePopularFeeds(true).execute();
        }
        else
        {
            Toast.makeText(getContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }
        System.out.println(" Feeds>  onCreate");
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        System.out.println("videos Fragment attach> Popular");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set before the hit is built so that the sent screen view carries it.
        mTracker.setScreenName("FeedsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // This replaces any other system UI flags with fullscreen each time the fragment resumes.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        videoIdFromBackStack = preferences.getString("VIDEO_ID_PREF", "");
        // For any non-empty stored value, every current row is rebound; with 10 items, positions 0
        // to 9 are refreshed.
        if (videoIdFromBackStack != null && !videoIdFromBackStack.equals("") && adapter!=null) {
            adapter.notifyItemRangeChanged(0,videosModelArrayList.size());
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // commit writes synchronously, so the value is gone before the fragment can resume again.
        preferences.edit().remove("VIDEO_ID_PREF").commit();
    }

    @Override
    public void onError(Ad ad, AdError adError)
    {
        System.out.println("Ad Error : "+adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad)
    {
        // Rebinds every row once an ad this fragment listens to has loaded.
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
     * firstPage true loads the first page with no cursor. firstPage false asks for the page after the
     * stored cursor.
     */
    public class RetrievePopularFeeds extends AsyncTask<String, Void, String> {
        Activity context;
        ProgressDialog dialog;
        boolean firstPage;
        /**
         * The flag is fixed per task instance; each page needs a new instance because an AsyncTask
         * runs only once.
         */
        RetrievePopularFeeds(boolean firstPage) {
            this.firstPage = firstPage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog keeps the back key from closing it; onPostExecute dismisses
            // it.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays null on a socket timeout, and onPostExecute then skips all parsing.
            String response = null;
            try
            {
                RequestService requestService = new RequestService(getActivity());
                // The first page sends no cursor; later pages send the three values stored from
                // the previous reply.
                if (firstPage)
                    response = requestService.getPopularVideos(firstPage, null, null,null);
                else
                    response = requestService.getPopularVideos(firstPage, videoId, language,createdAt);
            }
            catch (SocketTimeoutException ignored)
            {}
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println("  "+response);
            // A screen left or turned while loading took its dialog with it; a new view loads its
            // own pages.
            if (getActivity() == null) {
                return;
            }
            // Dismisses only while the dialog is still showing.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            if (response != null)
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status is compared as the string "1"; any other value shows the toast below.
                    // A missing Status key throws a JSONException, which the catch below handles.
                    if (jsonObject.getString("Status").equals("1"))
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("Videos");
                        System.out.println("ArrayLength: >>>> "+jsonArray);
                        // Each element must carry all seven keys. If one is missing, getString
                        // throws midway, so entries before it stay in the list but
                        // notifyDataSetChanged is not reached.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            System.out.println(" index array >> " + i);
                            JSONObject videojsObj = jsonArray.getJSONObject(i);
                            VideosModel model = new VideosModel();
                            model.setVideoUrl(videojsObj.getString("VideoURL"));
                            model.setVideoThumb(videojsObj.getString("VideoThumbURL"));
                            model.setUploadedBy(videojsObj.getString("UploadedBy"));
                            model.setVideoId(videojsObj.getString("VideoID"));
                            model.setCategory(videojsObj.getString("Category"));
                            model.setSoundId(videojsObj.getString("SoundID"));
                            model.setLikes(videojsObj.getString("Likes"));
                            
                            videosModelArrayList.add(model);
                        }
                        System.out.println("ArrayList Size: >>>> "+videosModelArrayList.size());
                        // Notifies once after the whole page is added, not per item.
                        adapter.notifyDataSetChanged();
                        // This checks the raw response text rather than the parsed object. Only
                        // the first ExclusiveKey entry is used. If the key is absent, this was the
                        // last page and the cursor is cleared.
                        videoId = null;
                        if(response.contains("ExclusiveKey"))
                        {
                            System.out.println("Exclusive Key      "+jsonObject.getJSONArray("ExclusiveKey").toString());
                            JSONObject next_jsonObject = jsonObject.getJSONArray("ExclusiveKey").getJSONObject(0);
                            // The stored cursor's Category goes back to the server as the language
                            // argument of getPopularVideos.
                            videoId = next_jsonObject.getString("VideoID");
                            language = next_jsonObject.getString("Category");
                            createdAt = next_jsonObject.getString("CreatedAt");
                        }
                    }
                    else
                    {
                        // Shown when Status is not "1"; the list and the cursor are left
                        // unchanged.
                        Toast.makeText(getActivity(), "No dub videos available for selected language", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    System.out.println("Video Feeds Json Exp >> " + e.getMessage());
                }

            }
        }
    }

    /**
     * Sends a hit-count request built from the device's ANDROID_ID and the first two execute
     * arguments. Both arguments must be given, or indexing params throws.
     */
    public class IncrementVideoHits extends AsyncTask<String, Void, String>
    {
        Context context;
        public IncrementVideoHits(Context context) {
            this.context = context;
        }
        @Override
        protected String doInBackground(String... params)
        {

            // Read on the background thread with the context passed to the constructor.
            String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            RequestService requestService = new RequestService(context);
            return requestService.incrementHitCountForVideos(device_id ,params[0],params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is only printed; nothing in the UI depends on it.
            System.out.println("video hit count result >> "+result);
        }
    }

}
