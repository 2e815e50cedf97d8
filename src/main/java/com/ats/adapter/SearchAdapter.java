/*
 * Shows a list of AudioSound rows, each with a sound name, its uploader and a play/pause button,
 * and streams a row's song URL through a single MediaPlayer. The player, the index of the row last
 * started and the playing flag are static, so all instances of this adapter share one playback.
 * Each row's playPause flag picks the button icon; click handlers change those flags, start or
 * stop the player and call invalidateViews so getView redraws the rows. A separate path downloads
 * a song to external storage on an AsyncTask and copies it into a .favorites subfolder, reporting
 * the result in a toast.
 */
package com.ats.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.model.AudioSound;
import com.ats.voicy.R;
import com.ats.voicy.LoginActivity;
import com.ats.voicy.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AudioSound> playList;
    /**
     * Row whose sound was started last, -1 before any start; the next click reads it to clear that
     * row's flag, so it must stay a valid index into playList.
     */
    public static int previousIndex = -1;
    /**
     * At most one player exists at a time; stopMusicPlayer releases it and sets this to null, and
     * each start builds a new one.
     */
    public static MediaPlayer player;
    /**
     * Set to true only in the prepared callback, so it stays false while a stream is still
     * preparing even though player is non-null.
     */
    public static boolean isPlaying;
    private String category = null;
    private ListView listView;
    Utils utils;
    /**
     * Created by AddToFavourites.onPreExecute and dismissed after the task, or earlier by
     * checkInDownloads when the download fails.
     */
    ProgressDialog progressBar;

    public SearchAdapter(Context context,
                         ArrayList<AudioSound> playList, String category, ListView listView) {
        this.context = context;
        this.playList = playList;
        this.category = category;
        this.listView = listView;
        utils = new Utils(context);
    }

    @Override
    public int getCount() {
        return playList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AudioSound, so getItem(2) yields the Integer 2.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled view passed in is ignored; a null
        // root with attach false keeps it detached here.
        v = inflater.inflate(R.layout.custom, null, false);

        TextView text = (TextView) v.findViewById(R.id.text);
        TextView audio_uploader = (TextView) v.findViewById(R.id.subtext);
        text.setTypeface(utils.typeface_karla_regular);
        audio_uploader.setTypeface(utils.typeface_karla_regular);
        final ImageButton play_img = (ImageButton) v.findViewById(R.id.play);
        // The icon depends only on the model flag, so a flag change shows up only after the list
        // redraws.
        if (playList.get(position).isPlayPause()) {
            play_img.setBackgroundResource(R.drawable.pause_ico);
        } else {
            play_img.setBackgroundResource(R.drawable.play_ico);
        }
        try {
            // The listener captures this row's position. Tapping the playing row stops it; tapping
            // another row while one plays switches to it; tapping a row still flagged while
            // nothing plays clears it; otherwise the row starts. For example, with row 3 playing
            // and previousIndex 3, tapping row 5 stops the player, clears row 3, starts row 5 and
            // sets previousIndex to 5.
            play_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("play button clicked");
                    if (isPlaying) {
                        if (previousIndex == position) {
                            // Stopping sets isPlaying false and player null, so the next tap on
                            // this row takes the start path.
                            stopMusicPlayer();
                            playList.get(previousIndex).setPlayPause(false);
                            listView.invalidateViews();

                        } else {
                            // another item is playing: stop it and start this one
                            stopMusicPlayer();
                            playList.get(previousIndex).setPlayPause(false);
                            String audioPath = playList.get(position).getSongUrl();
                            // The new player must exist before the completion listener is attached
                            // below, because initializeParseMusicPlayer replaces the static
                            // player.
                            initializeParseMusicPlayer(audioPath);
                            startParseMusicPlayer();
                            previousIndex = position;
                            playList.get(position).setPlayPause(true);
                            // When the stream ends, the row flag is cleared and the player
                            // released, leaving isPlaying false so the next tap starts fresh.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    playList.get(position).setPlayPause(false);
                                    stopMusicPlayer();
                                    listView.invalidateViews();

                                }
                            });
                            listView.invalidateViews();
                        }
                    } else {
                        // Reached when the flag says playing but isPlaying is false, as while a
                        // stream is still preparing; the tap then cancels it.
                        if (playList.get(position).isPlayPause()) {
                            playList.get(position).setPlayPause(false);
                            stopMusicPlayer();
                            listView.invalidateViews();

                        } else {
                            // A stream still preparing (or failed to) is stopped and its row
                            // cleared before this one starts.
                            if (player != null) {
                                stopMusicPlayer();
                                playList.get(previousIndex).setPlayPause(false);
                            }
                            String audioPath = playList.get(position).getSongUrl();
                            initializeParseMusicPlayer(audioPath);
                            startParseMusicPlayer();
                            previousIndex = position;
                            playList.get(position).setPlayPause(true);
                            listView.invalidateViews();

                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    playList.get(position).setPlayPause(false);
                                    stopMusicPlayer();
                                    listView.invalidateViews();
                                }
                            });
                        }
                    }
                }
            });
            // Text binding shares the try with the listener, so an exception caught here leaves
            // the row without its name and uploader.
            String userName = playList.get(position).getUploadedBy();
            audio_uploader.setText("by: "+userName);
            text.setText(playList.get(position).getSoundName());
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return v;
    }

    /**
     * Only creates the player and sets its source; a failing source is printed and swallowed,
     * leaving player non-null with no data source.
     */
    private void initializeParseMusicPlayer(String audioPath) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
         try {
            player.setDataSource(audioPath);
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

    /**
     * Preparation is asynchronous, so this returns at once and playback begins later in
     * onPrepared; an exception from prepareAsync is ignored, leaving isPlaying false.
     */
    private void startParseMusicPlayer() {
        try {
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // Starts whatever the static field holds when the callback runs, not mp; a
                        // null field raises the NullPointerException caught below.
                        player.start();
                        isPlaying = true;
                    } catch (NullPointerException e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    public void stopMusicPlayer() {
        System.out.println("PLAYER >>>" + player);
        // With no player this does nothing, so it may be called repeatedly.
        if (player != null) {

            player.stop();
            // stop, reset and release run in that order and the reference is dropped, so a later
            // start must build a new MediaPlayer.
            player.reset();
            player.release();
            player = null;

            isPlaying = false;
        }
    }

    private void addToFavorites(String audio_url, String song_name, String song_id) {
        // The task starts only when a network is reported; otherwise just a toast is shown and no
        // dialog appears.
        if (Utils.isNetworkConnectionAvailable(context)) {
            new AddToFavourites().execute(audio_url, song_name, song_id);
        } else {
            Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the AsyncTask background thread. The whole response is read into memory and saved
     * under Dub_My_Selfi as name followed by id, so "Hello" and "42" give "Hello42.m4a". If that
     * file already exists, it is reused with no download. Returns false when the download fails.
     */
    private boolean checkInDownloads(String audioUrl, String audioName, String Id) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        String audioFolder = extStorageDirectory + File.separator + "Dub_My_Selfi";
        File audioFile = new File(audioFolder);
        if (!audioFile.exists()) {
            // mkdir creates one level and its result is ignored; if the folder is missing, the
            // file write below fails with an IOException.
            audioFile.mkdir();
        }

        File checkFile = null;
        checkFile = new File(audioFile, audioName + Id + ".m4a");

        if (!checkFile.exists()) {
            try {
                URL url = new URL(audioUrl);
                URLConnection ucon = url.openConnection();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                // 50 is only the starting capacity; the buffer grows with every byte appended, so
                // the whole file is in memory before anything is written.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                // The output file is opened only after the full read, so a failed download leaves
                // no file under this name.
                FileOutputStream fos = new FileOutputStream(checkFile);
                fos.write(baf.toByteArray());
                fos.close();
            } catch (IOException e) {
                progressBar.dismiss();
                System.out.println("IO exception" + e.getMessage());
                return false;
            }

            try {
                // Copy errors other than a missing file are swallowed here, so the method still
                // returns true.
                copyToFavorites(checkFile, audioName, Id);
            } catch (IOException e) {

            }

        } else {
            try {
                copyToFavorites(checkFile, audioName, Id);
            } catch (IOException e) {

            }
        }
        return true;
    }

    /**
     * Copies src into the .favorites subfolder named id, underscore, name, so "42" and "Hello"
     * give "42_Hello.m4a"; an existing copy is left as is. A missing source is ignored, other IO
     * errors reach the caller.
     */
    private void copyToFavorites(File src, String audioName, String Id) throws IOException {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        String audioFolder = extStorageDirectory + File.separator + "Dub_My_Selfi" + File.separator
                + ".favorites";
        File audioFile = new File(audioFolder);
        if (!audioFile.exists()) {
            audioFile.mkdir();
        }
        File dst = new File(audioFile, Id + "_" + audioName + ".m4a");
        if (!dst.exists()) {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();
                // transferTo copies from offset 0 through the channel's full size in a single
                // call.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (FileNotFoundException e) {

            } finally {
                // Both channels close in finally whether or not the copy worked; the null checks
                // cover a failure while opening.
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }

    /**
     * Runs checkInDownloads off the main thread, framed by a blocking progress dialog and a toast
     * with the outcome; parameters come as url, name, id.
     */
    private class AddToFavourites extends AsyncTask<String, Void, String> {
        String audio_id = null;
        String audio_url = null;
        String audio_name = null;
        String user_name = null;
        String audio_duration = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new ProgressDialog(context);
            progressBar.setMessage("please wait...");
            // Not cancelable, so the dialog stays until onPostExecute or the failure path
            // dismisses it.
            progressBar.setCancelable(false);
            progressBar.show();

        }

        @Override
        protected String doInBackground(String... params) {
            audio_url = params[0];
            audio_name = params[1];
            audio_id = params[2];
            // The result is null when the download failed.
            return checkInDownloads(audio_url, audio_name, audio_id) ? audio_name : null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Runs on the main thread; a non-null result means the file was downloaded or already
            // present.
            progressBar.dismiss();
            Toast.makeText(context, result != null ? "Successfully added to favourites in  MySounds "
                    : "Unable to add to favourites. Try again", Toast.LENGTH_SHORT).show();
         }
    }

    private boolean checkLoginStatus() {
        // Reads the LOGIN_STATUS flag from default shared preferences, false when the key was
        // never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "LOGIN_STATUS", false);
    }

    /**
     * OK opens LoginActivity; Cancel only closes the dialog.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(context)
                .setMessage("Please login to add favourites")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
