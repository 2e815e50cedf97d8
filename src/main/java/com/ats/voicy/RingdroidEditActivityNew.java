/*
 * The player is prepared once in onCreate. Play toggles it and posts followPosition, which moves
 * the waveform's line every 50 ms until playback stops. Next reads the whole file into memory and
 * sends the bytes, the length in seconds and the caller's UPLOAD_TYPE to SongUpload. onPause and
 * onDestroy stop playback and free the player and waveform.
 */
package com.ats.voicy;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.waveformnew.WaveformViewNew;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The sound editor of an upload: shows the picked file's waveform, plays it with the position line
 * following, and Next hands the sound's bytes and duration on to SongUpload.
 */
public class RingdroidEditActivityNew extends Activity {

    WaveformViewNew waveform;
    Button btn_play;
    MediaPlayer player;
    String audioPath;
    Handler handler = new Handler();

    /**
     * Reschedules itself only while playing, so a pause or the end of the sound stops the polling
     * after one more update.
     */
    Runnable followPosition = new Runnable() {
        @Override
        public void run() {
            waveform.setPosition(player.getCurrentPosition());
            if (player.isPlaying()) {
                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringdroid_edit_new);
        new Utils(getApplicationContext());

        audioPath = getIntent().getStringExtra("AUDIO_PATH");
        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(Utils.typeface_karla_bold);
        title.setText(new File(audioPath).getName());
        waveform = (WaveformViewNew) findViewById(R.id.waveform);
        waveform.setAudioFilePath(audioPath);

        player = new MediaPlayer();
        try {
            player.setDataSource(audioPath);
            player.prepare();
        } catch (IOException e) {
            System.out.println("Editor player >> " + e.getMessage());
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btn_play.setText(R.string.play);
                // Resets the line to the start once playback ends, ready for the next play.
                waveform.setPosition(0);
            }
        });

        btn_play = (Button) findViewById(R.id.play);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    btn_play.setText(R.string.play);
                } else {
                    player.start();
                    btn_play.setText(R.string.pause);
                    // Starts the position polling; each tap on play posts it again.
                    handler.post(followPosition);
                }
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(audioPath);
                    // The array is sized from the file length cast to int, so the whole sound is
                    // held in memory for the extra.
                    byte[] data = new byte[(int) file.length()];
                    FileInputStream in = new FileInputStream(file);
                    in.read(data);
                    in.close();
                    Intent intent = new Intent(getApplicationContext(), SongUpload.class);
                    intent.putExtra("AUDIO_DATA", data);
                    // Milliseconds to seconds as a double: a 12345 ms sound gives 12.345.
                    intent.putExtra("AUDIO_DURATION", player.getDuration() / 1000.0);
                    // Passes the caller's upload type through unchanged.
                    intent.putExtra("UPLOAD_TYPE", getIntent().getStringExtra("UPLOAD_TYPE"));
                    startActivity(intent);
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here also ends followPosition on its next run, since the player no longer
        // reports playing.
        if (player.isPlaying()) {
            player.pause();
            btn_play.setText(R.string.play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending position updates are removed before the player is released, so none runs against
        // a released player.
        handler.removeCallbacks(followPosition);
        waveform.close();
        player.release();
    }
}
