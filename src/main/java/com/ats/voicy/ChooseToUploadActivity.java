/*
 * Lets the user pick an audio track from the device media store and opens RingdroidEditActivityNew
 * with its file path and the upload type "audio". On Android 6 and later the picker opens only
 * after Dexter reports both storage permissions granted; earlier versions open it directly.
 * onActivityResult turns the returned content URI into a file path through the media DATA column
 * before passing it on. The record button is hidden, so loading music is the only action offered.
 */
package com.ats.voicy;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

public class ChooseToUploadActivity extends Activity {

    private static final int PICKFILE_VIDEO = 2;
    private static final int PICKFILE_AUDIO = 1;
    Button btn_load, btn_record;

    private ProgressDialog pdialog;
    private boolean isRecording = false;

    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);

        // On API 19 and later the layout extends behind the system bars while the bars stay
        // visible.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        //Get the default Tracker
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        btn_load = (Button) findViewById(R.id.loadmusic);
        btn_record = (Button) findViewById(R.id.record);

        Utils utils = new Utils(ChooseToUploadActivity.this);

        btn_load.setTypeface(Utils.typeface_karla_regular);
        btn_record.setTypeface(Utils.typeface_karla_regular);

        btn_record.setVisibility(View.GONE);

        btn_load.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Dexter asks for read and write storage at run time, and onPermissionsChecked
                    // receives the combined result.
                    Dexter.withActivity(ChooseToUploadActivity.this)
                            .withPermissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new BaseMultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // Both permissions must be granted; any denial shows a toast
                                    // and no picker opens.
                                    if (report.areAllPermissionsGranted()) {
                                        Intent i = new Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

                                        startActivityForResult(i, PICKFILE_AUDIO);
                                    } else {
                                        Toast.makeText(ChooseToUploadActivity.this, R.string.storage_permission_deney_message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .check();
                } else {
                    // Before Android 6 the storage permissions are granted at install.
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), PICKFILE_AUDIO);
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful audio pick that returned data is handled; a cancelled pick does
        // nothing.
        if (requestCode == PICKFILE_AUDIO && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedAudioPath = data.getData();
            // The DATA column holds the track's file system path; only the first row of the query
            // is read, since the picked URI refers to one track.
            String[] filePathColumn = { MediaStore.Audio.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedAudioPath,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String audioPath = cursor.getString(columnIndex);
            cursor.close();
            Intent i = new Intent(getApplicationContext(),
                    RingdroidEditActivityNew.class);
            i.putExtra("AUDIO_PATH", audioPath);
            i.putExtra("UPLOAD_TYPE", "audio");
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("ChooseToUploadActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // setSystemUiVisibility replaces the whole flag set, so on every resume the layout flags
        // from onCreate give way to fullscreen, which hides the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
