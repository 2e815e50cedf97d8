/*
 * Plays a rendered or previously saved dub video and leads to the share screen. Without PLAY_PATH
 * it treats OUTPUT_VIDEO_PATH as a fresh render: saveInMyDubs moves the file into the MyDubs
 * folder, a row goes into the dub table, an analytics event is sent, and IncrementHitCounts
 * reports the sound in the background. With PLAY_PATH it only plays that file and shows the share
 * button. onResume starts looping playback, onClick forwards the video and its metadata to
 * VideoShareActivity or back to recording, and onStart/onStop open and close an app-indexing view
 * action on the shared GoogleApiClient.
 */
package com.ats.voicy;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ats.database.DatabaseHelper;
import com.ats.voicy.webservice.RequestService;
import com.facebook.messenger.MessengerThreadParams;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;

public class ViewAndShareActivity extends AppCompatActivity implements View.OnClickListener {
	Button back_btn;
	ImageButton share_btn;
	Thread executeFFMPEGCommandForMixing, progressTimer;
	String user_name, output_video_name, songCategory, sbsid;
    /**
     * Read only by dp2px; 0 when the extras lack the size.
     */
    int videoWidth, videoHeight;
	float audio_duration;
	String audioName, audioID;
	VideoView videoView;
	MediaPlayer mMediaPlayer;
	
	Uri uri;
	String inputAudioPath, output_path, playPath, dubSource ,watermark_back, watermark_front;
    Tracker mTracker;
    private boolean isSaved = false;

