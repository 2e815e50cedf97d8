/*
 * Lists sounds in a ListView with a play/pause button per row and streams the tapped sound through
 * one static MediaPlayer. The static player, isPlaying and previousIndex are shared by every
 * adapter instance and by callers of stopMusicPlayer. Each AudioSound's play/pause flag picks its
 * row icon, and invalidateViews redraws the rows after each change. isPlaying turns true only once
 * async preparation finishes, which is why a tap checks both it and the row flag. A separate
 * favourites path runs AddToFavourites, whose background step downloads the sound into a cache
 * folder on external storage and copies it into a hidden favourites folder.
 */
package com.ats.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ats.voicy.LatestFragment;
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

public class AudioPlayListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AudioSound> playList;
    /**
     * One player for every list; a new one is created per tap and released by stopMusicPlayer.
     */
    public static MediaPlayer player;
    /**
     * Set in onPrepared and cleared in stopMusicPlayer; stays false while a player is still
     * preparing.
     */
    public static boolean isPlaying = false;
    private LatestFragment latestFragment;
    private ListView listView;
    public static int current = -1;
    /**
     * Index of the row that last started playback. Read only while a player exists.
     */
    public static int previousIndex = -1;
    private String category = null;
    /**
     * Dialog shown by AddToFavourites, dismissed in onPostExecute and also on download failure.
     */
    ProgressDialog progressBar;

    Utils utils;


    public AudioPlayListAdapter(LatestFragment latestFragment, Context context, ArrayList<AudioSound> playList, String category, ListView listView) {

        this.latestFragment = latestFragment;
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
        // Returns the position itself, not the AudioSound.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row's icon
        // and listener are rebuilt from the current list state.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.custom, null, false);

        TextView titleView = (TextView) rowView.findViewById(R.id.text);
        TextView subtitleView = (TextView) rowView.findViewById(R.id.subtext);

        titleView.setTypeface(utils.typeface_karla_regular);
        subtitleView.setTypeface(utils.typeface_karla_regular);
        ImageButton play_img = (ImageButton) rowView.findViewById(R.id.play);

        // The row flag, not the player, chooses the icon; it must be cleared wherever playback
        // stops for the icon to change back.
        if (playList.get(position).isPlayPause()) {
            play_img.setBackgroundResource(R.drawable.pause_ico);
        } else {
            play_img.setBackgroundResource(R.drawable.play_ico);
        }
        try {
            play_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String audio_url;
                    System.out.println("play button clicked");

                    // Playback is running. Tapping the playing row stops it; tapping another, for
                    // example row 5 while row 2 plays, stops row 2, clears its flag and starts row
                    // 5, which becomes previousIndex.
                    if (isPlaying) {
                        if (previousIndex == position) {
                            stopMusicPlayer();
                            playList.get(previousIndex).setPlayPause(false);
                            listView.invalidateViews();
                        } else {
                            stopMusicPlayer();
                            playList.get(previousIndex).setPlayPause(false);
                            audio_url = playList.get(position).getSongUrl();
                            initializeParseMusicPlayer(audio_url);
                            startParseMusicPlayer();
                            previousIndex = position;
                            playList.get(position).setPlayPause(true);
                            // When the sound ends, this clears the row's flag, releases the player
                            // and redraws.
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
                    } else if (playList.get(position).isPlayPause()) {
                        playList.get(position).setPlayPause(false);
                        stopMusicPlayer();
                        listView.invalidateViews();
                    } else {
                        // A sound still preparing (or failed to) leaves isPlaying false: stop it
                        // and clear its row before this one starts.
                        if (player != null) {
                            stopMusicPlayer();
                            playList.get(previousIndex).setPlayPause(false);
                        }
                        audio_url = playList.get(position).getSongUrl();
                        initializeParseMusicPlayer(audio_url);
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
            });
            String userName = playList.get(position).getUploadedBy();
            subtitleView.setText("by: " + userName);

            // Upper-cases the first letter, for example "rain drop" shows as "Rain drop".
            titleView.setText((playList.get(position).getSoundName()).substring(0, 1).toUpperCase() + playList.get(position).getSoundName().substring(1));
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        return rowView;
    }

    /**
     * Makes a new player and points it at the URL; setDataSource failures are only printed, and
     * the new player stays in place.
     */
    private void initializeParseMusicPlayer(String audio_url) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(audio_url);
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
     * prepareAsync returns at once; start and isPlaying follow in the prepared callback, so
     * callers see isPlaying false until then.
     */
    private void startParseMusicPlayer() {
        try {
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        player.start();
                        isPlaying = true;
                    } catch (NullPointerException exception) {
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Static so other screens can stop playback. Stops, resets and releases the player, then drops
     * it; with no player it does nothing. Row flags are left alone, so callers clear those.
     */
    public static void stopMusicPlayer() {
        System.out.println("PLAYER >>>" + player);
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
            isPlaying = false;
        }
    }

    /**
     * Starts the download-and-copy task only when a network connection is available; otherwise it
     * shows a toast.
     */
    private void addToFavorites(String audio_url, String song_name, String song_id) {
        if (Utils.isNetworkConnectionAvailable(context)) {
            new AddToFavourites().execute(audio_url, song_name, song_id);
        } else {
            Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs from doInBackground, so the network read and the file writes stay off the main thread.
     * The cache file is named name+id, for example "Song" and "42" give "Song42.m4a". Returns
     * false when the download fails.
     */
    private boolean checkInDownloads(String audio_url, String audio_name, String audio_id) {
        File file = null;

        // Cache folder directly under external storage; mkdir creates only this one level.
        String STOREtempPlayerPathSdcard = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";
        File folderSdcard = new File(STOREtempPlayerPathSdcard);
        if (!folderSdcard.exists()) {
            folderSdcard.mkdir();
        }
        file = new File(folderSdcard, audio_name + audio_id + ".m4a");
        // A sound is downloaded only when no cached file with this name and id exists.
        if (!file.exists()) {
            try {

                URL url;
                url = new URL(audio_url);
                URLConnection ucon = url.openConnection();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                // Reads one byte at a time into a growable buffer that starts at 50 bytes, then
                // writes the whole sound in one call.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baf.toByteArray());
                fos.close();
            } catch (IOException e) {
                // Failure ends the task with false; onPostExecute then dismisses the dialog again
                // and shows the failure toast.
                progressBar.dismiss();
                System.out.println("IO exception" + e.getMessage());
                return false;
            }
            try {
                // Copy errors are ignored, so the method still returns true.
                copyToFavorites(file, audio_name, audio_id);
            } catch (IOException e) {
            }
        } else {
            try {
                copyToFavorites(file, audio_name, audio_id);
            } catch (IOException e) {
            }

        }
        return true;
    }

    /**
     * Copies a cached sound into the hidden .favorites subfolder, named id_name, for example
     * "42_Song.m4a". An existing copy is kept, not overwritten; the parent folder must already
     * exist, which checkInDownloads ensures.
     */
    private void copyToFavorites(File src, String audio_name, String audio_id) throws IOException {
        String STOREtempPlayerFavoritesPath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + ".favorites";
        File folderFavorites = new File(STOREtempPlayerFavoritesPath);
        if (!folderFavorites.exists()) {
            folderFavorites.mkdir();
        }
        File dest = new File(folderFavorites, audio_id + "_" + audio_name + ".m4a");
        if (!dest.exists()) {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dest).getChannel();
                // Copies the whole source in one channel transfer; both channels close in finally
                // even when the transfer throws.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (FileNotFoundException e) {
            } finally {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        }
    }

    /**
     * Adds a sound to favourites: shows a modal dialog, runs the download and copy in the
     * background, then reports the outcome.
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
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Parameters arrive as url, name, id, the order in which addToFavorites passes them.
            audio_url = params[0];
            audio_name = params[1];
            audio_id = params[2];

            // null when the download failed
            return checkInDownloads(audio_url, audio_name, audio_id) ? audio_name : null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.dismiss();
            Toast.makeText(context, result != null ? "Successfully added to favourites in  MySounds "
                    : "Unable to add to favourites. Try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the login flag from the default preferences; a missing flag counts as logged out.
     */
    private boolean checkLoginStatus() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean("LOGIN_STATUS", false);
    }

    /**
     * Asks the user to log in; OK opens LoginActivity, Cancel only closes the dialog.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(context)
                .setMessage("Please login to add favourites")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
