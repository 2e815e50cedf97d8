/*
 * The search action runs ExecuteService, which refills searchList, the same list SearchAdapter
 * draws. A tap stops any preview, clears every row's play state and asks for camera and storage
 * permissions through Dexter. Once all are granted, DownloadAudio reuses or downloads the sound
 * and opens the recorder. One progress dialog serves both tasks: each shows it before starting and
 * dismisses it when done.
 */
package com.ats.voicy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.adapter.SearchAdapter;
import com.ats.model.AudioSound;
import com.ats.voicy.webservice.RequestService;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search within one category ("SONG_CATEGORY"), opened from that category's sounds screen. The
 * keyboard's search action lists the category's sounds whose names hold the keyword, each with a
 * play button (SearchAdapter); a tapped sound is downloaded and opened in NewVideoRecordActivity
 * with the extras LatestFragment gives.
 */
public class TollywoodActivity extends Activity {

    ListView listView;
    EditText et_search;
    /**
     * Given to the adapter by reference, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the list without a new adapter.
     */
    ArrayList<AudioSound> searchList = new ArrayList<AudioSound>();
    SearchAdapter customAdapter;
    String songCategory;
    ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tollywood);
        songCategory = getIntent().getStringExtra("SONG_CATEGORY");
        progressBar = new ProgressDialog(this);
        progressBar.setMessage("please wait...");
        progressBar.setCancelable(false);

        listView = (ListView) findViewById(R.id.search_listview);
        customAdapter = new SearchAdapter(this, searchList, songCategory, listView);
        listView.setAdapter(customAdapter);
        et_search = (EditText) findViewById(R.id.inputSearch);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so their default handling goes on.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // Any preview that is playing is stopped before new results replace the rows.
                customAdapter.stopMusicPlayer();
                // A keyword of only spaces is rejected, but an accepted keyword is sent untrimmed.
                if (et_search.getText().toString().trim().length() == 0) {
                    et_search.setError("Enter Keyword");
                } else {
                    et_search.setError(null);
                    new ExecuteService().execute(et_search.getText().toString());
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                customAdapter.stopMusicPlayer();
                // Clears every play flag so no row is left showing pause after the player stops.
                for (AudioSound sound : searchList) {
                    sound.setPlayPause(false);
                }
                customAdapter.notifyDataSetChanged();
                Dexter.withActivity(TollywoodActivity.this)
                        .withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // The download starts only if camera, read and write storage are
                                // all granted; otherwise a toast explains the refusal.
                                if (report.areAllPermissionsGranted()) {
                                    new DownloadAudio(searchList.get(position)).execute();
                                } else {
                                    Toast.makeText(TollywoodActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).check();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview whenever the screen leaves the foreground.
        customAdapter.stopMusicPlayer();
    }

    /** Asks the backend for the category's sounds whose names hold the keyword. */
    private class ExecuteService extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return new RequestService(getApplicationContext()).retriveSearchAudio(params[0], songCategory, "1");
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            progressBar.dismiss();
            // Cleared before parsing, so a failed request leaves the list empty.
            searchList.clear();
            try {
                // A null reply, or one without a Sounds array, ends in the catch, which only logs
                // it. An entry missing any field stops the loop there, and the entries before it
                // stay in the list.
                JSONArray sounds = new JSONObject(jsonResponse).getJSONArray("Sounds");
                for (int i = 0; i < sounds.length(); i++) {
                    JSONObject object = sounds.getJSONObject(i);
                    AudioSound audioSound = new AudioSound();
                    audioSound.setSoundId(object.getString("SongID"));
                    audioSound.setDuration(object.getString("Duration"));
                    audioSound.setSBSID(object.getString("SBSID"));
                    audioSound.setSongUrl(object.getString("SongURL"));
                    audioSound.setUploadedBy(object.getString("UploadedBy"));
                    audioSound.setSoundName(object.getString("SoundName"));
                    searchList.add(audioSound);
                }
                // This toast appears only for a valid reply with an empty array, not for a failed
                // request.
                if (sounds.length() == 0) {
                    Toast.makeText(getApplicationContext(), "No results found for this search term", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException | NullPointerException e) {
                System.out.println("Search response >>> " + jsonResponse);
            }
            // Runs in every case, so the list always shows the cleared or refilled contents.
            customAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the sound under "Dub_My_Selfi" by the last segment of its URL, where the category's
     * sounds screen keeps it too, and opens the recorder with it; a file already there is used.
     */
    private class DownloadAudio extends AsyncTask<Void, Void, File> {
        AudioSound sound;

        DownloadAudio(AudioSound sound) {
            this.sound = sound;
        }

        @Override
        protected void onPreExecute() {
            progressBar.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            File dir = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi");
            dir.mkdirs();
            // The file name is the last URL segment: ".../sounds/abc.mp3" gives "abc.mp3". split
            // drops trailing empty parts, so a URL ending in "/" uses the segment before it.
            String[] parts = sound.getSongUrl().split("/");
            File file = new File(dir, parts[parts.length - 1]);
            // A file already present is reused as it is, with no download and no size check.
            if (file.exists()) {
                return file;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(sound.getSongUrl()).openConnection();
                // Any status other than 200 returns null, which shows the retry dialog.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // Both streams are closed by try-with-resources, even when copying fails.
                try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return file;
            } catch (IOException e) {
                // Deleting the partial file keeps the exists check above from reusing a truncated
                // sound on the next tap.
                file.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            progressBar.dismiss();
            if (file == null) {
                new AlertDialog.Builder(TollywoodActivity.this).setMessage("Unable to fetch sound. Try again for another sound.")
                        .setPositiveButton("OK", null).show();
                return;
            }
            Intent intent = new Intent(TollywoodActivity.this, NewVideoRecordActivity.class);
            intent.putExtra("AUDIO_ID", sound.getSoundId());
            intent.putExtra("AUDIO_PATH", file.getAbsolutePath());
            intent.putExtra("AUDIO_NAME", sound.getSoundName());
            intent.putExtra("USER_NAME", sound.getUploadedBy());
            // The Duration text from the search reply is parsed into a float here, for example
            // "12.5" becomes 12.5f.
            intent.putExtra("AUDIO_DURATION", Float.parseFloat(sound.getDuration()));
            intent.putExtra("SONG_CATEGORY", songCategory);
            intent.putExtra("SBSID", sound.getSBSID());
            startActivity(intent);
        }
    }
}
