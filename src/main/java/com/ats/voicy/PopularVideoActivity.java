/*
 * Shows a vertical, full-screen pager of videos that plays the visible page's video through one
 * shared ExoPlayer. onCreate builds the page list from one of several static feed lists, or from a
 * single item passed with a notification, and puts a native ad object into slots 10, 20, 30 and
 * 40. It then maps the selected feed index onto the pager index and creates the player. The page
 * listeners pause playback while a swipe is moving and, once the pager settles, rebind the player
 * to the page view found by its Integer tag and restart streaming with an HLS address derived from
 * the item's URL. Player state callbacks switch the thumbnail and spinner, and the lifecycle
 * methods stop or release the player. Inner AsyncTasks fetch a song's details by SBSID, download
 * its audio into an external folder and open the recording screen, or post a like for a video.
 */
package com.ats.voicy;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ats.adapter.LatestFeedsAdapter;
import com.ats.adapter.MyVideosAdapter;
import com.ats.adapter.PopularCustomSwipeAdapter;
import com.ats.adapter.PopularFeedsAdapter;
import com.ats.firebasepushmessage.ObjectWrapperForBinder;
import com.ats.model.PopularVideosModel;
import com.ats.model.VideosModel;
import com.ats.voicy.webservice.RequestService;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularVideoActivity extends AppCompatActivity implements Player.EventListener, VideoRendererEventListener {

    /**
     * position is the pager index the screen opened at, after the ad offset is added;
     * onBackPressed subtracts it from the current item. addCount holds the number of ad slots
     * before the settled page, and prevPosition holds the last position argument seen by
     * onPageScrolled.
     */
    int addCount, prevPosition = -1, position;
    SimpleExoPlayer player;
    /**
     * toggle decides whether the next tap on a ready video pauses it or resumes it, and it keeps
     * its value across pages. isStart stays true only until the first non-ad onPageScrolled
     * callback has started playback.
     */
    boolean toggle, isStart = true;
    SimpleExoPlayerView videoView;
    ExtractorsFactory extractorsFactory;
    RelativeLayout infoLayout;
    DefaultBandwidthMeter defaultBandwidthMeter;
    TrackSelector trackSelector;
    CacheDataSourceFactory cacheDataSourceFactory;
    VideosModel model;
    PopularVideosModel popularModel;
    ImageView imageThumb;
    /**
     * Progress dialog shared by GetSongDetailsBySBSID, its DownloadAudio task and dismissDialog.
     * Whichever of them dismisses it first sets it to null, so later dismissals do nothing.
     */
    ProgressDialog dialog;
    SharedPreferences preferences;
    boolean permissionResult = false;
    CustomViewPager viewPager;
    PopularCustomSwipeAdapter adapter;
    Surface surface;
   boolean isFromLatestFeedsAdapter, isFromPopularFeedsAdapter;

    NativeAd ad;
    NativeAdsManager adsManager;


    ProgressBar progressBar;
    Tracker mTracker;


    /**
     * Holds the source model objects with the same NativeAd instance placed in every ad slot. The
     * page listeners therefore cast only non-ad indices to VideosModel.
     */
    ArrayList<Object> videosList;
    Boolean state;
    /** Logs the buffered percentage of the page's video from its first frame until the next page's or destroy. */
    ScheduledExecutorService scheduleTaskExecutor;

    /*(after 0 add every 10th postion)*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_video);
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();


        //facebook custom ad
        String placement_id = "YOUR_PLACEMENT_ID";
        // One native ad is loaded with all media cached, and this single object is reused for
        // every ad slot in videosList.
        ad = new NativeAd(this, placement_id);
        ad.loadAd(NativeAd.MediaCacheFlag.ALL);
        videosList = new ArrayList<>();
        new Utils(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        getIntent().getStringExtra("VIDEO_ID");
        isFromLatestFeedsAdapter = getIntent().getBooleanExtra("IS_LATEST_FEEDS_ADAPTER", false);      //ccheck wheteher intent frm latestfeed adptr
        isFromPopularFeedsAdapter = getIntent().getBooleanExtra("IS_POPULAR_FEEDS_ADAPTER", false);

        Object[] arrayObject;

        // The intent flags are checked before the notification binder, so a launch from either
        // feed adapter uses that adapter's static list even if notification data is also attached.
        if (isFromLatestFeedsAdapter) {
            arrayObject = LatestFeedsAdapter.modelArrayList.toArray();      //get all object frm model class
        } else if (isFromPopularFeedsAdapter) {
            arrayObject = PopularFeedsAdapter.modelArrayList.toArray();
        } else if (getIntent().getExtras().getBinder("NOTIFICATION_DATA") != null) {
            // A notification launch carries one wrapped object, so the pager has a single page and
            // the loop below adds no ad.
            arrayObject = new Object[]{((ObjectWrapperForBinder) getIntent().getExtras().getBinder("NOTIFICATION_DATA")).getData()};
        } else {
            arrayObject = MyVideosAdapter.modelArrayList.toArray();
        }

        // Where a source item would land at list index 10, 20, 30 or 40, the ad goes there first.
        // The ads end up at pager indices 10, 20, 30 and 40, which is exactly what the page
        // listeners test for. At most four ad slots exist, and none unless there are at least 11
        // items.
        for (int i = 0; i < arrayObject.length; i++) {
            //add nativead object at nth position
            if(videosList.size() %10 == 0 && videosList.size() < 50 ){
                if(i != 0)
                    videosList.add(ad);
            }
            videosList.add(arrayObject[i]);
        }

        System.out.println("length >> " + arrayObject.length + " size list  " + videosList.size());

        viewPager = (CustomViewPager) findViewById(R.id.vViewPager);    //viewpager enable slide all video
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        infoLayout = (RelativeLayout) findViewById(R.id.info); // drag swpipe

        // The swipe hint is shown until it is first touched. The commit then stores VIDEO_INFO as
        // true, so later launches hide it at once. Returning false lets the touch carry on to the
        // views below.
        if (preferences.getBoolean("VIDEO_INFO", false)) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    infoLayout.setVisibility(View.GONE);
                    preferences.edit().putBoolean("VIDEO_INFO", true).commit();
                    return false;
                }
            });
        }

        position = getIntent().getIntExtra("SelectedPosition", 0);      //get selected postion frm feed adapter

        System.out.println("POsition >> " + position);
        // Converts the feed index into the pager index by adding the number of ads placed before
        // it. For example, 9 gives 9 + 8/9 = 9, 10 gives 10 + 9/9 = 11 (the ad sits at 10), 28
        // gives 28 + 3 = 31, and 45 gives 45 + 4 = 49. Java's integer division turns 0 into 0 +
        // (-1)/9 = 0. From 46 on, all four ads come first, so 46 becomes 50.
        if(position<46){
            position = position + (position - 1)/9;
        }else{
            position = position + 4;
        }

        System.out.println("POsition >> : " + position);

        adapter = new PopularCustomSwipeAdapter(PopularVideoActivity.this, videosList);
        viewPager.setAdapter(adapter);
        viewPager.setSwipeOrientation(CustomViewPager.VERTICAL);        //set custom drag orientation
        // Keeps up to three pages on each side of the current one built, so neighbouring page
        // views stay attached while swiping.
        viewPager.setOffscreenPageLimit(3);                                                                     //set at least 3 page
        viewPager.setCurrentItem(position);                                                                     //set current item        position
        viewPager.setScrollDurationFactor(0.9);

        // The same bandwidth meter is passed to the adaptive track selection and to the HTTP data
        // source in buildMediaSource, so throughput measured during downloads drives the choice of
        // quality.
        defaultBandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(defaultBandwidthMeter); //quality instantly adapt accordiing top users net connectivity
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);                                           //quality instantly adapt accordiing top users net connectivity

        // A single player serves every page. The page listeners detach it by stopping it and
        // attach it to the newly visible page's view.
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, new DefaultLoadControl());


        System.out.println("Position of Selected item..." + position);
        // During a move, the parent is asked not to take the gesture, so the vertical pager keeps
        // it. Returning false still lets the pager handle the event itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (viewPager != null) {
                        viewPager.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            float sumpostionoffset;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Ad indices 10, 20, 30 and 40 are skipped because those items are the NativeAd,
                // and casting them to VideosModel would throw a ClassCastException.
                if(viewPager.getCurrentItem() %10 == 0  && viewPager.getCurrentItem() < 50 && viewPager.getCurrentItem() != 0){

                }else{
                    model = (VideosModel) videosList.get(viewPager.getCurrentItem());
                    System.out.println("page Scrolled >>>" + position);
                    // Stores the leftmost visible page index that ViewPager reports, which can
                    // differ from getCurrentItem while a drag is in progress.
                    prevPosition = position;
                    if (imageThumb != null) {
                        imageThumb.setVisibility(View.VISIBLE);
                    }

                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }

                    // Only the first such callback starts a video. Later scroll callbacks just
                    // pause and show the thumbnail, leaving the restart to
                    // onPageScrollStateChanged when the pager is idle.
                    if (isStart) {
                        View view = viewPager.findViewWithTag(viewPager.getCurrentItem());

                        if (player != null) {
                            player.stop();
                            videoView = null;
                            imageThumb = null;
                        }
                        // Each page view must contain a videoView and an imageView. These
                        // references are what startPlayVideo and onPlayerStateChanged act on.
                        videoView = (SimpleExoPlayerView) view.findViewById(R.id.videoView);
                        imageThumb = (ImageView) view.findViewById(R.id.imageView);

                        System.out.println(" video url >>> " + model.getVideoUrl());
                        startPlayVideo(model.getVideoUrl(), true);
                        isStart = false;

                    }
                }



            }

            @Override
            public void onPageSelected(int position) {


                // Only logs. Switching videos happens when the scroll state becomes idle, not on
                // selection.
                if(viewPager.getCurrentItem() %10 == 0  && viewPager.getCurrentItem() < 50 && viewPager.getCurrentItem() != 0){
                    System.out.println("CurrentItem >> " + viewPager.getCurrentItem());
                }
                System.out.println("page Selected >>>" + position);


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == viewPager.SCROLL_STATE_IDLE) {
                    // Once the pager settles on an ad page, nothing plays, because the player was
                    // already paused during the scroll.
                    if(viewPager.getCurrentItem() %10 == 0  && viewPager.getCurrentItem() < 50 && viewPager.getCurrentItem() != 0){
                        System.out.println("CurrentItem >> " + viewPager.getCurrentItem());
                    }else{
                        if(viewPager.getCurrentItem()< 50){
                            // Counts the ad slots before the current page. For example, item 25
                            // gives 25/10 = 2 (ads at 10 and 20), and item 55 is capped at 4,
                            // since no ad exists past 40.
                            addCount = viewPager.getCurrentItem()/10;
                        }else{
                            addCount = 4;
                        }
                        model = (VideosModel) videosList.get(viewPager.getCurrentItem()); //get info of video by position
                        System.out.println("CurrentItemmm >> " + viewPager.getCurrentItem());

                        // Relies on the adapter tagging each page view with its Integer index. If
                        // no view matches, the findViewById calls below have nothing to act on.
                        View view = viewPager.findViewWithTag(viewPager.getCurrentItem()); //find view related to position

                        // Stops the player before rebinding so the previous page's stream ends
                        // before the new one is prepared.
                        if (player != null) {
                            player.stop();
                            videoView = null;                               /* Null ref of Videoview*/
                            imageThumb = null;
                        }

                        videoView = (SimpleExoPlayerView) view.findViewById(R.id.videoView);// set videoview reference to find video view id
                        imageThumb = (ImageView) view.findViewById(R.id.imageView); //thumbnail image shown over the video

                        startPlayVideo(model.getVideoUrl(), true);

                    }

                }
            }
        });

    }

    private void startPlayVideo(String url, boolean state) {
        // Moves the shared player's output onto the current page's view.
        videoView.setPlayer(player); //set the player vie to the player

        System.out.println("isFromPopularFeedsAdapter  " + isFromPopularFeedsAdapter);


        // Assumes the URL ends in a three-letter extension. For example, "…/videos/a1.mp4" becomes
        // "…/videos/a1.m3u8", and the next line turns every "videos" into "streaming", giving
        // "…/streaming/a1.m3u8".
        String m3u8Url=url.substring(0,url.length()-3)+"m3u8";

        final String streamUrl=m3u8Url.replaceAll("videos", "streaming");
        System.out.println("video url >  " +streamUrl);



        Uri uri = Uri.parse(streamUrl);// parse video url
        MediaSource videoSource = buildMediaSource(uri);


        // Looping is set twice, through the looping source and through REPEAT_MODE_ONE, so the
        // clip restarts when it ends.
        LoopingMediaSource lp = new LoopingMediaSource(videoSource); //view will repeat
        // Passing resetPosition as true starts each prepared clip from its beginning. As a result,
        // onResume also restarts the current video from zero.
        player.prepare(lp, true, false);
        player.setVideoDebugListener(this);
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.setPlayWhenReady(true);//set video auto play true
        // The activity receives the state changes handled by onPlayerStateChanged, which shows or
        // hides the thumbnail and spinner.
        player.addListener(this);


        // toggle play/pause when the ready video is touched
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Taps are ignored unless the player is ready. Because toggle starts false, the
                // first tap pauses and the next resumes.
                if (player.getPlaybackState() == player.STATE_READY) {
                    player.setPlayWhenReady(toggle);
                    if (toggle) {
                        toggle = false;
                    } else {
                        toggle = true;
                    }
                }
                return false;
            }
        });
    }

