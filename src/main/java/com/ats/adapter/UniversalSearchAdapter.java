/*
 * Lists AudioSound search results with a name, uploader and play/pause button per row, streaming
 * the tapped row's song URL through one static MediaPlayer shared by all instances of this
 * adapter. Row flags set by the click handlers choose each icon, and invalidateViews redraws the
 * list after each change. Playback starts asynchronously: a click builds a player, begins
 * preparation and marks the row, and isPlaying turns true only once the stream is prepared.
 * Dialogs and LoginActivity use the hosting activity while inflation, toasts and preferences use
 * the context. A background task saves a song to external storage and copies it into a .favorites
 * folder, and getViewByPosition returns the row view for a list position.
 */
package com.ats.adapter;

import android.app.Activity;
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
import com.ats.voicy.UniversalSearchActivity;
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

public class UniversalSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AudioSound> playList;
    /**
     * previousIndex is the row last started, -1 before any start; the start path checks it against
     * the list size because the list can shrink between taps.
     */
    public static int previousIndex = -1, currentIndex = -1;
    /**
     * Released and set to null by stopMusicPlayer and rebuilt for each start, so there is at most
     * one player at a time.
     */
    public static MediaPlayer player;
    /**
     * True only between onPrepared and the next stop, so it is false while a stream prepares even
     * with a non-null player.
     */
    public static boolean isPlaying;
    private String category = null;
    private ListView listView;
    /**
     * Host activity used for the progress dialog, the login dialog and starting LoginActivity.
     */
    private Activity activity;
    Utils utils;
    /**
     * Shown by AddToFavourites.onPreExecute, dismissed in onPostExecute or by checkInDownloads on
     * a failed download.
     */
    ProgressDialog progressBar;

    public UniversalSearchAdapter(UniversalSearchActivity universalSearchActivity, Context context,
                                  ArrayList<AudioSound> playList, ListView listView) {
        this.activity = universalSearchActivity;
        this.context = context;
        this.playList = playList;
        this.listView = listView;
        utils = new Utils(context);
    }

    @Override
    public int getCount() {
        return playList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the AudioSound, so callers get an Integer equal to the index.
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
        // A fresh row is inflated on every call, ignoring the recycled view; with a null root the
        // layout is not attached to any parent.
        v = inflater.inflate(R.layout.custom, null);

        TextView text = (TextView) v.findViewById(R.id.text);
        TextView audio_uploader = (TextView) v.findViewById(R.id.subtext);
        text.setTypeface(utils.typeface_karla_regular);
        audio_uploader.setTypeface(utils.typeface_karla_regular);
        ImageButton play_pause = (ImageButton) v.findViewById(R.id.play);
        // The icon mirrors only the model flag, so the button changes only after a flag change and
        // a redraw.
        if (playList.get(position).isPlayPause()) {
            play_pause.setBackgroundResource(R.drawable.pause_ico);
        } else {
            play_pause.setBackgroundResource(R.drawable.play_ico);
        }

        try {

            // Captures this row's position. If something is playing, tapping the same row stops it
            // and tapping another switches playback to it; if nothing is playing, a row still
            // flagged is cleared and stopped, otherwise it starts. With row 2 playing and
            // previousIndex 2, tapping row 4 stops the player, clears row 2, starts row 4 and
            // moves previousIndex to 4.
            play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("play button clicked");
                    if (isPlaying) {
                        if (previousIndex == position) {
                            // stopMusicPlayer dereferences player without checking, so every call
                            // site guards it with this null test.
                            if (player != null) {
                                stopMusicPlayer();
                            }
                            playList.get(previousIndex).setPlayPause(false);
                            listView.invalidateViews();

                        } else {
                            // another item is playing: stop it and start this one
                            if (player != null) {
                                stopMusicPlayer();
                            }
                            playList.get(previousIndex).setPlayPause(false);
                            String audioPath = playList.get(position).getSongUrl();
                            // Replaces the static player, which must exist before the completion
                            // listener is attached a few lines below.
                            initializeParseMusicPlayer(audioPath);
                            startParseMusicPlayer();
                            previousIndex = position;
                            playList.get(position).setPlayPause(true);
                            // At the end of the stream the row is cleared and the player released;
                            // the completion callback can also arrive after a stop, hence the null
                            // guard.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    playList.get(position).setPlayPause(false);
                                    if (player != null) {
                                        stopMusicPlayer();
                                    }
                                    listView.invalidateViews();

                                }
                            });
                            listView.invalidateViews();
                        }
                    } else {
                        // Taken when the row's flag is set but isPlaying is false, as during
                        // preparation; the tap cancels that start.
                        if (playList.get(position).isPlayPause()) {
                            playList.get(position).setPlayPause(false);
                            if (player != null) {
                                stopMusicPlayer();
                            }
                            listView.invalidateViews();

                        } else {
                            // A stream still preparing (or failed to) is stopped and its row
                            // cleared before this one starts; a search may have shortened the
                            // list meanwhile.
                            if (player != null) {
                                stopMusicPlayer();
                                // With previousIndex 7 and a list now holding 5 rows, clearing is
                                // skipped so get is not called out of range.
                                if (previousIndex < playList.size()) {
                                    playList.get(previousIndex).setPlayPause(false);
                                }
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
                                    if (player != null) {
                                        stopMusicPlayer();
                                    }
                                    listView.invalidateViews();
                                }
                            });
                        }
                    }
                }
            });
            // Text binding shares the try with the listener, so an exception caught here leaves
            // the row blank.
            String userName = playList.get(position).getUploadedBy();
            audio_uploader.setText("by: "+userName);
            text.setText(playList.get(position).getSoundName());
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return v;
    }

    /**
     * Creates the player and sets its source only; a failing source is printed and swallowed,
     * leaving a non-null player without data.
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
     * Returns right after starting preparation; playback and isPlaying follow in onPrepared, and
     * an exception from prepareAsync is ignored.
     */
    private void startParseMusicPlayer() {
        try {
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // Uses the static field at callback time rather than mp; if it is null,
                        // the NullPointerException is caught and nothing plays.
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
     * Precondition: player must be non-null, since it is used directly.
     */
    public void stopMusicPlayer() {
        player.stop();
        player.reset();
        // Release follows stop and reset, and the reference is cleared, so the next start must
        // build a new MediaPlayer.
        player.release();
        player = null;

        isPlaying = false;
    }

    // Returns the visible row for the position, or a freshly built view if it is off screen
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // With the first visible position 10 and 5 children, the last visible position is 14; pos
        // 12 returns child 2, while pos 20 is built by the adapter.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // Off-screen rows come from the list's adapter as a detached new view, not the one the
            // list will show.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void addToFavorites(String audio_url, String song_name, String song_id) {
        // Starts the task only when a network is reported; otherwise just a toast is shown.
        if (Utils.isNetworkConnectionAvailable(context)) {
            // Arguments go in the order url, name, id, as doInBackground reads them.
            new AddToFavourites().execute(audio_url, song_name, song_id);
        } else {
            Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs on the AsyncTask background thread. The full response is buffered in memory and saved
     * as name then id, so "Hello" and "42" give "Hello42.m4a". An existing file is reused with no
     * network access. Returns false when the download fails.
     */
    private boolean checkInDownloads(String audioUrl, String audioName, String Id) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        String audioFolder = extStorageDirectory + File.separator + "Dub_My_Selfi";
        File audioFile = new File(audioFolder);
        if (!audioFile.exists()) {
            // mkdir makes a single level and its result is ignored; a missing folder makes the
            // write below throw an IOException.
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

                // 50 is only the initial capacity; the buffer grows byte by byte, holding the
                // whole file in memory before the write.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                // The output file is opened only after the read finishes, so a failed download
                // creates no file.
                FileOutputStream fos = new FileOutputStream(checkFile);
                fos.write(baf.toByteArray());
                fos.close();
            } catch (IOException e) {
                // Dismisses the dialog shown by onPreExecute before reporting failure.
                progressBar.dismiss();
                System.out.println("IO exception" + e.getMessage());
                return false;
            }

            try {
                // Copy failures are swallowed, so the result stays true once the download itself
                // succeeded.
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
     * Copies src into Dub_My_Selfi/.favorites as id, underscore, name, so "42" and "Hello" give
     * "42_Hello.m4a"; an existing copy is kept. A missing source is ignored; other IO errors go to
     * the caller.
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
                // transferTo moves the whole source from offset 0 through its size in one call.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (FileNotFoundException e) {

            } finally {
                // Closing in finally runs whether or not the copy worked; the null checks cover a
                // failure while opening either stream.
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }

    /**
     * Parameters are passed in the order url, name, id. doInBackground returns null when the
     * download failed.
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
            // Stored in the adapter field so the failure path in checkInDownloads can dismiss it.
            progressBar = new ProgressDialog(activity);
            progressBar.setMessage("please wait...");
            // Not cancelable, so the dialog stays until the task ends or the download fails.
            progressBar.setCancelable(false);
            progressBar.show();

        }

        @Override
        protected String doInBackground(String... params) {
            audio_url = params[0];
            audio_name = params[1];
            audio_id = params[2];
            return checkInDownloads(audio_url, audio_name, audio_id) ? audio_name : null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Runs on the main thread; a non-null result means the file was downloaded or was
            // already present.
            progressBar.dismiss();
            Toast.makeText(context, result != null ? "Successfully added to favourites in  MySounds "
                    : "Unable to add to favourites. Try again", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkLoginStatus() {
        // Reads LOGIN_STATUS from default shared preferences, false when it was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "LOGIN_STATUS", false);
    }

    /**
     * OK starts LoginActivity from the activity; Cancel only dismisses the dialog.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("Please login to add favourites")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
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