	/**
	 * Reports a hit for the rendered sound to the server.
	 */
	private class IncrementHitCounts extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			// Runs off the UI thread, using the sbsid and audioID fields that onCreate sets before
			// calling execute; the server response is only logged.
			String device_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			RequestService requestService = new RequestService(getApplicationContext());
			return requestService.incrementHitCount(device_id,sbsid,audioID);
		}
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			System.out.println("Hit count response >> " + response);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags are applied before setContentView so the first layout pass is already
		// fullscreen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_view_activity);
		// Lets content lay out under the system bars and keeps its size stable when they show or
		// hide; applied only on KitKat or newer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
		}

        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        try {
			String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();
			System.out.println("WORK FOLDER   " + workFolder);

		} catch (Throwable t) {
			Log.e("test", "vk run exception.", t);
		}

		watermark_back = Environment.getExternalStorageDirectory() + File.separator + ".watermark"
				+ File.separator + "default_watermark_backcam_new.png";
		watermark_front = Environment.getExternalStorageDirectory() + File.separator + ".watermark"
				+ File.separator + "default_watermark_frontcam_new.png";
		// getExtras returns null for an intent without extras, so these reads expect the launcher
		// to always pass a bundle.
		Bundle b = getIntent().getExtras();

		output_path = b.getString("OUTPUT_VIDEO_PATH");
		dubSource = b.getString("DUB_SOURCE");

        videoWidth = b.getInt("VIDEO_WIDTH",0);
        videoHeight = b.getInt("VIDEO_HEIGHT",0);

        videoView = (VideoView) findViewById(R.id.videoV);
		back_btn = (Button) findViewById(R.id.back);
		share_btn = (ImageButton) findViewById(R.id.share);

		share_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);

        Utils utils = new Utils(this);
		back_btn.setTypeface(Utils.typeface_karla_regular);

        Intent intent = getIntent();
		try{
	       	playPath = intent.getStringExtra("PLAY_PATH");
		}
			catch(NullPointerException e){playPath = null;}
		// Fresh render: sound metadata is read, the video is saved, and the back button stays
		// visible to return to recording.
		if(playPath == null) {
			audioID = getIntent().getStringExtra("AUDIO_ID");
			audioName = getIntent().getStringExtra("AUDIO_NAME");
			inputAudioPath = intent.getStringExtra("AUDIO_PATH");
			user_name = intent.getStringExtra("USER_NAME");
			audio_duration = intent.getFloatExtra("AUDIO_DURATION", 0);
			songCategory = getIntent().getStringExtra("SONG_CATEGORY");
			sbsid = getIntent().getStringExtra("SBSID");
			back_btn.setVisibility(View.VISIBLE);

            System.out.println("DURATION IN VAN>>>>>"+audio_duration);
			System.out.println("SoundID >>>>>" + audioID + "   SBSID >>" + sbsid + "songCategory >>> " + songCategory);

			// Must run before the insert below because it assigns output_video_name, the name the
			// row is stored under and that VideoShareActivity later looks up by file name.
			saveInMyDubs();

			DatabaseHelper.getInstance(ViewAndShareActivity.this).insertIntoTableDubVideos(output_video_name, audioID,inputAudioPath,
					audioName, audio_duration,songCategory,sbsid,user_name);

			// The dub source, when given, becomes the event action; otherwise the action is
			// "finished".
			if(dubSource != null) {
	        	mTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Rendering finished for " + audioName)
	            .setAction(dubSource)
	            .setLabel(songCategory)
	            .build());
	        } else {
	        	mTracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Rendering finished for " + audioName)
	            .setAction("finished")
	            .setLabel(songCategory)
	            .build());
	        }

			//Incrementing the count of hits
			if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
				new IncrementHitCounts().execute();
			}
		}
		if(playPath != null) {
			share_btn.setVisibility(View.VISIBLE);
			back_btn.setVisibility(View.GONE);
			// Collage videos are centered. The part after MyDubs/ is checked again so that
			// "collage_" elsewhere in the path does not count, e.g.
			// /s/Dub_My_Selfi/MyDubs/collage_9.mp4 splits into /s/Dub_My_Selfi/ and collage_9.mp4.
			if (playPath.contains("collage_")) {
				String[] parts = playPath.split("MyDubs/");
				if (parts[1].contains("collage_")) {
					RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lv.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lv.addRule(RelativeLayout.CENTER_IN_PARENT);
					videoView.setLayoutParams(lv);
				}
			}
   	    }

		// Built here, connected in onStart and disconnected in onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(inputAudioPath != null) {
            File f = new File(inputAudioPath);
            if (f.exists() && !inputAudioPath.contains("LocalSounds")) {
                f.delete();
            }
        }
        releaseMediaPlayer();
        if(playPath != null) {
            finish();
        }
    }

    /**
     * Errors from setting the URI or starting playback are swallowed. Looping is enabled once the
     * player is prepared, so the video repeats until onClick stops it.
     */
    private void startMediaPlayer(String videoPath) {
		try {
			videoView.setVideoURI(Uri.parse(videoPath));
			videoView.start();
		} catch (Exception e) {
		}

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				System.out.println("VideoHeight   "+ videoView.getHeight() + "VideoWidth   "+ videoView.getWidth());
			}
		});
			
	}

	private void releaseMediaPlayer(){
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}


	@Override
	public void onClick(View v) {
		// Playback stops on any click; onResume starts it again when the activity comes back.
		videoView.stopPlayback();
        if(playPath != null) {
            output_path = playPath;
        }
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/mp4");
		switch (v.getId()) {
            case R.id.back:
                // From a fresh render, back reopens NewVideoRecordActivity with the original
                // extras plus the sound name, path and duration. CLEAR_TOP closes activities above
                // an existing recorder in the task.
                if (playPath == null) {
                    Intent backintent = new Intent(this, NewVideoRecordActivity.class);
                    backintent.putExtras(getIntent());
                    backintent.putExtra("AUDIO_NAME", audioName);
                    backintent.putExtra("AUDIO_PATH", inputAudioPath);
                    backintent.putExtra("AUDIO_DURATION", audio_duration);
                    backintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(backintent);
                    finish();
                }
                else if(playPath !=null) {
                    finish();
                }
                break;

			case R.id.share:
                    // Both output_path and playPath are passed; VideoShareActivity prefers
                    // PLAY_PATH when it is non-null.
                    Intent in = new Intent(getApplicationContext(), VideoShareActivity.class);
					in.putExtra("AUDIO_NAME",audioName);
					in.putExtra("OUTPUT_PATH",output_path);
					in.putExtra("AUDIO_DURATION", audio_duration);
					in.putExtra("PLAY_PATH", playPath);
					in.putExtra("SONG_CATEGORY",songCategory);
					in.putExtra("SBSID",sbsid);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				break;

		}
	}
	
	/**
	 * Moves the rendered file to external storage under Dub_My_Selfi/MyDubs/<millis>.mp4, e.g.
	 * millis 5000 gives MyDubs/5000.mp4, and points output_path at it. mkdir creates only the last
	 * folder, so Dub_My_Selfi must already exist.
	 */
	private void saveInMyDubs(){
		try{
			long video_time = System.currentTimeMillis();
			output_video_name = System.currentTimeMillis()+".mp4";
            File sampleFile = new File(output_path);
	        String path = Environment.getExternalStorageDirectory()
	                + File.separator + "Dub_My_Selfi" + File.separator + "MyDubs";
	            File dirctry = new File(path);
	            if (!dirctry.exists()) {
	                dirctry.mkdir();
	            }
	        final File file = new File(dirctry, output_video_name);
	            // An older file with the same name is removed first so it cannot block renameTo.
	            if (file.exists()) {
	              file.delete();
	            }
	        // A failed move (another volume, no folder) leaves the video where it was rendered, and
	        // output_path pointing at it.
	        if (!sampleFile.renameTo(file)) {
	            return;
	        }
	        sampleFile.delete();
	        output_path = file.getAbsolutePath();
	        isSaved = true;
		}
		catch(NullPointerException e){
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("on resume called");
        // A saved video's playPath wins over output_path. Each resume sets the URI again and
        // restarts playback.
        if(playPath != null) {
			System.out.println("log playpath" + playPath);
            startMediaPlayer(playPath);
        }
        else if(output_path != null) {
			System.out.println("log outputpath" + output_path);

			startMediaPlayer(output_path);
		}

		mTracker.setScreenName("ViewAndShareActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN
		);
	}

	/**
	 * Ends the view action started in onStart, deletes ffmpeglicense.lic from the internal files
	 * folder on every stop, then disconnects the client.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"ViewAndShare Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.ats.voicy/http/host/path")
		);
		AppIndex.AppIndexApi.end(client, viewAction);
		Log.d("onStop>>>>", "");
		System.out.println("debug  onstop>>");

        File dir = getFilesDir();
        File path = new File(dir, "ffmpeglicense.lic");
        if (path.exists()) {
            path.delete();
        }

		client.disconnect();

	}

	@Override
	public void onStart() {
		super.onStart();

		// The client is connected before the view action starts on it.
		client.connect();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"ViewAndShare Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.ats.voicy/http/host/path")
		);
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	private int dp2px(int dp) {
		System.out.print("VideoWidth" + videoWidth);
		// Integer division rounds down first: width 1080 gives 1080/480 = 2, then 40; width 400
		// gives 0; an unknown width of 0 gives 20.
		return videoWidth == 0 ? 20 : videoWidth / 480 * 20;
	}

	private GoogleApiClient client;
	public static final String PACKAGE_NAME = "com.ats.voicy";

	private boolean mPicking;
	private MessengerThreadParams mThreadParams;
	private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
	private View mMessengerButton;


}
