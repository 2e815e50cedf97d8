/*
 * Lets the user title a recorded clip and pick a language or category, then uploads the audio to
 * S3 and registers it with the backend. onCreate reads the audio bytes and duration from the
 * launching Intent and fills the spinner from stored preferences, and onClick checks the input
 * before calling uploadSong. uploadSong writes the bytes to a local .m4a file, chooses the object
 * key and public URL, then builds Cognito credentials, the S3 client and a TransferUtility in that
 * order before starting the upload. When the transfer completes, ExecuteService sends the details
 * through RequestService and returns to MainActivity when the reply's Status is "1". One progress
 * dialog, opened in onClick, is shared by all these steps.
 */
package com.ats.voicy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.ats.voicy.webservice.RequestService;
import com.facebook.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SongUpload extends Activity implements View.OnClickListener {

	EditText txtTitle;

	Button btnUpload;

	/**
	 * songUrl, language and audioTitle are set by uploadSong and read back by the transfer
	 * listener once the S3 upload completes.
	 */
	String songUrl, audioTitle, language, eMail;

	String output_path;

	Spinner spinItem;

	String audio_path;

	ProgressDialog progressBar;

	String userName, uploadType;

	/**
	 * Raw audio from the AUDIO_DATA extra; when it is null the upload button only reports an empty
	 * song.
	 */
	byte[] audio_data;

	/**
	 * Seconds, rounded to two decimals in onCreate and sent with the upload details.
	 */
	double duration;

	int length;

	List<String> data;

	SharedPreferences preferences;

	AdView adViewBanner;

	String pathOfSong;

	Tracker mTracker;

	TransferUtility transferUtility;

	PutObjectRequest putObjectRequest;

	String existingBucketName = null;

	AmazonS3 s3;

	/**
	 * Local copy handed to the transfer; null means getFile could not write it and uploadSong
	 * stops there.
	 */
	File myFile = null;

	String user_mail;

	String user_name;

	/**
	 * S3 object key such as "1712000007mysong.m4a"; it must be set before setTransferUtility reads
	 * it.
	 */
	String OBJECT_KEY = null;

	String audioBucketName = "your-s3-bucket";

	/**
	 * Timestamp in seconds chosen by uploadSong; it is also passed as the fourth ExecuteService
	 * argument, so the name and the details request share one value.
	 */
	long sec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.song_upload);
		
		// The layout-stable fullscreen flags are applied only from API 19 on.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		Application application = (Application) getApplication();
		mTracker = application.getDefaultTracker();

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		userName = preferences.getString("USER_NAME", null);
		eMail = preferences.getString("EMAIL", null);

		@SuppressWarnings("unused")
		Utils utils = new Utils(getApplicationContext());
		
		data = new ArrayList<String>();

		spinItem = (Spinner) findViewById(R.id.spinnerItems);
		txtTitle = (EditText) findViewById(R.id.txtTitle);

		btnUpload = (Button) findViewById(R.id.btnUpload);

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setTypeface(Utils.typeface_karla_regular);

		txtTitle.setTypeface(Utils.typeface_karla_regular);
		btnUpload.setTypeface(Utils.typeface_karla_regular);

		btnUpload.setOnClickListener(this);

		data.clear();

		audio_data = getIntent().getByteArrayExtra("AUDIO_DATA");

		duration = getIntent().getDoubleExtra("AUDIO_DURATION", 0);

		// Rounds to two decimals, e.g. 12.3456 becomes 1234.56, rounds to 1235 and ends as 12.35.
		duration = Math.round(duration * 100) / 100.0;

		uploadType = getIntent().getStringExtra("UPLOAD_TYPE");

		// The placeholder sits at index 0, and onClick rejects a selection by matching this text.
		data.add(0, "Select Category");

		String country = preferences.getString("COUNTRY", null);
		
		String pref_language = preferences.getString("LANGUAGE", null);
		
		// stored as a bracketed, comma separated list
		pref_language = pref_language.substring( 1, pref_language.length() - 1);
		// Each entry is trimmed of the space after the comma, e.g. "[Hindi, Tamil]" gives "Hindi"
		// and "Tamil".
		ArrayList<String> language_list = new ArrayList<String>( Arrays.asList( pref_language.split( "," ) ) );
		
		for( int i= 0 ; i<language_list.size(); i++)
		{
			data.add(language_list.get(i).trim()+ "");
		}
		
		// For India three categories follow the languages; every other country gets only "Funny
		// sounds".
		if( country.equalsIgnoreCase("india") )
		{
			data.add("Funny sounds");
			data.add("General");
			data.add("Indian Ads");
			
		}else {
			data.add("Funny sounds");
		}
		
		spinItem.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_spin, data));
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();				
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnUpload:

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			// The tapped button's window is the one the keyboard types into.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// Without a network no dialog is shown, so nothing needs dismissing on this path.
			if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {

				progressBar = new ProgressDialog(SongUpload.this);
				
				progressBar.setMessage("uploading audio...");
				progressBar.setCancelable(false);
				// The dialog cannot be cancelled, so each rejected check below dismisses it before
				// its toast.
				progressBar.show();

				if (audio_data != null) {

					// A blank or whitespace-only title is rejected first.
					if ((txtTitle.getText().toString().equals(""))
							|| (txtTitle.getText().toString().equals(null)) || (txtTitle.getText().toString().trim().length()==0)) {
						
						progressBar.dismiss();
						
						Toast.makeText(getApplicationContext(),
								"Please enter title", Toast.LENGTH_SHORT).show();
						
					} else if( txtTitle.getText().toString().length() < 3)
					{
						progressBar.dismiss();
						
						Toast.makeText(getApplicationContext(), "Title should contain minimum 3 characters", Toast.LENGTH_SHORT).show();
					}
					else {

						// The category check compares text without regard to case, so only the
						// index 0 placeholder matches.
						if ( (spinItem.getSelectedItem().toString()
								.equalsIgnoreCase("Select Category"))
								|| (spinItem.getSelectedItem().toString().equals(null) ) ) {
							
							progressBar.dismiss();							
							Toast.makeText(getApplicationContext(),  "Please select category", Toast.LENGTH_SHORT).show();							
						}
						else {

							// "My Song" gives the title "my song" and the upload name "mysong";
							// the spaced title is what the details request sends.
							String title = txtTitle.getText().toString().trim().toLowerCase();
							String mUploadName = title;
							mUploadName = mUploadName.replaceAll("\\s+", "");

							String language = spinItem.getSelectedItem().toString();

							uploadSong(language, mUploadName, title);

						}
					}

				} else {
					progressBar.dismiss();
					Toast.makeText(getApplicationContext(), "Song is empty",	Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "Network not avilable",Toast.LENGTH_LONG).show();
			}
			break;			
		}	
	}

	/**
	 * Replaces any file of that name in LocalSounds with songData, deleting the old one first;
	 * mkdir creates only the last directory, and write errors are ignored.
	 */
	private void saveToSdCard(String songName, byte[] songData) {

		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Dub_My_Selfi" + File.separator
				+ "LocalSounds");
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		System.out.println("SONG DATA >>" +  songData);
		File file = new File(fileDir, songName);
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {

		}

		try {
			fos.write(songData); // byte array
			fos.flush();
			fos.close();
		} catch (IOException e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Reports a screen view on every resume, not only on the first start.
		mTracker.setScreenName("SongUpload");		
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
		System.out.println("Restore The State");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		System.out.println("Saved The State");
	}

	/**
	 * Expects its arguments in the order language, title, songUrl and seconds timestamp.
	 */
	private class ExecuteService extends AsyncTask<String, Void, String> {

		String audioNameToSave = null;

		String audio_language = null;

		String audio_title = null;

		@Override
		protected void onPreExecute() {		
			super.onPreExecute();	
			// Reuses the dialog that is still open from onClick and only changes its message.
			progressBar.setMessage("Updating sound details...");
		}

		@Override
		protected String doInBackground(String... params) {	
			audio_title = params[1];

			audioNameToSave = params[3] + "_" + params[1] + ".m4a";
			audio_language = params[0];

			System.out.println("PARAM 0 >>" + params[0] + " PARAM 1 >> "
					+ params[1] + "songUrl >> " + params[2] + userName + eMail
					+ duration);
			RequestService requestService = new RequestService(getApplicationContext());
			
			// The returned string is parsed as JSON in onPostExecute on the main thread.
			return requestService.uploadAudio(params[0], params[1], params[2],userName, eMail, duration, uploadType);
		}

		@Override
		protected void onPostExecute(String result) {		
			
			super.onPostExecute(result);
			progressBar.dismiss();			
			System.out.println("Response>>>>" +result);
			
			try {
				JSONObject res = new JSONObject(result);
				
				// Only a Status of "1" counts as success; any other value keeps the user here with
				// an error toast.
				if (res.getString("Status").equals("1")) {
					mTracker.send(new HitBuilders.EventBuilder( "Song upload", audio_language)		
							.setLabel(audio_title).build());	
					System.out.println(" AUDIO DATA >>" + audio_data);		
					Toast.makeText(getApplicationContext(),"Successfully uploaded ",Toast.LENGTH_LONG).show();
					
					Intent intent= new Intent(getApplicationContext(), MainActivity.class);
					// CLEAR_TOP removes the activities above an existing MainActivity, and
					// finish() also closes this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
					startActivity(intent);
					finish();
				} else {				
					Toast.makeText(getApplicationContext(),"Unable to upload ", Toast.LENGTH_LONG).show();
				}
				
			} catch (JSONException e) {		
				System.out.println("Upload song >>" + e.getMessage());
			}		
		}
	}

	/**
	 * doInBackground only stores language, songUrl and title and returns a single space;
	 * onPostExecute then starts ExecuteService with them and the current sec.
	 */
	private class UploadInS3Bucket extends AsyncTask<String, Void, String> {

		String songUrl;

		String title;

		String language;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			language = params[0];
			songUrl = params[1];
			title = params[2];

			System.out.println("PutObjectValue" + putObjectRequest);

			return " ";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressBar.dismiss();
			new ExecuteService().execute(language, title, songUrl, String
					.valueOf(sec));

			System.out.println("putOBJECT REQUEST >>"
					+ putObjectRequest.getFile().getName());

		}
	}

	/**
	 * Names the file, writes it locally, records language and title for the listener, and then
	 * starts the S3 chain.
	 */
	private void uploadSong(String lang, String audioName, String title) {
		System.out.println("upload song   >>   " + audioName
				+ "    data >>  " + audio_data);
		
        // sec is the current time in seconds and keeps names from colliding, e.g. sec 1712000007
        // and "mysong" give key "1712000007mysong.m4a" and local file "1712000007_mysong.m4a".
        sec = Calendar.getInstance().getTimeInMillis() / 1000;
        System.out.println("Upload song Seconds >> " + sec);
        
		// sec is all digits, so this holds only when audioName is alphanumeric: "mysong" passes,
		// while "mysong!" falls back to a UUID name.
		if ((sec + audioName).matches("[A-Za-z0-9]+")) {
			
			songUrl = "https://cdn.example/" + sec + audioName + ".m4a";
			myFile = getFile(audio_data, sec + "_" + audioName + ".m4a");
			OBJECT_KEY = sec + audioName + ".m4a";
			System.out.println("Upload song Name  >> " + sec + "_" + audioName + ".m4a");
		} else {
			// One UUID names the local file, the object key and the URL, so all three stay
			// consistent.
			String uuid = UUID.randomUUID().toString();
			songUrl = "https://cdn.example/" + uuid + ".m4a";
			myFile = getFile(audio_data, uuid + ".m4a");
			OBJECT_KEY = uuid + ".m4a";
		}
		// The local file is needed by the transfer, so a failed write ends the upload before any
		// credentials are built.
		if (myFile == null) {
			progressBar.dismiss();
			Toast.makeText(getApplicationContext(), "Unable to upload ", Toast.LENGTH_LONG).show();
			return;
		}

		// These fields must be set before the upload starts, because the completion callback reads
		// them later.
		language = lang;
		audioTitle = title;
		
		// The order matters: credentialsProvider sets s3, and setTransferUtility needs it.
		credentialsProvider();
		setTransferUtility();
	}

	/**
	 * Writes the bytes only when no file has that name yet; an existing file is returned
	 * unchanged. Null when the bytes cannot be written.
	 */
	private File getFile(byte[] data, String audioName) {

		File file = null;

		String externalPath = Environment.getExternalStorageDirectory()
				+ File.separator + "Dub_My_Selfi" + File.separator + "LocalSounds";

		File dir = new File(externalPath);
		if (!dir.exists()) {
			// mkdirs also creates the missing parent directory.
			dir.mkdirs();
		}

		file = new File(dir, audioName);
		if (!file.exists()) {
			try {

				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.flush();

				fos.close();
			} catch (FileNotFoundException e) {
				
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				
				e.printStackTrace();
				// Deletes the partial file, because a later call would otherwise return it
				// unchanged, since existing files are not rewritten.
				file.delete();
				return null;
			}

		}
		return file;
	}

	/**
	 * Builds a caching Cognito provider for the identity pool in US_EAST_1 and passes it on to
	 * create the S3 client.
	 */
	public void credentialsProvider() {

		System.out.println("credentialsProvider Method >>>>> ");

		// Creating Cognito credential provider
		CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
				getApplicationContext(),
				"YOUR_COGNITO_IDENTITY_POOL_ID",
				Regions.US_EAST_1);

		setAmazonS3Client(credentialsProvider);
	}

	public void setAmazonS3Client(
			CognitoCachingCredentialsProvider credentialsProvider) {

		System.out.println("setAmazonS3Client method >>>>> ");

		// Create an S3 client
		s3 = new AmazonS3Client(credentialsProvider);

		// Set the region of your S3 bucket
		s3.setRegion(Region.getRegion(Regions.US_EAST_1));

	}

	/**
	 * Wraps s3 in a TransferUtility and starts uploading myFile under OBJECT_KEY into
	 * audioBucketName.
	 */
	public void setTransferUtility() {

		transferUtility = new TransferUtility(s3, getApplicationContext());
		System.out.println("Transfer utility >>>>>" + transferUtility);

		setFileToUpload(audioBucketName, OBJECT_KEY, myFile);
	}

	public void setFileToUpload(String bucketName, String contentName,
			File filetobeUploaded) {
		
		System.out.println("setAmazonS3Client method >>>>> ");
		// PublicRead gives read access to anyone on the uploaded object.
		TransferObserver transferObserver = transferUtility.upload(bucketName,
				contentName, filetobeUploaded, CannedAccessControlList.PublicRead);
		
		transferObserverListener(transferObserver);
	}

	public void transferObserverListener(TransferObserver transferObserver) {

		transferObserver.setTransferListener(new TransferListener() {

			
			@Override
			public void onStateChanged(int id, TransferState state) {
			
				Log.e("statechange", state + "");
				
				System.out.println("transfState changed @@ ");
				
				// Only COMPLETED moves on to the details request; other states are logged.
				if (state == TransferState.COMPLETED) {
					
					System.out
							.println("transfState COMPLETED @@ ");
					Toast.makeText(getApplicationContext(), "UploadSuccess",
									Toast.LENGTH_SHORT).show();

					// Uses the values uploadSong stored, so the details match the uploaded object.
					new ExecuteService().execute(language, audioTitle,
							songUrl, String.valueOf(sec));
				}
				if (state == TransferState.FAILED) {
					System.out.println("transfState FAILED @@ ");
					// The new message is not seen, because the dialog is dismissed right after.
					progressBar.setMessage("Upload failed...try Again");
					progressBar.dismiss();
				}

			}

		
			@Override
			public void onProgressChanged(int id, long bytesCurrent,
					long bytesTotal) {

				System.out.println("progress changed @@ ");				
			}

		
			// Only logs; the dialog is not touched here.
			@Override
			public void onError(int id, Exception ex) {
				System.out.println("transfState error @@ ");

			}
		});
	}
}
