/*
 * An Android screen for searching sounds by keyword, with a list of trending keywords that it
 * refreshes at most once per calendar day and a way to download a chosen sound before opening the
 * video recorder. On create, it reads a stored date and a comma-joined keyword list from private
 * preferences. GetTrendings fetches fresh keywords when nothing is stored or the stored day is
 * earlier than today. A typed search or a tapped trend runs ExecuteService, which refills
 * searchList and builds a new UniversalSearchAdapter. A tapped result goes through
 * processForRecording, goRecording, DownloadAudio and downLoadAudio, then starts
 * NewVideoRecordActivity with the saved file path and the sound's details.
 */
package com.ats.voicy;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.adapter.UniversalSearchAdapter;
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
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversalSearchActivity extends AppCompatActivity implements AbsListView.OnScrollListener {

    File file;
    public static MediaPlayer player;
    Button btn_close;
    ListView listView;
    RelativeLayout trendings_view;
    private ProgressDialog progressBar;
    EditText et_search;
    Utils utils;
    String currentDate;
    /**
     * Results of the latest search, shared with UniversalSearchAdapter; list positions from item
     * clicks index straight into it, so it must stay in the same order as the adapter rows.
     */
    ArrayList<AudioSound> searchList;
    UniversalSearchAdapter customAdapter;
    TextView trendings_txt;
    String songCategory;
    /**
     * Keywords fetched by GetTrendings in this activity instance. It stays empty when the trends
     * were loaded from preferences, and the trend click handler uses that emptiness to choose
     * which array to index.
     */
    ArrayList<String> trendings;
    public static boolean isPlaying;
    Tracker mTracker;
    /**
     * Preferences file holding two keys: "prefDate", the day of the last successful fetch in
     * yyyy-MM-dd form, and "trendPrefData", the fetched keywords joined with commas.
     */
    String SHAREDPREFNAME = "DateAndTrendsCsv";
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * The stored keyword list split on commas, in the same order it was joined when saved.
     */
    String[] trendsFromCSV;
    Date prefDate, currDate;
    ListView trend_listView;
    /**
     * Day-only pattern, so parsed values have no time part and compare equal for any two moments
     * on the same day.
     */
    SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_universal_search);

        // A single non-cancelable dialog shared by every AsyncTask here: each shows it in
        // onPreExecute and dismisses it when its work ends.
        progressBar = new ProgressDialog(this);
        progressBar.setMessage("please wait...");
        progressBar.setCancelable(false);
        trendings = new ArrayList<String>();
        searchList = new ArrayList<>();
         dateFormat = new SimpleDateFormat("yyyy-MM-dd");
         // Today's day string, used both for comparison with the stored date and as the value
         // saved after a successful trends fetch.
         currentDate = dateFormat.format(Calendar.getInstance().getTime());
        preferences = getApplicationContext().getSharedPreferences(SHAREDPREFNAME, Context.MODE_PRIVATE);
        editor = preferences.edit();


        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19, content is laid out beneath the status bar while the layout stays
            // stable when system bars change.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();


        utils = new Utils(getApplicationContext());
        listView = (ListView) findViewById(R.id.search_listview);
        et_search = (EditText) findViewById(R.id.inputSearch);
        btn_close = (Button) findViewById(R.id.close);
        trend_listView = (ListView) findViewById(R.id.trending_listView);
        trendings_txt = (TextView) findViewById(R.id.txt_trendings);
        trendings_txt.setTypeface(Utils.typeface_karla_bold);
        trendings_view = (RelativeLayout) findViewById(R.id.trendView);

        et_search.setTypeface(Utils.typeface_karla_regular);
        btn_close.setTypeface(Utils.typeface_karla_bold);
        trendings_txt.setTypeface(Utils.typeface_karla_bold);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);


       // Three cases. With no stored date, trends are fetched if a network is available. With a
       // stored date equal to today, the saved list is shown without any request. With a stored
       // date before today, trends are fetched again. A stored date after today matches neither
       // branch, so the trend list stays empty.
       if(preferences.getString("prefDate",null)==null){
            System.out.println(" pref DATE IS null and setted $$ ");
            if (Utils.isNetworkConnectionAvailable(getApplicationContext()))
            {
                new GetTrendings().execute("https://trends-api.example/Dev/gettrendingsearchkeywords");
            }
        }else
        { try {
            prefDate  = dateFormat.parse(preferences.getString("prefDate",null));
            currDate=  dateFormat.parse(currentDate);
            if(prefDate.equals(currDate)){
                System.out.println(" DATE IS EQUAL $$ ");
                // Shows the saved keywords; trendings stays empty on this path, so trend clicks
                // index trendsFromCSV.
                trendsFromCSV = preferences.getString("trendPrefData",null).split(",");
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.trendings_list_item, R.id.tv_trending, trendsFromCSV);
                trend_listView.setAdapter(arrayAdapter);
            }
            // Plain if rather than else-if is harmless, because a date equal to today cannot also
            // be before it.
            if(prefDate.before(currDate))
            {
                System.out.println(" DATE IS grater $$ "+prefDate+">>"+currentDate);
                if (Utils.isNetworkConnectionAvailable(getApplicationContext()))
                {
                    new GetTrendings().execute("https://trends-api.example/Dev/gettrendingsearchkeywords");
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }



        }


        // The activity is its own scroll listener; only onScrollStateChanged does any work.
        listView.setOnScrollListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The button label also acts as a mode flag for the close handler: "Cancel" while
                // text is present and "Close" once the box is empty.
                if (charSequence.length() >= 1) {
                    btn_close.setText("Cancel");
                }
                if (charSequence.length() == 0)
                {
                    btn_close.setText("Close");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Keeps the keyboard hidden when the screen opens, even though the search box is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        trend_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // An empty trendings list means the rows came from preferences, so the position
                // indexes trendsFromCSV; otherwise it indexes the freshly fetched list. The third
                // argument tags the search as coming from trends.
                if(trendings.size()==0) {

                    new ExecuteService().execute(trendsFromCSV[pos], "1", "trendings");
                    et_search.setText(trendsFromCSV[pos]);
                }
                else {
                    et_search.setText(trendings.get(pos));
                    new ExecuteService().execute(trendings.get(pos), "1", "trendings");
                }
                // Swaps the trend panel for the results list; onBackPressed reverses this swap.
                trendings_view.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("on item click clicked");
                ImageButton play_pause = (ImageButton) view.findViewById(R.id.play);
                // Clears every row's play flag so no row stays marked as playing once the
                // recording flow starts.
                for (int i = 0; i < searchList.size(); i++) {
                    if (searchList.get(i).isPlayPause()) {
                        searchList.get(i).setPlayPause(false);
                    }
                }
                // Playback is stopped only when the adapter's static state reports both a player
                // and active play.
                if (UniversalSearchAdapter.isPlaying && UniversalSearchAdapter.player != null) {
                    customAdapter.stopMusicPlayer();
                    customAdapter.notifyDataSetChanged();
                }
                // The picked sound's language is kept in songCategory and passed on later as the
                // SONG_CATEGORY extra.
                songCategory = searchList.get(position).getLanguage();
                System.out.println(" Song category >> " + songCategory);
                processForRecording(position);

            }
        });


        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UniversalSearchAdapter.isPlaying && UniversalSearchAdapter.player != null) {
                    customAdapter.stopMusicPlayer();
                }
                // The label is compared without regard to case. "Close" clears the box and
                // finishes the activity; any other label clears the box, empties the results and
                // hides the keyboard while staying on this screen.
                if (btn_close.getText().toString().equalsIgnoreCase("Close")) {
                    et_search.setText("");
                    finish();
                }
                else {
                    et_search.setText("");
                    // searchList becomes non-empty only inside ExecuteService, just before
                    // customAdapter is built, so the adapter exists whenever this branch runs.
                    if (searchList.size() > 0) {
                        searchList.clear();
                        customAdapter.notifyDataSetChanged();
                    }
                    InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (UniversalSearchAdapter.player != null && UniversalSearchAdapter.isPlaying) {
                    customAdapter.stopMusicPlayer();
                }
                // The network check comes before the action check, so with no network every editor
                // action shows the toast and returns false.
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        trendings_view.setVisibility(View.INVISIBLE);
                        et_search.setError(null);
                        // Empty or whitespace-only input shows an inline error and sends no
                        // request.
                        if (et_search.getText().toString().equals("") || et_search.getText().toString().trim().length() == 0)
                        {
                            et_search.setError("Enter Keyword");
                        }
                        else
                        {
                            String searchString = et_search.getText().toString();
                            System.out.println("SEARCH STRING >> " + searchString);
                            InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // Old results are cleared before the new request so the list does not
                            // show stale rows while the search runs.
                            if(searchList.size()>0) {
                                searchList.clear();
                                customAdapter.notifyDataSetChanged();
                            }
                            // Arguments are keyword, page "1" and source tag "universal", in the
                            // order ExecuteService.doInBackground reads them.
                            new ExecuteService().execute(searchString, "1", "universal");
                            listView.setVisibility(View.VISIBLE);

                        }
                        // Returning true consumes the search action; any other action id falls
                        // through to return false.
                        return true;
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

    }



    @Override
    public void onBackPressed() {
        System.out.println("OnBack Pressed @@");
        if (UniversalSearchAdapter.isPlaying && UniversalSearchAdapter.player != null) {
            customAdapter.stopMusicPlayer();
        }
        // Back works in two levels: while results are showing it returns to the trend panel and
        // clears the text; otherwise it closes the screen.
        if (listView.getVisibility() != View.VISIBLE) {
            finish();
        } else {
            listView.setVisibility(View.INVISIBLE);
            et_search.setText("");
            trendings_view.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen is paused, including when the recorder activity opens
        // on top of it.
        if (UniversalSearchAdapter.player != null)
            customAdapter.stopMusicPlayer();
        et_search.setError(null);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //    Downloading audio file......
    private boolean isFileDownload = false;

    /**
     * Runs on DownloadAudio's worker thread. The file is saved in a folder on external storage and
     * named after the last path segment of the URL, so ".../x/song.mp3" becomes "song.mp3". An
     * existing file with that name is reused with no request, even if it came from a different
     * URL. Success is reported through isFileDownload. The path is returned in every case, so
     * callers must check that flag.
     */
    private String downLoadAudio(String audio_url, String audio_name, String audio_id) {

        String filePath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";
        File folder = new File(filePath);
        if (!folder.exists())
            folder.mkdir();
        String[] temp = audio_url.split("/");

        File file = new File(folder, temp[temp.length - 1]);

        if (!file.exists()) {
            try {

                URL url = new URL(audio_url);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                int response_code = httpConn.getResponseCode();
                // Only HTTP 200 counts as success; any other code sends an analytics event
                // carrying the code and the URL.
                if (response_code == HttpURLConnection.HTTP_OK) {

                    InputStream inputStream = httpConn.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    // The buffer starts at 50 bytes and grows as bytes are appended, so the whole
                    // file is held in memory before it is written.
                    ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(50);
                    int current = 0;
                    // Reads one byte per call; the BufferedInputStream is what keeps this from
                    // turning into a network read per byte.
                    while ((current = bufferedInputStream.read()) != -1) {
                        arrayBuffer.append((byte) current);
                    }
                    bufferedInputStream.close();

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(arrayBuffer.toByteArray());
                    fos.close();
                    isFileDownload = true;
                } else {
                    isFileDownload = false;
                    progressBar.dismiss();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Sound Download Failed")
                            .setAction(response_code + "")
                            .setLabel(audio_url)
                            .build());
                    System.out.println("No file to download. Server replied HTTP code: " + response_code);
                }
                httpConn.disconnect();
            } catch (IOException e) {
                isFileDownload = false;
                progressBar.dismiss();
                System.out.println("IO exception" + e.getMessage());
            }

        } else isFileDownload = true;
        // Returned even after a failure, which is why DownloadAudio.onPostExecute also tests
        // isFileDownload.
        return file.getAbsolutePath();
    }


    public void processForRecording(final int position) {


        // From Android 6 (API 23) dangerous permissions are granted at runtime. Dexter asks for
        // camera, storage read and storage write together, and the flow continues only when all
        // three are granted. Older versions hold them from install and go straight on.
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
                        Toast.makeText(UniversalSearchActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                    }
                }
            }).check();
        } else {
            goRecording(position);
        }

    }


    /**
     * Stops any preview and clears that row's flag, then reads the sound's fields at this
     * position. It passes six strings to DownloadAudio in a fixed order that doInBackground reads
     * back by index, so both places must change together.
     */
    public void goRecording(int position) {
        System.out.println("GO recording>>>");
        if (UniversalSearchAdapter.player != null && UniversalSearchAdapter.isPlaying) {
            customAdapter.stopMusicPlayer();
            searchList.get(position).setPlayPause(false);
            customAdapter.notifyDataSetChanged();
        }
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            String audio_url = searchList.get(position).getSongUrl();
            String audio_id = searchList.get(position).getSoundId();
            String audio_name = searchList.get(position).getSoundName();
            String user_name = searchList.get(position).getUploadedBy();
            String audio_duration = searchList.get(position).getDuration();
            String sbsid = searchList.get(position).getSBSID();
            System.out.println("AUDIO DURATION >>>>" + audio_name + ">>>>>>" + audio_duration);
            new DownloadAudio().execute(audio_url, audio_name, audio_id, user_name, audio_duration,sbsid);
        } else
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
    }

    //    Navigate to record video after download of audio URL
    private void navigateToVideoRecordActivity(String audio_path, String audio_name, String user_name, String audio_duration,String sbsid) {
        // Dismissed again here because this method can be reached after the dialog was shown by
        // DownloadAudio.
        progressBar.dismiss();
        Intent intent = new Intent(UniversalSearchActivity.this, NewVideoRecordActivity.class);
        intent.putExtra("AUDIO_PATH", audio_path);
        intent.putExtra("AUDIO_NAME", audio_name);
        intent.putExtra("USER_NAME", user_name);
        // The duration string is parsed to a float, so "12.5" becomes 12.5f. A non-numeric
        // duration throws NumberFormatException on the main thread before the recorder starts.
        intent.putExtra("AUDIO_DURATION", Float.parseFloat(audio_duration));
        intent.putExtra("SONG_CATEGORY", songCategory);
        intent.putExtra("SBSID",sbsid);
        startActivity(intent);
    }

    /********* Download audio clip from server *********/
    private class DownloadAudio extends AsyncTask<String, Void, String> {

        /**
         * The task keeps its inputs in fields so that onPostExecute, which only receives the path,
         * can forward them to the recorder.
         */
        String audio_id = null;
        String audio_url = null;
        String audio_name = null;
        String user_name=null;
        String audio_duration=null;
        String sbsid=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Index order matches the argument order built in goRecording.
            audio_url = params[0];
            audio_name = params[1];
            audio_id = params[2];
            user_name=params[3];
            audio_duration=params[4];
            sbsid=params[5];
            return downLoadAudio(audio_url, audio_name, audio_id);
        }

        @Override
        protected void onPostExecute(String audio_path) {
            super.onPostExecute(audio_path);
            progressBar.dismiss();
            // downLoadAudio never returns null, so in practice isFileDownload alone decides
            // between opening the recorder and showing the alert.
            if (audio_path != null && isFileDownload) {
                navigateToVideoRecordActivity(audio_path, audio_name, user_name, audio_duration,sbsid);
            } else {
                displayAlert("Unable to fetch sound. Try again for another sound.");
            }
        }
    }

    /**
     * Builds a simple alert whose only button, OK, just dismisses it.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialog.show();
    }

//    Display search list
    private class ExecuteService extends AsyncTask<String, Void, String> {
            /**
             * Kept for onPostExecute, which uses it to place the cursor and as the analytics
             * label.
             */
            String searchString = null;
            boolean isFromTrendings=false;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when it is currently accepting text.
                if (in.isAcceptingText())
                    in.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                progressBar.show();
            }

            @Override
            protected String doInBackground(String... params) {
                searchString = params[0];
                // Parameters are [0] keyword, [1] page number as text and [2] source tag; a third
                // element is required even though only "trendings" is checked.
                if(params[2].equals("trendings")) {
                    isFromTrendings = true;
                }
                RequestService service = new RequestService(getApplicationContext());
                // The empty second argument and the page come straight from the caller; the raw
                // response string, or null, goes to onPostExecute.
                return service.retriveSearchAudio(params[0], "", params[1]);
            }

            @Override
            protected void onPostExecute(String jsonResponse) {
                super.onPostExecute(jsonResponse);
                progressBar.dismiss();
                // Moves the cursor to just after the searched text.
                et_search.setSelection(searchString.length());
                mTracker.send(new HitBuilders.EventBuilder("Search completed", "Universal search")
                        .setLabel(searchString).build());

                AudioSound audioSound;
                if (jsonResponse != null) {
                    System.out.println("search JSON RESPONSE>> " + jsonResponse);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // Status is compared as the string "1". Any other status ends the method
                        // with no change and no message.
                        if (jsonObject.getString("Status").equals("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Sounds");
                            // An empty Sounds array clears the search box and tells the user
                            // nothing matched.
                            if (jsonArray.length() > 0) {

                                System.out.println("STATUS IN ON POST >> " + jsonArray.length());
                                // Clearing before the loop makes the new results replace the old
                                // ones instead of adding to them.
                                searchList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // A missing key in any entry throws and skips building the
                                    // adapter. The catch below empties searchList again.
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    audioSound = new AudioSound();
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
                                    audioSound.setPlayPause(false);
                                    System.out.println("Name>>> " + object.getString("UploadedBy") + "song url" + object.getString("SongURL") + "Language " + " " + object.getString("Lang"));
                                    searchList.add(audioSound);
                                }
                                // A new adapter is built for every successful search, wrapping the
                                // same searchList and ListView, and replaces the previous one on
                                // the list.
                                customAdapter = new UniversalSearchAdapter(UniversalSearchActivity.this, getApplicationContext(),
                                        searchList, listView);
                                customAdapter.notifyDataSetChanged();
                                listView.setAdapter(customAdapter);
                            }
                            else {
                                et_search.setText("");
                                Toast.makeText(getApplicationContext(), "No results found for this search term", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException jsonException) {
                        System.out.println("Exception >>> " + jsonException.getMessage());
                        searchList.clear();
                        if (customAdapter != null)
                            customAdapter.notifyDataSetChanged();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "No playlist found", Toast.LENGTH_LONG).show();
            }
        }



    /**
     * Fetches the trending keywords for the day, saves them with today's date, and shows them; on
     * a non-success status it shows whatever list was saved before.
     */
    public class GetTrendings extends AsyncTask<String,Void,String>
    {
        String urlS;
        String server_response = "123";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestService requestService = new RequestService(getApplicationContext());
            // Hands the endpoint to RequestService and returns its raw response for parsing on the
            // main thread.
            return requestService.getTrendings(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            progressBar.dismiss();
            System.out.println("response @@"+response);

            try {
                JSONObject trendingsObj = new JSONObject(response.toString());
                // Status is read as an int here, while the search response compares it as a
                // string.
                if(trendingsObj.getInt("Status")==1)
                {
                    System.out.println("Status is One @@");
                    // The keywords sit in a JSON string nested inside the response: the first
                    // Keywords element holds FilteredJSON, which is parsed again to reach the
                    // TopSearchKeywords array.
                    String trends= ((JSONObject)trendingsObj.getJSONArray("Keywords").get(0)).getString("FilteredJSON");
                    JSONArray jsonArray = new JSONObject(trends).getJSONArray("TopSearchKeywords");
                    System.out.println("length @@"+jsonArray.length());
                    // Builds the comma-joined value without a trailing comma, so names A, B and C
                    // become "A,B,C". A name that itself contains a comma reads back as two
                    // entries.
                    String trendPrefCSV = "";
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject soundObject = jsonArray.getJSONObject(i);
                        trendPrefCSV = trendPrefCSV.concat((String)soundObject.get("SoundName"));
                        if(i<jsonArray.length()-1){
                            trendPrefCSV = trendPrefCSV.concat(",");
                        }
                        // Filling trendings makes trend clicks in this session index the fresh
                        // list instead of trendsFromCSV.
                        trendings.add((String)soundObject.get("SoundName"));
                    }
                    // commit writes synchronously; saving today's date makes later launches on the
                    // same day use this list without a request.
                    editor.putString("trendPrefData",trendPrefCSV);
                    editor.putString("prefDate",currentDate);
                    editor.commit();

                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.trendings_list_item,R.id.tv_trending,trendings);
                    trend_listView.setAdapter(arrayAdapter);

                }
                else
                {
                    // On a non-success status the previously saved list is shown if there is one,
                    // and the stored date is left unchanged, so the next launch tries again.
                    String trendsCSV = preferences.getString("trendPrefData",null);
                    if(trendsCSV!=null){
                        trendsFromCSV= trendsCSV.split(",");

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.trendings_list_item,R.id.tv_trending,trendsFromCSV);
                        trend_listView.setAdapter(arrayAdapter);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Reads LOGIN_STATUS from the app's default preferences, which is a different file from
     * SHAREDPREFNAME, and treats a missing value as logged out.
     */
    private boolean checkLoginStatus() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("LOGIN_STATUS", false);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // A screen-view hit is sent each time the screen resumes, including when returning from
        // the recorder.
        mTracker.setScreenName("UniversalSearchActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Sets the list background on every scroll state change, whether scrolling starts or
        // stops.
        listView.setBackgroundColor(getResources().getColor(R.color.color_button_text));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