// stream video
    private MediaSource buildMediaSource(Uri uri) {
        // Sends "ua" as the user agent, and the bandwidth meter listens to each transfer to
        // measure throughput.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("ua", defaultBandwidthMeter);
        // The Handler binds to the calling thread's Looper, which is the main thread here, because
        // this is called from UI callbacks.
        Handler mainHandler = new Handler();
        return new HlsMediaSource(uri, dataSourceFactory, mainHandler, null);

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // The thumbnail hides only once frames are ready, and it returns during buffering or at
        // the end. These steps require imageThumb to have been set by a page listener before
        // playback was prepared.
        if (playbackState == player.STATE_READY) {
            System.out.println(" LISTENER onPlayStateChanged STATE_READY");
            imageThumb.setVisibility(View.INVISIBLE); //ready ot play video
            progressBar.setVisibility(View.INVISIBLE);
        } else if (playbackState == player.STATE_BUFFERING) {
            System.out.println(" LISTENER onPlayStateChanged STATE_BUFFERING");
            imageThumb.setVisibility(View.VISIBLE); //set image over the video while it takes much time in low network
            progressBar.setVisibility(View.VISIBLE);
        } else if (playbackState == player.STATE_IDLE) {
            System.out.println(" LISTENER onPlayStateChanged STATE_IDLE");
            progressBar.setVisibility(View.VISIBLE);
        } else if (playbackState == player.STATE_ENDED) {
            System.out.println(" LISTENER onPlayStateChanged STATE_ENDED");
            imageThumb.setVisibility(View.VISIBLE); //if video finished

            progressBar.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        System.out.println(" LISTENER onPlayError" + error.toString());
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        System.out.println(" LISTENER onPlaybackParmetersChanged");
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = videoView.getWidth();
        int viewHeight = videoView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;


        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);


    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        System.out.println("on rendered ");
        // A new single-thread scheduler is made on each first-frame callback, in place of the
        // previous page's. It logs the buffered percentage once a second.
        if (scheduleTaskExecutor != null) {
            scheduleTaskExecutor.shutdownNow();
        }
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);

        // log the buffered percentage repeatedly
        scheduleTaskExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                System.out.println(" Buffer percentage >  " + player.getBufferedPercentage());
            }
        }, 1, 1, TimeUnit.SECONDS);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Sends the number of pages moved since opening as the event action. For example, opening
        // at pager index 11 and going back from 14 sends "3", and swiping upward gives a negative
        // number.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("VideoActivity").setAction("" + (viewPager.getCurrentItem() - (position))).setLabel(null).build());

        // The player is released here (and again, harmlessly, in onDestroy), so it must not be
        // used after back is pressed.
        player.stop();
        player.release();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only stops playback. The player is kept so onResume can prepare it again.
        player.stop();
        System.out.println("on pause called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also when the system or a rotation ends the screen, not only Back.
        if (scheduleTaskExecutor != null) {
            scheduleTaskExecutor.shutdownNow();
        }
        player.release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records the screen view and re-applies fullscreen on every resume.
        mTracker.setScreenName("VideoPlayActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        System.out.println("on resume called");
        // On the first resume, model is still null, so the initial start comes from
        // onPageScrolled. Later resumes replay the last chosen page's video from its start.
        if (model != null)
            startPlayVideo(model.getVideoUrl(), true);

    }


    /**
     * Works on the dialog field and not on its argument. The finally block clears the field even
     * when dismiss throws, and any exception is swallowed, so a second call is a no-op.
     */
    public void dismissDialog(ProgressDialog progressDialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {
            return;
        } catch (final Exception e) {
            return;
        } finally {
            dialog = null;
        }
    }


    public boolean checkpermissions() {


        // Asks for camera and both storage permissions together. The listener sets
        // permissionResult to true only when all three are granted and never sets it back to
        // false.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new BaseMultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    permissionResult = true;

                } else {
                    Toast.makeText(PopularVideoActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                }
            }
        }).check();
        // Returns whatever the field holds when check() returns, which may not yet reflect the
        // report handed to the listener.
        return permissionResult;


    }

    /*  fetch song details by SBSID from the server and download its audio*/
    public class GetSongDetailsBySBSID extends AsyncTask<String, Void, String> {
        Context context;

        /**
         * Creates the shared dialog as non-cancelable. It stays showing through both this task and
         * the DownloadAudio task it starts, until one of their dismissal paths runs.
         */
        public GetSongDetailsBySBSID(Context context) {
            this.context = context;
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage("Loading ...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            System.out.println("do in backgrnd");
            String responseStr = null;
            // strings[0] is the SBSID. Only a socket timeout is caught, and it leaves responseStr
            // null so onPostExecute just dismisses the dialog.
            try {
                RequestService service = new RequestService(getApplicationContext());
                responseStr = service.getSongBySBSID(strings[0]);
            } catch (SocketTimeoutException exp) {
                System.out.println("Timeout Exception in getSongBySBSID >>" + exp.getMessage());
            }

            return responseStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("SONG DETAILS BY SBSID >> " + s);

            // no response (e.g. timeout)
            if (s == null) {
                dismissDialog(dialog);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(s);  //status n Sound obj
                // The expected reply is an object whose Status is "1" and whose Sound array is
                // non-empty. Any other Status, an empty array or malformed JSON dismisses the
                // dialog without downloading.
                String status = jsonObject.getString("Status");
                if (status.equals("1")) {
                    System.out.println("STATUS IN ON POST >> " + status);
                    JSONArray array = jsonObject.getJSONArray("Sound"); //whthr array size >0
                    if (array.length() > 0) {
                        System.out.println("STATUS IN ON POST >> " + array.length());
                        // Only the first entry of Sound is used.
                        JSONObject soundObject = array.getJSONObject(0);
                        String songId = soundObject.getString("SongID");
                        String audio_duration = soundObject.getString("Duration");
                        String sbsid = soundObject.getString("SBSID");
                        String audio_url = soundObject.getString("SongURL");
                        String user_name = soundObject.getString("UploadedBy");
                        String audio_name = soundObject.getString("SoundName");
                        // These values are discarded, but getString throws JSONException when a
                        // key is missing. So a reply without Hits, CreatedAt or Email still ends
                        // in the catch and dismisses the dialog.
                        soundObject.getString("Hits");
                        String songCategory = soundObject.getString("Lang");
                        soundObject.getString("CreatedAt");
                        soundObject.getString("Email");

                        System.out.println("AUDIO DURATION >>>>" + audio_name + ">>>>>>" + audio_duration);

                        // The argument order must match the params indices read in
                        // DownloadAudio.doInBackground: URL, name, id, user, duration, SBSID,
                        // category.
                        new DownloadAudio().execute(audio_url, audio_name, songId, user_name, audio_duration, sbsid, songCategory);    //download audio
                    } else {
                        System.out.println(" SONG DETAILS BY SBSID  1");

                        dismissDialog(dialog);

                    }
                }
                else {
                    System.out.println(" SONG DETAILS BY SBSID  2");
                    dismissDialog(dialog);

                }

            } catch (JSONException exp) {

                System.out.println("JsonException >> SONG DETAILS BY SBSID  " + exp.getMessage());
                dismissDialog(dialog);

            }
        }

        /*Download audio to external storage and return its path*/
        public class DownloadAudio extends AsyncTask<String, Void, String> {    //path means audio path store

            String audio_url = null;
            String audio_name = null;
            String song_id = null;
            String user_name = null;
            String audio_duration = null;
            String sbsid = null;
            String songCategory = null;

            @Override
            protected String doInBackground(String... params) {
                // Kept in fields so onPostExecute can pass them on to the recording screen.
                audio_url = params[0];
                audio_name = params[1];
                song_id = params[2];
                user_name = params[3];
                audio_duration = params[4];
                sbsid = params[5];
                songCategory = params[6];

                return downLoadAudio(audio_url, audio_name, song_id);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The dialog is dismissed whatever the result. After an IOException it is already
                // null, so this call does nothing.
                dismissDialog(dialog);
                // No navigation happens when the file name failed the folder check or the
                // download failed.
                if (s != null)

                    navigateToVideoRecordActivity(song_id, s, audio_name, user_name, audio_duration, sbsid, songCategory);
            }

            private String downLoadAudio(String url, String songName, String songId) {
                String extStorageDirectory = Environment.getExternalStorageDirectory()
                        .toString();
                // Files go into a fixed folder at the root of external storage. The mkdir result
                // is not checked, so a failure only shows up later as a failed write.
                String path = extStorageDirectory + File.separator + "Dub_My_Selfi";
                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // The name "<songId>_<songName>.m4a" also acts as a cache key. A file already
                // present under that name is returned without contacting the server.
                File audioFile = new File(folder, songId + "_" + songName + ".m4a");
                // Rejects names that resolve outside the folder. For example, song 12 named
                // "a/../../x" gives folder/12_a/../../x.m4a, which canonicalizes to the folder's
                // parent, so null is returned.
                if (!isInsideFolder(folder, audioFile)) {
                    System.out.println("Invalid audio file name: " + songId + "_" + songName);
                    return null;
                }
                if (!audioFile.exists()) {
                    int readAudio;
                    try {
                        //connect
                        URL urlAudio = new URL(url);
                        HttpURLConnection httpCon = (HttpURLConnection) urlAudio.openConnection();
                        int responseCode = httpCon.getResponseCode();
                        // always check HTTP response code first
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream is = httpCon.getInputStream();

                            // opens an output stream to save into file
                            BufferedInputStream bis = new BufferedInputStream(is);
                            // The whole response is read byte by byte into memory, starting at a
                            // capacity of 50 and growing, and the file is only created once the
                            // body has been fully read.
                            ByteArrayBuffer baf = new ByteArrayBuffer(50);
                            while ((readAudio = bis.read()) != -1) {
                                baf.append((byte) readAudio);
                            }
                            FileOutputStream fos = new FileOutputStream(audioFile);
                            fos.write(baf.toByteArray());
                            fos.close();
                        } else {
                            System.out.println("No file to download. Server replied HTTP code: " + responseCode);
                        }
                        httpCon.disconnect();
                    } catch (IOException e) {
                        System.out.println(" SONG DETAILS BY SBSID  3");
                        dismissDialog(dialog);
                        audioFile.delete(); // a partial file is not kept for reuse
                        System.out.println("IO exception" + e.getMessage());

                    }
                }
                // The path is returned only when the file is there, downloaded now or before; after
                // a non-200 reply or an IOException it is null.
                return audioFile.exists() ? audioFile.getAbsolutePath() : null;
            }

            private boolean isInsideFolder(File folder, File file) {
                try {
                    // The trailing separator stops a sibling such as "Dub_My_Selfi2/…" from
                    // passing the prefix test.
                    String base = folder.getCanonicalPath() + File.separator;
                    return file.getCanonicalPath().startsWith(base);
                } catch (IOException e) {
                    return false;
                }
            }

            public void navigateToVideoRecordActivity(String songId, String path, String songName, String user_name, String audio_duration, String sbsid, String songCategory) {
                Intent intent = new Intent(PopularVideoActivity.this, NewVideoRecordActivity.class);
                intent.putExtra("AUDIO_ID", songId);                    //audio id
                intent.putExtra("AUDIO_PATH", path);
                intent.putExtra("AUDIO_NAME", songName);
                intent.putExtra("USER_NAME", user_name);
                // Float.parseFloat throws NumberFormatException if the Duration string from the
                // server is not numeric.
                intent.putExtra("AUDIO_DURATION", Float.parseFloat(audio_duration));        //audio duration
                intent.putExtra("SONG_CATEGORY", songCategory);
                intent.putExtra("SBSID", sbsid);                        //audio sbsid
                // Marks the recording screen as opened for a redub of an existing sound.
                intent.putExtra("DUB_SOURCE", "Redub");
                startActivity(intent);

            }
        }
    }

    /**
     * Increment video like count at server
     */
    public class IncrementVideoLikes extends AsyncTask<String, Void, String> {

        Context context;

        /**
         * The context is used only to build the RequestService. The device ID lookup goes through
         * the enclosing activity.
         */
        public IncrementVideoLikes(Context context) {
            this.context = context;

        }

        @Override
        protected String doInBackground(String... strings) {
            // The device is identified by Settings.Secure.ANDROID_ID.
            String deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
           RequestService requestService = new RequestService(context);
            // strings[0] and strings[1] are passed through unchanged after the device ID, so
            // callers must supply both.
            return requestService.incrementLikeCountForVideos(deviceId,strings[0],strings[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The server reply is only logged, and nothing on screen changes.
            System.out.println("video Like count result >> "+result);
        }
    }
}
