/*
 * Shows the signed-in user's own videos in a two-column staggered grid, with totals for likes,
 * views and video count. onCreate sets up a fullscreen window, fonts and the layout manager, then
 * starts GetVideosByEmail if a network connection is available. That task fetches the list for the
 * email stored in default shared preferences, fills videosModelArrayList, adds each video's likes
 * and hits into count_like and count_hits, and installs the adapter. UpdateVideoFlag sends a flag
 * change for one list entry and, on a Status "1" reply, subtracts that video's likes and hits from
 * the totals and removes it from the list. Both tasks share the list, the counters and the
 * adapter, so UpdateVideoFlag relies on a finished load having filled the list and created the
 * adapter.
 */
package com.ats.voicy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.adapter.MyVideosAdapter;
import com.ats.model.VideosModel;
import com.ats.voicy.webservice.RequestService;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideosActivity extends Activity {

    RecyclerView gridView;
    MyVideosAdapter adapter;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private boolean isActivityRestarting = false;

    private SharedPreferences preferences;
    String email, language;
    TextView empty_tv, likes_tv, views_tv, videos_tv;
    RelativeLayout rLayout;
    ArrayList<VideosModel> videosModelArrayList;
    Tracker mTracker;
    String videoId;
    String videoIdFromBackStack = "";

    NativeAd ad;

    /**
     * Running totals shown in likes_tv and views_tv; GetVideosByEmail adds to them without
     * clearing them first, and UpdateVideoFlag subtracts a removed video's share.
     */
    int count_like = 0, count_hits = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_videos);
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        gridView = (RecyclerView) findViewById(R.id.videoList);
        TextView title_1 = (TextView) findViewById(R.id.title1);
        TextView title_2 = (TextView) findViewById(R.id.title2);
        TextView title_3 = (TextView) findViewById(R.id.title3);
        likes_tv = (TextView) findViewById(R.id.likesTV);
        views_tv = (TextView) findViewById(R.id.viewsTV);
        videos_tv = (TextView) findViewById(R.id.videosTV);

        empty_tv = (TextView) findViewById(R.id.empty);

        rLayout = (RelativeLayout) findViewById(R.id.view);
        // The typefaces read below are static members of Utils, so this construction comes before
        // they are used.
        new Utils(this);

        title_1.setTypeface(Utils.typeface_karla_regular);
        title_2.setTypeface(Utils.typeface_karla_regular);
        title_3.setTypeface(Utils.typeface_karla_regular);
        likes_tv.setTypeface(Utils.typeface_karla_bold);
        views_tv.setTypeface(Utils.typeface_karla_bold);
        videos_tv.setTypeface(Utils.typeface_karla_bold);
        empty_tv.setTypeface(Utils.typeface_karla_regular);

        // Two columns stacked vertically; cards of different heights fill the columns unevenly.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridView.setLayoutManager(staggeredGridLayoutManager);

        // With no item animator, the rebinding done in onResume and after a removal redraws cards
        // at once instead of animating the change.
        gridView.setItemAnimator(null);
        videosModelArrayList = new ArrayList<>();

        // Without a connection no task runs, so the adapter stays null and onResume has nothing to
        // refresh.
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            new GetVideosByEmail(true).execute();

        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("ManagedVideosActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);


        videoIdFromBackStack = preferences.getString("VIDEO_ID_PREF", "");

        // Refresh the grid when returning from a video screen
        if (videoIdFromBackStack != null && !videoIdFromBackStack.equals("")) {
            // The adapter exists only after a load returned at least one video; rebinding
            // positions 0 to size redraws every card from the current list without fetching again.
            if (adapter != null) {
                adapter.notifyItemRangeChanged(0, videosModelArrayList.size());
            }

        }

    }


    /**
     * Fetches the user's videos off the UI thread, then parses the reply and fills the grid and
     * totals on the UI thread.
     */
    public class GetVideosByEmail extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;
        Activity context;
        boolean status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MyVideosActivity.this);
            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
        }

        GetVideosByEmail(boolean status) {
            this.status = status;
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = null;
            // If no EMAIL was saved this is null and is passed on as it is.
            String pref_email = preferences.getString("EMAIL", null);
            try {
                RequestService requestService = new RequestService(getApplicationContext());
                response = requestService.getVideosByEmail(pref_email, true);
            } catch (SocketTimeoutException exception) {
            }

            // A socket timeout leaves response null; onPostExecute then only closes the dialog,
            // showing neither videos nor the empty message.
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            System.out.println(" Videos By Email Response: >>>" + response);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status "1" means the request succeeded; any other status shows the empty
                    // message instead of the grid.
                    if (jsonObject.getString("Status").equals("1")) {
                        // The check runs on the raw reply text, so "End of table" anywhere in it
                        // is read as having no videos.
                        if (response.contains("End of table")) {
                            empty_tv.setVisibility(View.VISIBLE);
                            rLayout.setVisibility(View.GONE);
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("Videos");
                            System.out.println("ArrayLength: >>>> " + jsonArray);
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
                                model.setHits(Integer.parseInt(videojsObj.getString("Hits")));
                                model.setFlag(Integer.parseInt(videojsObj.getString("Flag")));


                                // Likes and Hits are parsed as ints for the totals; for example
                                // three videos with 2, 0 and 5 likes add 7 to count_like.
                                int noOfLikes = Integer.parseInt(videojsObj.getString("Likes"));
                                int noOfViews = Integer.parseInt(videojsObj.getString("Hits"));

                                count_like = count_like + noOfLikes;
                                count_hits = count_hits + noOfViews;

                                videosModelArrayList.add(model);
                            }
                            System.out.println("ArrayList Size: >>>> " + videosModelArrayList.size());


                            // The adapter holds this same list object, so the removal in
                            // UpdateVideoFlag is visible to it through notifyDataSetChanged.
                            adapter = new MyVideosAdapter(getApplicationContext(), videosModelArrayList);
                            gridView.setAdapter(adapter);

                            likes_tv.setText(String.valueOf(count_like));
                            views_tv.setText(String.valueOf(count_hits));
                            videos_tv.setText(String.valueOf(videosModelArrayList.size()));

                        }

                    } else {

                        empty_tv.setVisibility(View.VISIBLE);
                        rLayout.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    empty_tv.setVisibility(View.VISIBLE);
                    rLayout.setVisibility(View.GONE);

                    System.out.println("Video Feeds Json Exp >> " + e.getMessage());
                }

            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy called in feeds activity");
    }

    /**
     * Sends a new flag for one video, identified by its category and id, and on success drops it
     * from the grid and the totals.
     */
    public class UpdateVideoFlag extends AsyncTask<Void, Void, String> {

        ProgressDialog dialog;
        Activity context;
        /**
         * index is a position in videosModelArrayList at construction time and must still point at
         * the same video when the task runs and finishes.
         */
        int index = 0, flag = 0;

        public UpdateVideoFlag(int index, int flag) {
            System.out.println("btn click   update video flag");
            this.index = index;
            this.flag = flag;
            this.context = MyVideosActivity.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MyVideosActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Updating...");
            dialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            System.out.println("btn click   update video flag");
            try {
                RequestService requestService = new RequestService(context);
                // The list is read here on the background thread, so it should not change while
                // the request is in flight.
                response = requestService.updateVideoFlag(videosModelArrayList.get(index).getCategory(), videosModelArrayList.get(index).getVideoId(), flag);
            } catch (SocketTimeoutException exception) {

            }

            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            System.out.println(" Videos By Email Flag Response: >>>" + response);
            // Only a reply with Status "1" means the server changed the flag; after a timeout or a
            // failure the video stays listed and the totals stay as they are.
            boolean updated = false;
            try {
                // optString yields an empty string when Status is absent, so such a reply counts
                // as a failure; a reply that is not JSON goes to the catch and leaves updated
                // false.
                updated = response != null && new JSONObject(response).optString("Status").equals("1");
            } catch (JSONException notJson) {
            }
            if (!updated) {
                // The dialog is closed here because returning early skips the dismissal at the end
                // of the success path.
                dialog.dismiss();
                Toast.makeText(MyVideosActivity.this, "Could not update the video. Try again", Toast.LENGTH_SHORT).show();
                return;
            }
            // For example, totals of 7 likes and 40 views minus a video with 2 likes and 10 hits
            // leave 5 and 30.
            count_like = count_like - Integer.parseInt(videosModelArrayList.get(index).getLikes());
            count_hits = count_hits - videosModelArrayList.get(index).getHits();

            likes_tv.setText(String.valueOf(count_like));
            views_tv.setText(String.valueOf(count_hits));
            // The count is written before the removal, so size minus one already shows the new
            // total, e.g. 3 becomes 2.
            videos_tv.setText(String.valueOf(videosModelArrayList.size()-1));

            // The entry is removed only after its likes and hits were read above, since those
            // reads need it still at index.
            videosModelArrayList.remove(index);
            adapter.notifyDataSetChanged();

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

}
