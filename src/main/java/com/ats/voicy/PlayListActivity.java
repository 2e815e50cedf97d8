/*
 * Shows the songs handed over in the launching intent as a JSON array, lets the user stream a
 * preview of each song from its row's play button, and on a row tap downloads the song to external
 * storage and opens NewVideoRecordActivity with the local path. Rows are drawn by the inner
 * CustomAdapter from songList, where each Songs object's play/pause flag decides the row's icon.
 * Playback state is shared through the player, isPlaying and previousIndex fields. A player is
 * built by initializeMusicPlayer, started by startParseMusicPlayer and torn down by
 * stopMusicPlayer, which nulls it, so each new preview needs a fresh player. Downloads run in
 * DownloadTask off the main thread.
 */
package com.ats.voicy;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.adapter.SearchAdapter;
import com.facebook.ads.NativeAd;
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
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayListActivity extends Activity {

	ListView listView;
	MediaPlayer player;
	String songCategory;
	/**
	 * Becomes true only once an asynchronously prepared player has actually started; stays false
	 * while a preview is still preparing, and stopMusicPlayer sets it back to false.
	 */
	private boolean isPlaying = false;
	ArrayList<String> categoryList, category_song_idList, users_list;

	Tracker mTracker;
	private ProgressDialog progressBar;
	FileOutputStream fos;
	File file;
	String soundboardID, soundBoardName;

	Typeface typeface_regular, typeface_medium;

	ArrayList<Songs> songList;
	Songs songs;
	CustomAdapter customAdapter;
	/**
	 * Row index of the last preview started from a play button, or -1 when none has been started
	 * yet; the click handlers use it to clear that row's pause icon.
	 */
	int previousIndex = -1;

	final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
	final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
	boolean CAMERA_PERMISSION = false;

	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playlist_activity);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		Application application = (Application) getApplication();
		mTracker = application.getDefaultTracker();

		categoryList = new ArrayList<String>();
		category_song_idList = new ArrayList<String>();
		users_list = new ArrayList<String>();
		songList = new ArrayList<Songs>();

		new Utils(getApplicationContext());

		TextView textView_title = (TextView) findViewById(R.id.text);
		textView_title.setTypeface(Utils.typeface_karla_bold);

		listView = (ListView) findViewById(R.id.listView);

		// These three extras are read once here; songCategory is later forwarded to the recording
		// screen.
		songCategory = getIntent().getStringExtra("SOUND_BOARD_CATEGORY");
		soundboardID = getIntent().getStringExtra("SOUND_BOARD_ID");
		soundBoardName = getIntent().getStringExtra("SOUND_BOARD_NAME");

		System.out.println("soundboardID......" + soundboardID);

		textView_title.setText(soundBoardName);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		String MyListString = getIntent().getStringExtra("mylist");

		System.out.println("MyListString" + MyListString);
		// Any parse failure, such as a missing required key, is caught below and only printed, so
		// songs added before the failing entry stay in the list and the rest are dropped.
		try {

			JSONArray songsArray = new JSONArray(MyListString);
			System.out.println("songsArray..." + songsArray.length());
			for (int i = 0; i < songsArray.length(); i++) {
				songs = new Songs();
				JSONObject jobj = songsArray.getJSONObject(i);

				String strSongName = jobj.getString("SongName");
				String strUplodedBy = jobj.getString("UploadedBy");
				String strSongFileURL = jobj.getString("SongURL");
				String strSongId = jobj.getString("SongID");
				String SBSID;
				// SBSID is optional and is detected by searching the object's whole JSON text, so
				// the word appearing anywhere in it, a value included, counts; when absent the
				// song gets "N.A".
				if(jobj.toString().contains("SBSID"))
				SBSID = jobj.getString("SBSID");
				else
				{
					SBSID = "N.A";
					
					System.out.println("Songslist SBSID......" + SBSID);
				}
					
				songs.setSongName(strSongName);

				songs.setUploadedBy(strUplodedBy);

				songs.setSongFileURL(strSongFileURL);

				songs.setSongId(strSongId);
				songs.setSBSID(SBSID);

				songList.add(songs);

				System.out.println("Songslist......" + strSongId);

			}

		} catch (Exception e) {
			System.out.println("PlayList..." + e.getMessage());
		}

		// The adapter is given songList itself, so later changes to the songs' play/pause flags
		// show after notifyDataSetChanged.
		customAdapter = new CustomAdapter(getApplicationContext(), songList);
		
		listView.setAdapter(customAdapter);
		customAdapter.notifyDataSetChanged();
		listView.invalidateViews();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				System.out.println("Item Position >>>>>>>> " + position);

				// Clears every row's pause icon before leaving for recording, since a tapped row
				// always leads to the download-and-record path rather than to a preview.
				for (int i = 0; i < songList.size(); i++) {
					if (songList.get(i).isPlayPause()) {
						songList.get(i).setPlayPause(false);

					}
				}
				
				// The static flag SearchAdapter.isPlaying is checked here, not this activity's own
				// isPlaying.
				if (SearchAdapter.isPlaying) {
					stopMusicPlayer();
					customAdapter.notifyDataSetChanged();
				}

				// Rows whose name is "ADD VIEW" in any letter case are skipped and start no
				// recording.
				if (!songList.get(position).getSongName().equalsIgnoreCase("ADD VIEW")) {

					processForRecording(position);

				}

			}
		});

		// A player exists from creation, so goRecording and onBackPressed find a non-null player
		// until stopMusicPlayer first releases it.
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

	}

	// process for recording
	public void processForRecording(final int position) {
		// Runtime permission prompts apply only from Android 6.0 on; older versions go straight to
		// recording. Recording starts only if camera and both storage permissions are all granted;
		// otherwise a toast is shown.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			Dexter.withActivity(PlayListActivity.this)
					.withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.withListener(new BaseMultiplePermissionsListener() {
						@Override public void onPermissionsChecked(MultiplePermissionsReport report) {
							if (report.areAllPermissionsGranted()) {

								goRecording(position);
							} else {
								Toast.makeText(PlayListActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
							}
						}
					}).check();
		}else
			goRecording(position);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed, which starts finishing the activity; this also stops a
		// preview that is playing or preparing.
		if (player != null) {
			stopMusicPlayer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen view is sent again on every resume, and fullscreen is reapplied because
		// system UI flags can be cleared while the activity is in the background.
		mTracker.setScreenName("SoundBoardListActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Runs on DownloadTask's background thread. Only audio_url is used to locate the file: its
	 * last path segment is the local name, so for ".../sounds/clip.mp3" the file is clip.mp3 in
	 * the folder under external storage. An existing file is reused without a new download. The
	 * result is the absolute path, or null on an IOException.
	 */
	private String downLoadAudio(String audio_id, String audio_url,
			String AUDIO_NAME) {

		String PATH = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";

		File dir = new File(PATH);
		if (!dir.exists()) {
			dir.mkdir();
		}

		String[] urlParts = audio_url.split("/");
		String audioName = urlParts[urlParts.length - 1];

		File file = new File(dir, audioName);
		try {
			if (!file.exists()) {
				URL url = new URL(audio_url);
				URLConnection ucon = url.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// The buffer starts at 50 bytes and grows as each byte read is appended, so the
				// whole response is held in memory before it is written to the file.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(baf.toByteArray());
				fos.close();
			}
		} catch (IOException e) {
			progressBar.dismiss();
			System.out.println("IO exception" + e.getMessage());
			return null;
		}
		return file.getAbsolutePath();

	}

	private void navigateToVideoRecordActivity(String AUDIO_ID,
			String AUDIO_PATH, String AUDIO_NAME, String USER_NAME,
			String sbsid) {
		Intent intent = new Intent(PlayListActivity.this,
				NewVideoRecordActivity.class);
		intent.putExtra("AUDIO_ID", AUDIO_ID);
		intent.putExtra("AUDIO_PATH", AUDIO_PATH);
		intent.putExtra("AUDIO_NAME", AUDIO_NAME);
		intent.putExtra("USER_NAME", USER_NAME);
		// The duration is always sent as 0.0f here.
		intent.putExtra("AUDIO_DURATION", (float) 0.0);
		intent.putExtra("SONG_CATEGORY", songCategory);
		intent.putExtra("SBSID", sbsid);
		startActivity(intent);

	}

	private void goRecording(int position) {
		// A song still playing or preparing is stopped, so it does not play over the recording.
		if (player != null) {
			stopMusicPlayer();
			songList.get(position).setPlayPause(false);
			customAdapter.notifyDataSetChanged();
		}

		// Values are passed to DownloadTask in a fixed order that doInBackground reads back by
		// index: id, URL, name, uploader, SBSID.
		if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
			String audio_file = songList.get(position).getSongFileURL();
			String audio_id = songList.get(position).getSongId();
			String audio_name = songList.get(position).getSongName();
			String user_name = songList.get(position).getUploadedBy();
			String audio_sbsid = songList.get(position).getSBSID();

			System.out.println("Audio_path> " + audio_file + " Audio_name> "
					+ audio_name + " User_name> " + user_name);
			new DownloadTask().execute(audio_id, audio_file, audio_name,
					user_name, audio_sbsid);

		} else {
			Toast.makeText(getApplicationContext(), "Network not available",
					Toast.LENGTH_SHORT).show();
		}
	}

	private class CustomAdapter extends BaseAdapter {

		String category = null;
		Context context;
		ArrayList<Songs> playList;
		LayoutInflater inflater;
		View rowView;

		CustomAdapter(Context context, ArrayList<Songs> playList) {
			this.context = context;
			this.playList = playList;
		}

		@Override
		public int getCount() {
			return playList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Songs object, so callers of getItem get an
			// Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused; rowView keeps the
			// most recent row.
			inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadList(position);
			return rowView;
		}

		private void loadList(final int position) {

			rowView = inflater.inflate(R.layout.activity_play_list_item, null);

			TextView textView = (TextView) rowView.findViewById(R.id.text);
			TextView subTextView = (TextView) rowView.findViewById(R.id.subtext);
			textView.setTypeface(Utils.typeface_karla_regular);
			subTextView.setTypeface(Utils.typeface_karla_regular);

			try {

				final ImageButton play_img = (ImageButton) rowView.findViewById(R.id.play);


				// The icon follows the song's flag, so redrawing the list after a flag change is
				// what updates the pause/play icons.
				if (playList.get(position).isPlayPause()) {
					play_img.setBackgroundResource(R.drawable.pause_ico);
				} else {
					play_img.setBackgroundResource(R.drawable.play_ico);
				}

				play_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {

							// With a preview playing, tapping the same row stops it, while tapping
							// another row stops it, clears the old row's flag and starts this
							// row's song.
							if (isPlaying) {

								if (previousIndex == position) {
									stopMusicPlayer();
									playList.get(previousIndex).setPlayPause(false);
									listView.invalidateViews();
								} else {
									stopMusicPlayer();
									playList.get(previousIndex).setPlayPause(false);
									String fileURL = playList.get(position).getSongFileURL();
									initializeMusicPlayer(fileURL);
									startParseMusicPlayer();
									previousIndex = position;
									playList.get(position).setPlayPause(true);

									// Set on the newly created player, so when the song ends its
									// row's flag is cleared, the player released and the list
									// redrawn.
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											playList.get(position).setPlayPause(false);
											stopMusicPlayer();
											customAdapter.notifyDataSetChanged();
										}
									});
									customAdapter.notifyDataSetChanged();

								}

							} else {

								// With nothing playing, a row whose flag is still set, for example
								// one still preparing, is stopped on a second tap instead of being
								// restarted.
								if (playList.get(position).isPlayPause()) {
									playList.get(position).setPlayPause(false);
									stopMusicPlayer();
									customAdapter.notifyDataSetChanged();

								} else {
									// A song still preparing in another row is let go first.
									if (previousIndex != -1)
										playList.get(previousIndex).setPlayPause(false);
									stopMusicPlayer();
									String fileUrl = playList.get(position).getSongFileURL();
									initializeMusicPlayer(fileUrl);
									startParseMusicPlayer();
									previousIndex = position;
									playList.get(position).setPlayPause(true);
									customAdapter.notifyDataSetChanged();

									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											playList.get(position).setPlayPause(false);
											stopMusicPlayer();
											customAdapter.notifyDataSetChanged();
										}
									});
								}
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"Network not available",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				subTextView.setText("by: "
						+ songList.get(position).getUploadedBy());
				// Upper-cases only the first character, so "hello" shows as "Hello". An empty name
				// makes substring throw a StringIndexOutOfBoundsException, a subtype of the caught
				// exception, leaving that row's title unset.
				textView.setText(songList
						.get(position)
						.getSongName()
						.substring(0, 1)
						.toUpperCase()
						+ ""
						+ songList.get(position).getSongName()
								.substring(1));
			} catch (IndexOutOfBoundsException e) {

			}

		}

		/**
		 * Holds the views of a native ad row and fills them from a NativeAd in bindView.
		 */
		public class AdHolder extends RecyclerView.ViewHolder {

			private TextView mAdTitle;
			private TextView mAdBody;

			private TextView mAdSocialContext;
			private Button mAdCallToAction;
			private ImageView mAdIcon;

			public AdHolder(View view) {
				super(view);
				mAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
				mAdBody = (TextView) view.findViewById(R.id.native_ad_body);

				mAdSocialContext = (TextView) view
						.findViewById(R.id.native_ad_social_context);
				mAdCallToAction = (Button) view
						.findViewById(R.id.native_ad_call_to_action);

				mAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);

				mAdTitle.setTypeface(Utils.typeface_karla_regular);
				mAdBody.setTypeface(Utils.typeface_karla_regular);
				mAdSocialContext.setTypeface(Utils.typeface_karla_regular);

			}

			public void bindView(NativeAd ad) {

				System.out.println("Ad Loaded : " + (ad != null && ad.isAdLoaded()));
				// A null ad gets placeholder text and no interaction registration.
				if (ad == null) {
					mAdTitle.setText("No Ad");
					mAdBody.setText("Ad is not loaded.");
				} else {
					mAdTitle.setText(ad.getAdTitle());
					mAdBody.setText(ad.getAdBody());

					mAdSocialContext.setText(ad.getAdSocialContext());
					mAdCallToAction.setText(ad.getAdCallToAction());
					System.out.println("Ad Title : " + ad.isAdLoaded());

					// Download and display the ad icon.
					NativeAd.Image adIcon = ad.getAdIcon();
					NativeAd.downloadAndDisplayImage(adIcon, mAdIcon);

					List<View> clickableViews = new ArrayList<View>();
					clickableViews.add(mAdCallToAction);
					// The adapter's most recently inflated row is registered with the ad, with
					// only the call-to-action button in the clickable list.
					ad.registerViewForInteraction(rowView, clickableViews);

				}
			}
		}
	}

	private class DownloadTask extends AsyncTask<String, String, String> {

		String audio_id, audio_url, audio_name, user_name, audio_sbsid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it
			// after the download ends.
			progressBar = new ProgressDialog(PlayListActivity.this);
			progressBar.setMessage("Please wait ...");
			progressBar.setCancelable(false);

			progressBar.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// The five values are kept in fields because onPostExecute needs them after the
			// background step; fewer than five params would throw here.
			audio_id = params[0];
			audio_url = params[1];
			audio_name = params[2];
			user_name = params[3];
			audio_sbsid = params[4];

			return downLoadAudio(audio_id, audio_url, audio_name);
		}

		@Override
		protected void onPostExecute(String audio_path) {
			super.onPostExecute(audio_path);
			progressBar.dismiss();
			System.out.println("AUDIO_PATH>>>>>" + audio_path);
			// A null path means downLoadAudio hit an IOException, so the user gets a toast and the
			// recording screen is not opened.
			if (audio_path != null)
				navigateToVideoRecordActivity(audio_id, audio_path, audio_name,
						user_name, audio_sbsid);
			else
				Toast.makeText(PlayListActivity.this, "Unable to fetch sound. Try again for another sound.", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Always makes a new player, so the previous one must already have been released by
	 * stopMusicPlayer. If setDataSource fails, the error is only printed and the player is left
	 * without a source.
	 */
	private void initializeMusicPlayer(String fileUrl) {
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			player.setDataSource(fileUrl);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void startParseMusicPlayer() {
		try {
			// prepareAsync returns at once; the song starts in onPrepared, and any exception here
			// is caught without being reported.
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					try {
						player.start();

						isPlaying = true;

					} catch (NullPointerException e) {
					}

				}
			});
		} catch (Exception e) {
		}

	}

	/**
	 * Stops, resets and releases the player, then drops it, so after this call
	 * initializeMusicPlayer is needed before the next preview; with no player it does nothing.
	 */
	private void stopMusicPlayer() {
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;

			isPlaying = false;

		}
	}
}
