/*
 * Shows a paged list of sounds for the category passed in the "SONG_CATEGORY" extra, and turns a
 * tapped sound into a local file for the recording screen. ExecuteService fetches each page from
 * RequestService and appends it to latestList, which backs the adapter. The footer button asks for
 * the next page using the cursor fields saved from the previous response's "ExclusiveKey" entry.
 * Tapping a row stops adapter playback, checks runtime permissions, then runs DownloadAudio in the
 * background and opens NewVideoRecordActivity. Whether the download worked is read from the shared
 * isFileDownload field, because downLoadAudio returns a path in every case.
 */
package com.ats.voicy;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.adapter.AudioPlayListAdapter;
import com.ats.model.AudioSound;
import com.ats.voicy.webservice.RequestService;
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

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestFragment extends Activity {

    /**
     * Footer button built in code rather than in the layout. It is hidden while a page loads,
     * shown again when a further page exists, and removed once the server sends no cursor.
     */
    Button more_btn;
    ListView listViewLatest;
    AudioPlayListAdapter customAdapter;
    /**
     * List shared with the adapter; pages are only appended here and never cleared, so "more"
     * results accumulate below earlier ones.
     */
    ArrayList<AudioSound> latestList;
    /**
     * Dialog for page loads; each ExecuteService run replaces it in onPreExecute and dismisses it
     * on every outcome of the request.
     */
    ProgressDialog progress;
    File file;
    FileOutputStream fos;
    MediaPlayer player;

    /**
     * Paging cursor copied from the first "ExclusiveKey" element of the last response; the song
     * id, SBSID and creation time are sent back on the next "more" request.
     */
    String next_songId,next_SBSID,next_Lang,next_createdAt;

    private boolean playing = false;
    Toolbar toolbar;
    String songCategory;
    Utils utils;
    int current=-1,current_swipe=30,swipeCount=0;
    /**
     * Written by downLoadAudio on the background thread and read in DownloadAudio.onPostExecute to
     * decide whether to open the recording screen.
     */
    boolean isFileDownload=false;

    /**
     * Dialog for sound downloads, created in DownloadAudio.onPreExecute and dismissed on download
     * failure, in onPostExecute and again before navigating.
     */
    private ProgressDialog progressBar;

    Tracker mTracker;

    /**
     * Sets up the full-screen layout, the category title, the footer and adapter, the row and
     * footer listeners, and starts loading the first page when a network is available.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_latest);

        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        songCategory = getIntent().getStringExtra("SONG_CATEGORY");
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        ImageButton search_button = (ImageButton) findViewById(R.id.search);
        search_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(LatestFragment.this, TollywoodActivity.class);
                intent.putExtra("SONG_CATEGORY",songCategory);
                startActivity(intent);

            }
        });

        // The Utils instance is not kept; it is constructed before the static Utils typefaces are
        // read on the following lines.
        new Utils(getApplicationContext());
        SpannableString title = new SpannableString(songCategory);
        mTitle.setTypeface(Utils.typeface_karla_bold);
        mTitle.setText(title);

        latestList = new ArrayList<AudioSound>();
        new Utils(this);
        more_btn = new Button(this);
        more_btn.setText("MORE SOUNDS");
        more_btn.setTypeface(Utils.typeface_karla_regular);
        more_btn.setTextColor(getResources().getColor(R.color.color_theme));
        more_btn.setBackgroundColor(Color.WHITE);

        listViewLatest = (ListView) findViewById(R.id.latest_listview);
        songCategory  = this.getIntent().getStringExtra("SONG_CATEGORY");
        System.out.println("Languge ctegory>>>"+songCategory);
        // The adapter gets this activity and the ListView as well as the list, and owns the shared
        // static player stopped by the listeners below.
        customAdapter = new AudioPlayListAdapter(this ,getApplicationContext() ,latestList,songCategory,listViewLatest);
        // The footer is added before setAdapter, which older ListView versions require.
        listViewLatest.addFooterView(more_btn);
        listViewLatest.setAdapter(customAdapter);

        if(Utils.isNetworkConnectionAvailable(this)){
            // true marks the first page, so no cursor is sent with the request.
            new ExecuteService(getApplicationContext()).execute(true);
        }  else {
            Toast.makeText(LatestFragment.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
        }

        System.out.println("latest>>> ON AFTER SERVICE CALL LATEST");
        listViewLatest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clears every row's play flag so that no row still shows as playing once
                // recording starts.
                for (int i = 0; i < latestList.size(); i++) {
                    if (latestList.get(i).isPlayPause()) {
                        latestList.get(i).setPlayPause(false);
                    }
                }

                // Stops the adapter's static player only if it exists and is playing, then redraws
                // the rows so their play buttons reset.
                if (AudioPlayListAdapter.isPlaying && AudioPlayListAdapter.player != null) {
                    customAdapter.stopMusicPlayer();
                    customAdapter.notifyDataSetChanged();
                }
                processForRecording(position);
            }
        });


        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    // false makes ExecuteService send the saved cursor and append the next page.
                    new ExecuteService(getApplicationContext()).execute(false);
                } else {
                    Toast.makeText(LatestFragment.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Stops playback whenever the activity leaves the foreground, including when the recording
     * screen opens on top of it.
     */
    public  void onPause(){
        super.onPause();
        if (AudioPlayListAdapter.player != null) {
            customAdapter.stopMusicPlayer();
            customAdapter.notifyDataSetChanged();
        }
    }



    final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    boolean STORAGE_PERMISSION = false, CAMERA_PERMISSION = false;


    /**
     * On Android M and above, camera and both storage permissions must be granted at runtime; the
     * download starts only if all three are granted, and otherwise a message is shown. Below M
     * they were granted at install time, so the download starts directly.
     */
    public void processForRecording(int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new BaseMultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        goRecording(position);
                    } else {
                        Toast.makeText(LatestFragment.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                    }
                }
            }).check();
        } else {
            goRecording(position);
        }
    }

    /**
     * Reads the tapped sound's details and passes six strings to DownloadAudio in a fixed order
     * that doInBackground reads back by index. Without a network, only a short toast is shown.
     */
    public void goRecording(int position) {

        System.out.println("GO recording>>>");
        if (Utils.isNetworkConnectionAvailable(this)) {
            String audio_url = "";
            String audio_id = "";
            String audio_name = "";
            String user_name = "";
            String audio_duration="";
            String sbsid="";

            audio_url = latestList.get(position).getSongUrl();
            audio_id = latestList.get(position).getSoundId();
            audio_name = latestList.get(position).getSoundName();
            user_name = latestList.get(position).getUploadedBy();
            audio_duration = latestList.get(position).getDuration();
            sbsid  = latestList.get(position).getSBSID();
            System.out.println("AUDIO DURATION >>>>"+audio_name+">>>>>>"+audio_duration+" audiourl >> "+ audio_url);

            new DownloadAudio(this).execute(audio_url, audio_name, audio_id, user_name, audio_duration,sbsid);
        } else {
            Toast.makeText(this, "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    private String downLoadAudio(String audioUrl, String audioName, String Id) {
        String filepath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";

        File dir = new File(filepath);
        if (!dir.exists())
            dir.mkdir();
        String[] temp = audioUrl.split("/");
        File file = new File(dir,temp[temp.length-1]);
        System.out.println("Audio Url  "+audioUrl+"     temp  audio >>>   "+ temp[temp.length-1]);
        if (!file.exists()) {

            try {
                URL url = new URL(audioUrl);

                System.out.println("temp  audio >>>   "+ temp[temp.length-1]);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                System.out.println("temp  audio >>>   "+ temp[temp.length-1]);

                int responseCode = httpConn.getResponseCode();
                System.out.println("responseCode >>>   "+ responseCode);

                // Treats 200, 206 and 304 as usable responses; any other code takes the failure
                // branch below.
                if(responseCode == HttpURLConnection.HTTP_OK || responseCode==HttpURLConnection.HTTP_PARTIAL || responseCode==HttpURLConnection.HTTP_NOT_MODIFIED) {

                    InputStream is = httpConn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // Reads the whole body one byte at a time into a buffer that starts at 50
                    // bytes and grows, so the file is written only after the full response is in
                    // memory.
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);

                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    bis.close();


                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();

                    isFileDownload = true;

                }else {
                    isFileDownload = false;
                    progressBar.dismiss();

                    // Reports the failed HTTP status to analytics as the event action, with the
                    // sound URL as the label.
                    mTracker.send(new HitBuilders.EventBuilder("Sound Download Failed", ""+responseCode)
                            .setLabel(audioUrl)
                            .build());

                    System.out.println("No file to download. Server replied HTTP code: " + responseCode);
                }
                httpConn.disconnect();

            } catch (final IOException e) {
                isFileDownload = false;
                progressBar.dismiss();
                System.out.println("IO exception Latest Fragment" + e.getMessage());
            }
        } else {
            System.out.println("else stmt Latest Fragment");
            isFileDownload = true;
        }
        // The path is returned even when the download failed, so callers must check
        // isFileDownload.
        return file.getAbsolutePath();
    }

    /**
     * Runs downLoadAudio off the UI thread behind a blocking dialog and keeps the sound details so
     * they can be passed on to the recording screen afterwards.
     */
    private class DownloadAudio extends AsyncTask<String, Void, String> {

        Context context;
        String audio_id = null;
        String audio_url = null;
        String audio_name = null;
        String user_name = null;
        String audio_duration = null;
        String sbsid = null;

        public DownloadAudio(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new ProgressDialog(context);
            progressBar.setMessage("please wait...");
            // Not cancelable, so the user cannot tap another row while a download is in progress.
            progressBar.setCancelable(false);
            progressBar.show();

        }

        @Override
        protected String doInBackground(String... str) {
            // The indexes match the argument order used in goRecording: URL, name, id, uploader,
            // duration, SBSID.
            audio_url = str[0];
            audio_name = str[1];
            audio_id = str[2];
            user_name = str[3];
            audio_duration = str[4];
            sbsid = str[5];
            String audio_path = downLoadAudio(audio_url, audio_name, audio_id);
            System.out.println("isFileDownload 1 >>> " + isFileDownload + "audio_path >>>  " + audio_path);
            return audio_path;
        }

        @Override
        protected void onPostExecute(String audio_path) {
            super.onPostExecute(audio_path);
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            System.out.println("isFileDownload >>> " + isFileDownload + "audio_path >>>  " + audio_path);
            // downLoadAudio always returns a path, so isFileDownload is what decides between
            // opening the recording screen and showing the alert.
            if(audio_path != null && isFileDownload) {
                navigateToVideoRecordActivity(audio_id, audio_path, audio_name, user_name, audio_duration, sbsid);
            } else {
                displayAlert("Unable to fetch sound. Try again for another sound.");
            }
        }
    }

    /**
     * The duration travels as a float, so a value such as "12.5" becomes 12.5f; Float.parseFloat
     * throws on an empty or non-numeric duration.
     */
    private void navigateToVideoRecordActivity(String audio_id, String audio_path, String audio_name, String user_name, String audio_duration, String sbsid) {
        progressBar.dismiss();
        Intent intent = new Intent(LatestFragment.this, NewVideoRecordActivity.class);
        intent.putExtra("AUDIO_ID", audio_id);
        intent.putExtra("AUDIO_PATH", audio_path);
        intent.putExtra("AUDIO_NAME", audio_name);
        intent.putExtra("USER_NAME", user_name);
        intent.putExtra("AUDIO_DURATION", Float.parseFloat(audio_duration));
        intent.putExtra("SONG_CATEGORY", songCategory);
        intent.putExtra("SBSID",sbsid);
        startActivity(intent);
    }

    private void displayAlert(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(LatestFragment.this);
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads one page of sounds: a true argument asks for the first page, false sends the saved
     * cursor. onPostExecute parses the JSON, refreshes the cursor and footer, and appends the
     * sounds.
     */
    private class ExecuteService extends AsyncTask<Boolean, Void, String> {

        Context context;
        /**
         * Cleared in onCancelled; it is checked once at the start of doInBackground, so it only
         * stops a request that has not started yet.
         */
        private volatile boolean running = true;

        ExecuteService(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(LatestFragment.this);
            progress.setMessage("Loading...");
            progress.show();
            // Hiding the footer during a load stops a second "more" request from being made with
            // the same cursor.
            more_btn.setVisibility(View.GONE);
            System.out.println("latest>>> ON POST LATEST");
        }

        @Override
        protected String doInBackground(Boolean... params) {
            String jsonResponse = null;
            if (running) {
                System.out.println("service backgrnd >> " + params[0]);
                RequestService service = new RequestService(LatestFragment.this);
                try {
                    if (params[0]) {
                        jsonResponse = service.retriveLatestAudio(songCategory, params[0],null,null,null,"Latest");
                    } else {
                        jsonResponse = service.retriveLatestAudio(songCategory, params[0],next_songId,next_SBSID,next_createdAt,"Latest");
                    }
                } catch (SocketTimeoutException e) {
                    progress.dismiss();
                    System.out.println("SocketTimeoutException >>>" + e.getMessage());
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Network Timeout, Please try again ", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            return jsonResponse;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progress.dismiss();
            running = false;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            System.out.println(" Latest JSON RESPONSE>> " + s);
            if (s != null) {

                try {

                    JSONObject jsonObject = new JSONObject(s);
                    // Only a Status of "1" is processed; any other status just closes the dialog,
                    // leaving the list unchanged.
                    if (jsonObject.getString("Status").equals("1")) {
                        // The key is looked for in the raw response text, not in the parsed
                        // object; its first element gives the next page's cursor.
                        if(s.contains("ExclusiveKey"))
                        {
                            System.out.println("Exclusive Key      "+jsonObject.getJSONArray("ExclusiveKey").toString());
                            JSONObject next_jsonObject = jsonObject.getJSONArray("ExclusiveKey").getJSONObject(0);
                            next_songId = next_jsonObject.getString("SongID");
                            next_SBSID  = next_jsonObject.getString("SBSID");
                            next_Lang   = next_jsonObject.getString("Lang");
                            next_createdAt = next_jsonObject.getString("CreatedAt");
                            more_btn.setVisibility(View.VISIBLE);

                        } else {
                            // No cursor means this was the last page, so the footer is removed for
                            // the rest of this activity's life.
                            listViewLatest.removeFooterView(more_btn);
                        }

                        // A "Message" anywhere in the response triggers the toast, but the
                        // "Sounds" array is still parsed afterwards.
                        if(s.contains("Message")) {
                            Toast.makeText(context, "No sounds found for selected language", Toast.LENGTH_LONG).show();
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("Sounds");
                        if (jsonArray.length() > 0) {
                            System.out.println("STATUS IN ON POST >> "+jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Every field is read with getString, so a sound missing any key
                                // throws JSONException and skips the rest of the page, including
                                // the adapter refresh.
                                JSONObject object = jsonArray.getJSONObject(i);
                                AudioSound audioSound = new AudioSound();

                                audioSound.setSoundId(object.getString("SongID"));
                                audioSound.setDuration(object.getString("Duration"));
                                audioSound.setSBSID(object.getString("SBSID"));
                                audioSound.setSongUrl(object.getString("SongURL"));
                                audioSound.setUploadedBy(object.getString("UploadedBy"));
                                audioSound.setSoundName(object.getString("SoundName"));
                                audioSound.setHits(object.getString("Hits"));
                                audioSound.setLanguage(object.getString("Lang"));
                                audioSound.setCreatedAt(object.getString("CreatedAt"));
                                audioSound.setEmail(object.getString("Email"));

                                System.out.println("Name>>> " + object.getString("UploadedBy") + "song url" + object.getString("SongURL") + "Language  " + object.getString("SongURL"));

                                latestList.add(audioSound);

                            }
                            // The adapter is notified once after the whole page has been appended,
                            // not after each sound.
                            customAdapter.notifyDataSetChanged();

                        } else {
                            // An empty "Sounds" array is treated as the end of the list, so the
                            // footer is removed.
                            Toast.makeText(context, "No playlist found", Toast.LENGTH_LONG).show();
                            listViewLatest.removeFooterView(more_btn);

                        }
                    }
                    progress.dismiss();

                } catch (JSONException e) {
                    System.out.println("Exception >>> " + e.getMessage());
                    progress.dismiss();
                }
            } else {
                progress.dismiss();
                Toast.makeText(context, "No playlist found", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Records a screen view each time the activity resumes and sets the full-screen system UI flag
     * again, since the system can clear it while the activity is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("LatestSounds");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
