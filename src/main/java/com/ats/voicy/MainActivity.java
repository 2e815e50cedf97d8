/*
 * Hosts the bottom navigation and turns a notification tap into a song download that opens the
 * recording screen. onCreate and onNewIntent both read the notification extras and pass the id to
 * processNotificationIntent. That method checks camera and storage permissions on API 23 and above
 * before starting GetSongDetailsBySBSID. The task shows the shared progress dialog and fetches the
 * song JSON. On success it chains DownloadAudio, which saves the file and then opens
 * NewVideoRecordActivity. Each branch that ends this chain dismisses the same dialog field, so the
 * field must be set in onPreExecute before any later step runs.
 */
package com.ats.voicy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ats.slidingtab.SlidingTabActivity;
import com.ats.voicy.webservice.RequestService;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    BottomNavigationView mBottomNav;
    FragmentManager manager;
    FragmentTransaction transaction;
    Fragment fragment = null;
    boolean backtofeed = false;

    /**
     * Request codes matched in onRequestPermissionsResult. A storage grant under code 1 leads on
     * to a camera request under code 2.
     */
    final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    boolean STORAGE_PERMISSION = false;
    boolean CAMERA_PERMISSION = false;

    ProgressDialog dialog;
    /**
     * Holds the menu item id last put in the container. It starts at 0, so the first favourites
     * pick always adds the fragment.
     */
    int lastSelectedItemId;

    /**
     * Read from the "IS_FROM_NOTIFICATION" extra, defaulting to false, in both onCreate and
     * onNewIntent.
     */
    boolean isFromNotification;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //enable full screen
        setContentView(R.layout.activity_main);

        // Reads "regId" from the private "ah_firebase" preferences; it is null when it was never
        // stored, and here it is only logged.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        System.out.println(" token sp > " + regId);

        mBottomNav = findViewById(R.id.bottom_navigation);
        disableShiftMode(mBottomNav);
        mBottomNav.setBackgroundResource(R.drawable.bottom_navigation_bg);

        // The listener is attached only below, so these two calls just mark the item. The fragment
        // is placed when onResume selects favorites again after the listener exists;
        // lastSelectedItemId is still 0 then, so the replace runs.
        mBottomNav.setSelectedItemId(R.id.action_favorites);
        View view = mBottomNav.findViewById(R.id.action_favorites);
        view.performClick();

        mBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // The local transaction shadows the field of the same name; a new transaction is
                // begun on every pick because a committed one cannot be reused.
                manager = getSupportFragmentManager(); // For AppCompat use getSupportFragmentManager
                FragmentTransaction transaction = manager.beginTransaction();

                switch (item.getItemId()) {

                    case R.id.action_favorites:

                        // onResume selects favorites on every return, so this guard stops the
                        // fragment being replaced again. For example, coming back from
                        // SlidingTabActivity finds lastSelectedItemId already equal to
                        // action_favorites and skips the replace, keeping the existing
                        // CategoriesFragment.
                        if (lastSelectedItemId != R.id.action_favorites) {
                            Fragment fragment = new CategoriesFragment();
                            transaction.replace(R.id.main_container, fragment);
                            transaction.commit();
                            lastSelectedItemId = R.id.action_favorites;
                        }
                        break;
                    // Feed and account open separate activities and leave the container and
                    // lastSelectedItemId untouched.
                    case R.id.action_feed:
                        backtofeed = true;
                        startActivity(new Intent(getApplicationContext(), SlidingTabActivity.class));
                        break;
                    case R.id.action_music:
                        backtofeed = false;
                        Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
                        startActivity(intent);
                        break;

                }

                // Returning true shows the tapped item as selected; onResume moves the highlight
                // back to favorites when this activity returns.
                return true;
            }
        });

        System.out.println("noification > onCreateCalled");

        Intent intent = getIntent();
        isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
        // May be null when the extra is absent; it is passed on to processNotificationIntent
        // unchecked.
        String sbsid = intent.getStringExtra("NOTIFICATION_SBSID");

        System.out.println("noification > onResumeCalled  > " + intent + "value  > " + sbsid);

        if(isFromNotification){

            System.out.println("noification > sbsid > " + sbsid);

            processNotificationIntent(sbsid);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("noification onStartCalled");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the listener for favorites on every resume; this both places the first fragment and
        // resets the highlight after feed or account.
        mBottomNav.setSelectedItemId(R.id.action_favorites);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles a notification that arrives while this activity already exists. setIntent is not
        // called, so getIntent still returns the launching intent.
        isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
        String sbsid = intent.getStringExtra("NOTIFICATION_SBSID");

        System.out.println("noification > onResumeCalled  > " + intent + "value  > " + sbsid);

        if(isFromNotification){
            System.out.println("noification > sbsid > " + sbsid);
            processNotificationIntent(sbsid);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Uses reflection to set the private "mShiftingMode" flag of the menu view to false, then
     * turns shifting off on each item. If the field is not found or cannot be written, the error
     * is logged and the bar keeps its default look. The cast at the first line assumes the menu
     * view is the bar's first child.
     */
    public static void disableShiftMode( BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Puts the accessibility flag back after the write.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

    /**
     * Saves to <external storage>/Dub_My_Selfi/<songId>_<songName>.m4a, and an existing file is
     * reused without downloading. Null is returned when that name resolves outside the folder, and
     * after a non-200 reply or an IOException, which leaves no file (a partial one is deleted).
     */
    private String downLoadAudio(String downloadURL,String songName,String songId){
        String _AUDIO_FILE_PATH = Environment.getExternalStorageDirectory()+File.separator+"Dub_My_Selfi";
        File appFolder = new File(_AUDIO_FILE_PATH);
        if(!appFolder.exists()){
            appFolder.mkdir();
        }
        File destinationFile;
        //Download Song to local storage
        destinationFile = new File(appFolder,songId+"_"+songName+".m4a");
        // For example, id "5" and name "/../../x" give a canonical path outside Dub_My_Selfi, so
        // null is returned before any network call.
        if(!isInsideFolder(appFolder, destinationFile)){
            return null;
        }
        if(destinationFile.exists()==false){
            try {
                URL url = new URL(downloadURL);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                int responseCode = httpConn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpConn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // The buffer starts at 50 bytes and grows as bytes are appended, so the whole
                    // file sits in memory before it is written.
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    // Reads one byte per call through the buffered stream until read returns -1 at
                    // end of stream.
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    bis.close();
                    // Output file
                    FileOutputStream fos = new FileOutputStream(destinationFile);
                    fos.write(baf.toByteArray());
                    fos.close();
                } else {
                    System.out.println("No file to download. Server replied HTTP code: " + responseCode);
                }
                // Reached after both the 200 and non-200 branches, but skipped when an IOException
                // jumps to the catch.
                httpConn.disconnect();

            }catch (IOException exp){
                // This dismisses the dialog created by GetSongDetailsBySBSID;
                // DownloadAudio.onPostExecute dismisses it again afterwards.
                dialog.dismiss();
                destinationFile.delete();
                System.out.println("IO exception" + exp.getMessage());
            }
        }
        // Existence of the file decides the result, so a non-200 reply, which writes nothing,
        // yields null.
        return destinationFile.exists() ? destinationFile.getAbsolutePath() : null;
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops a sibling with a longer name from passing:
            // "/sd/Dub_My_Selfi2/a" does not start with "/sd/Dub_My_Selfi/". If canonicalization
            // fails, the file is treated as outside the folder.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects seven strings in this order: url, name, id, user, duration, sbsid, language. This is
     * the same order the execute call in GetSongDetailsBySBSID uses. They are stored in fields so
     * onPostExecute can pass them on after the download.
     */
    private class DownloadAudio extends AsyncTask<String,Void,String> {

        String audio_url = null;
        String audio_name = null;
        String audio_id = null;
        String user_name = null;
        String audio_duration = null;
        String sbsid = null;
        String language = null;

        @Override
        protected String doInBackground(String... params) {

            audio_url = params[0];
            audio_name = params[1];
            audio_id = params[2];
            user_name = params[3];
            audio_duration = params[4];
            sbsid = params[5];
            language = params[6];

            return downLoadAudio(audio_url,audio_name,audio_id);
        }

        @Override
        protected void onPostExecute(String audio_path) {
            super.onPostExecute(audio_path);

            // Ends the dialog shown since GetSongDetailsBySBSID.onPreExecute. On a null path the
            // user stays on this screen without a message.
            dialog.dismiss();

            if(audio_path != null){
                navigateToVideoRecordActivity(audio_id,audio_path,audio_name,user_name,audio_duration,sbsid,language);
            }
        }

    }

    /**
     * The language value arrives as songCategory and is sent under "SONG_CATEGORY".
     */
    private void navigateToVideoRecordActivity(String audio_id,String audio_path,String audio_name,String user_name, String audio_duration,String sbsid,String songCategory){
        Intent intent = new Intent(getApplicationContext(),NewVideoRecordActivity.class);
        intent.putExtra("AUDIO_ID",audio_id);
        intent.putExtra("AUDIO_PATH",audio_path);
        intent.putExtra("AUDIO_NAME",audio_name);
        intent.putExtra("USER_NAME",user_name);
        // The duration string must parse as a float ("12.5" gives 12.5f). Otherwise parseFloat
        // throws NumberFormatException, or NullPointerException on null, before startActivity.
        intent.putExtra("AUDIO_DURATION", Float.parseFloat(audio_duration));
        intent.putExtra("SONG_CATEGORY", songCategory);
        intent.putExtra("SBSID",sbsid);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // grantResults is empty when the request is cancelled, so its length is checked
                // before index 0 is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // Camera is requested only if it is not already held; requestPermissions here
                    // is the Activity method available from API 23.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(
                                new String[]{android.Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                    // If request is cancelled, the result arrays are empty.

                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    CAMERA_PERMISSION = true;
                    System.out.println("Permssion Granted for Both");
                } else {
                    System.out.println("You need to give the permission to use this feature ");
                }
                return;
            }


        }
    }

    /**
     * Below API 23, permissions are granted at install, so the fetch starts at once. From API 23
     * on, Dexter asks for camera, read storage and write storage together.
     */
    private void processNotificationIntent(String sbsid){

        try {
            System.out.println("NOTIF_SBSID >> " + sbsid);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Dexter.withActivity(this)
                        .withPermissions(
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // The fetch starts only when all three are granted; any denial shows a
                        // toast and does nothing else.
                        if (report.areAllPermissionsGranted()) {

                            new GetSongDetailsBySBSID().execute(sbsid);

                        } else {
                            Toast.makeText(MainActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                        }
                    }
                }).check();
            }else{
                new GetSongDetailsBySBSID().execute(sbsid);
            }
        } catch (NullPointerException exp) {

        }
    }

    /**
     * Shows a non-cancelable dialog in the shared field, fetches the song by sbsid and, on a
     * usable reply, hands off to DownloadAudio. The dialog stays up across both tasks.
     */
    private class GetSongDetailsBySBSID extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Loading ...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = null;
            try{
                RequestService requestService = new RequestService(getApplicationContext());
                result = requestService.getSongBySBSID(strings[0]);
            }catch (SocketTimeoutException timeoutExcp){
                // Only a timeout is caught here; result then stays null and onPostExecute
                // dismisses the dialog.
                System.out.println("Timeout Exception in getSongBySBSID >>" + timeoutExcp.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            System.out.println("SONG DETAILS BY SBSID >> " + s);

            // No response, e.g. after a timeout
            if (s == null) {
                dialog.dismiss();
                return;
            }

            try {

                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("Status");
                // Only a "Status" of "1" goes on; any other value just dismisses the dialog.
                if(status.equals("1")){
                    System.out.println("STATUS IN ON POST >> " + status);

                    JSONArray jsonArray = jsonObject.getJSONArray("Sound");
                    if(jsonArray.length() > 0){
                        System.out.println("STATUS IN ON POST >> " + jsonArray.length());

                        // Only the first entry of "Sound" is used, even when several are returned.
                        JSONObject object = jsonArray.getJSONObject(0);

                        String audio_id = object.getString("SongID");
                        String audio_duration = object.getString("Duration");
                        String sbsid = object.getString("SBSID");
                        String audio_url  = object.getString("SongURL");
                        String user_name = object.getString("UploadedBy");
                        String audio_name = object.getString("SoundName");
                        // The value is discarded, but getString still throws JSONException if
                        // "Hits" is missing. The same holds for "CreatedAt" and "Email", so the
                        // reply must contain all three.
                        object.getString("Hits");
                        String language = object.getString("Lang");
                        object.getString("CreatedAt");
                        object.getString("Email");

                        System.out.println("AUDIO DURATION >>>>" + audio_name + ">>>>>>" + audio_duration);

                        // The dialog is left open here and is dismissed by
                        // DownloadAudio.onPostExecute. The argument order must match that task's
                        // doInBackground.
                        new DownloadAudio().execute(audio_url,audio_name,audio_id,user_name,audio_duration,sbsid,language);


                    }else{
                        dialog.dismiss();
                    }

                }else{
                    dialog.dismiss();
                }

            } catch (JSONException exp) {
                System.out.println("JsonException >> SONG DETAILS BY SBSID  " + exp.getMessage());
                dialog.dismiss();
            }

        }
    }

}
