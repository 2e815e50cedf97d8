/*
 * Offers a finished dub video for sharing. onCreate reads the video path and its sound metadata
 * from the launching intent and wires seven buttons to one click handler. onClick picks the file
 * to act on, preferring PLAY_PATH over OUTPUT_PATH. It then sends an ACTION_SEND chooser,
 * registers the file with the MediaStore, or uploads it through UploadVideoToS3. Each
 * network-bound branch checks Utils.isNetworkConnectionAvailable first and shows a toast when
 * there is no network; saving to the gallery skips that check.
 */
package com.ats.voicy;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.database.DatabaseHelper;
import com.ats.voicy.webservice.UploadVideoToS3;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class VideoShareActivity extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Copied from the launching intent. When playPath is set, each click overwrites output_path
	 * with it. uploadToFeeds treats a null audioName as a replayed saved video, since
	 * ViewAndShareActivity fills AUDIO_NAME only for a fresh render.
	 */
	String audioName, output_path, playPath, songCategory, sbsid;
	/**
	 * Sound length from AUDIO_DURATION, 0 when the extra is absent; saveToGallery scales it to
	 * milliseconds.
	 */
	float audio_duration;
	ImageButton facebook_btn;
	ImageButton whatsapp_btn;
	ImageButton instagram_btn;
	ImageButton gallery_btn;
	ImageButton email_btn;
	ImageButton share_btn;
	Button upload_btn;
	/**
	 * Analytics tracker from the Application; set in onCreate before any click or onResume can use
	 * it.
	 */
	Tracker mTracker;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_video_share);
		Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
		Intent intent = getIntent();
		audioName = intent.getStringExtra("AUDIO_NAME");
		output_path = intent.getStringExtra("OUTPUT_PATH");
		audio_duration = intent.getFloatExtra("AUDIO_DURATION",0);
		songCategory = intent.getStringExtra("SONG_CATEGORY");
		sbsid = intent.getStringExtra("SBSID");
		playPath = intent.getStringExtra("PLAY_PATH");


		whatsapp_btn = (ImageButton) findViewById(R.id.whatsapp);
		facebook_btn = (ImageButton) findViewById(R.id.facebook);
		instagram_btn = (ImageButton) findViewById(R.id.instagram);
		gallery_btn = (ImageButton) findViewById(R.id.gallery);
		email_btn = (ImageButton) findViewById(R.id.email);
		share_btn = (ImageButton) findViewById(R.id.share);
		upload_btn = (Button) findViewById(R.id.send_dubs);

		whatsapp_btn.setOnClickListener(this);
		facebook_btn.setOnClickListener(this);
		instagram_btn.setOnClickListener(this);
		gallery_btn.setOnClickListener(this);
		email_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		upload_btn.setOnClickListener(this);

		Utils utils = new Utils(this);

		TextView tv_title = (TextView) findViewById(R.id.title_text);
		TextView tv_text = (TextView) findViewById(R.id.dub_video);
		TextView tv_subtext = (TextView) findViewById(R.id.visible_to_public);
		TextView tv_instagram = (TextView) findViewById(R.id.tv_instagram);
		TextView tv_facebook = (TextView) findViewById(R.id.tv_fb);
		TextView tv_whatsapp = (TextView) findViewById(R.id.tv_whatsapp);
		TextView tv_email = (TextView) findViewById(R.id.tv_email);
		TextView tv_gallery = (TextView) findViewById(R.id.tv_gallery);
		TextView tv_share = (TextView) findViewById(R.id.tv_share);

		tv_title.setTypeface(Utils.typeface_karla_bold);
		tv_text.setTypeface(Utils.typeface_karla_regular);
		tv_subtext.setTypeface(Utils.typeface_karla_regular);
		tv_instagram.setTypeface(Utils.typeface_karla_regular);
		tv_facebook.setTypeface(Utils.typeface_karla_regular);
		tv_whatsapp.setTypeface(Utils.typeface_karla_regular);
		tv_email.setTypeface(Utils.typeface_karla_regular);
		tv_gallery.setTypeface(Utils.typeface_karla_regular);
		tv_share.setTypeface(Utils.typeface_karla_regular);
		upload_btn.setTypeface(Utils.typeface_karla_regular);


   	}

	/**
	 * Builds one ACTION_SEND intent typed video/mp4 and specializes it per button id; the gallery
	 * and upload branches leave it unused.
	 */
	@Override
	public void onClick(View v) {
		// A video reopened from the saved list arrives with PLAY_PATH, and it replaces output_path
		// so every branch, including saveToGallery, acts on that file.
		if(playPath != null)
		{
			output_path = playPath;
		}
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("video/mp4");

		switch(v.getId())
		{

			case R.id.whatsapp:
				if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Video Shared")
							.setAction("clicked")
							.setLabel("Whatsapp")
							.build());
					// Setting a package narrows the chooser to that single app instead of every
					// app that accepts a video send.
					intent.setPackage("com.whatsapp");
					intent.putExtra(Intent.EXTRA_SUBJECT, "From DubShoot");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(output_path)));
					startActivity(Intent.createChooser(intent, "Share using"));
				} else {
					Toast.makeText(getApplicationContext(),"Network not available",Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.facebook:
				if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
					intent.setPackage("com.facebook.katana");
					intent.putExtra(Intent.EXTRA_SUBJECT, "From DubShoot");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(output_path)));
					startActivity(Intent.createChooser(intent, "Share using"));

				}
				else
				{
					Toast.makeText(getApplicationContext(),"Network not available",Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.instagram:
				if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Video Shared")
							.setAction("clicked")
							.setLabel("Instagram")
							.build());
					intent.setPackage("com.instagram.android");
					intent.putExtra(Intent.EXTRA_SUBJECT, "From DubShoot");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(output_path)));
					startActivity(Intent.createChooser(intent, "Share using"));

				}
				else
				{
					Toast.makeText(getApplicationContext(),"Network not available",Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.gallery:
				saveToGallery();
				break;

			case R.id.email:
				if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Video Shared")
							.setAction("clicked")
							.setLabel("Email")
							.build());
					// Replaces the video/mp4 type set above, so the chooser matches apps on this
					// type rather than on the video type.
					intent.setType("vnd.android.cursor.dir/email");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(output_path)));
					intent.putExtra(Intent.EXTRA_SUBJECT, "From Dubshoot");
					startActivity(Intent.createChooser(intent, "Send email..."));
				}
				else
				{
					Toast.makeText(getApplicationContext(),"Network not available",Toast.LENGTH_SHORT).show();
				}


				break;

			case R.id.share:
				if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Video Shared")
							.setAction("clicked")
							.setLabel("Share")
							.build());

					// No package is set, so the chooser lists every app accepting a video/mp4
					// send; the subject carries promotional text with a store link.
					intent.putExtra(Intent.EXTRA_SUBJECT, "Made with Dubshoot app : https://play.google.com/store/apps/details?id=com.ats.voicy");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(output_path)));
					startActivity(Intent.createChooser(intent, "Share using"));
				}
				else
				{
					Toast.makeText(getApplicationContext(),"Network not available",Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.send_dubs:
				if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Video Shared")
							.setAction("clicked")
							.setLabel("Dub Feeds")
							.build());
					// Only reached with a network; the upload metadata is resolved inside
					// uploadToFeeds.
					uploadToFeeds();
				}
				else
				{
					Toast.makeText(getApplicationContext(),"Network not available",Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

	/**
	 * Uploads the video under a server name made of ANDROID_ID, an underscore, the current millis
	 * and .mp4, so device id a1 at millis 5000 gives a1_5000.mp4. A fresh render takes its
	 * metadata from the intent fields; a replayed video has it looked up in the local dub table by
	 * file name.
	 */
	public void uploadToFeeds() {
		String video_name, video_path, video_category, audio_sbs_id;
		System.out.println("Video upload >>  called");
		String device_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		String videoFileNameWithExtension = device_id + "_" + System.currentTimeMillis() + ".mp4";
		// Fresh render: name, category and sbs id come straight from the intent, and output_path
		// holds the file.
		if(audioName != null) {
			video_name = audioName;
			video_path = output_path;
			video_category = songCategory;
			audio_sbs_id = sbsid;
			System.out.println("Video upload >>  songCategory > " + video_category + "  SBSID > " + audio_sbs_id);
			UploadVideoToS3 uploadVideoToS3 = new UploadVideoToS3(getApplicationContext(),this);
			uploadVideoToS3.uploadVideo(video_name,videoFileNameWithExtension, video_path, video_category, audio_sbs_id);
		}
		else
		{
			// Takes the last path segment, so /x/MyDubs/5000.mp4 gives 5000.mp4, which is the
			// output_video_name ViewAndShareActivity stored when it saved the dub.
			String[] pathParts = playPath.split("/");
			String fileName = pathParts[pathParts.length - 1];
			// Indexes 0, 1 and 2 hold the name, the category and the sbs id. Only the name gets a
			// fallback; the other two are passed on even when null.
			String[] dubDetails = DatabaseHelper.getInstance(this).isVideoPath(fileName);
			if(dubDetails[0] != null) {
				video_name = dubDetails[0];
			}
			else {
				// With no stored name, the current millis as text becomes the video name.
				video_name = "" + System.currentTimeMillis();

			}
			video_path = playPath;
			video_category = dubDetails[1];
			audio_sbs_id = dubDetails[2];
			System.out.println("Video upload >> " + video_name + " >> " + video_category + " >> " + audio_sbs_id);
			UploadVideoToS3 uploadVideoToS3 = new UploadVideoToS3(getApplicationContext(),this);
			uploadVideoToS3.uploadVideo(video_name,videoFileNameWithExtension, video_path, video_category, audio_sbs_id);
		}
	}

	/**
	 * Sends an analytics event, then inserts a MediaStore video row pointing at output_path. The
	 * success toast appears whenever insert returns without throwing.
	 */
	public void saveToGallery(){
    	try {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Video Shared")
					.setAction("clicked")
					.setLabel("save to gallery")
					.build());
			// Registers the existing file by path without copying it. The duration is whatever
			// AUDIO_DURATION held (seconds) in milliseconds, 0 when absent.
			ContentValues values = new ContentValues();
			// A 12.5 second sound gives 12500.0, stored as a Float value.
			values.put(MediaStore.Video.Media.DURATION, audio_duration * 1000);
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			values.put(MediaStore.Video.Media.DATA, output_path);
			getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			Toast.makeText(getApplicationContext(), "Video saved Successfully into the gallery", Toast.LENGTH_LONG).show();
		}
		catch(NullPointerException e){
    		
    	}
	}
    @Override
	protected void onResume() {
		super.onResume();

		// The screen name is set before the hit so the screen view is attributed to this screen.
		mTracker.setScreenName("VideoShareActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Re-applied on each resume, since the flag is not set in onCreate.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN
				   );

	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
		
    }
}
