/*
 * Wraps another AudioProcessor so that an Exception thrown by one of its methods is logged under
 * TAG and swallowed instead of reaching the caller. Methods that return a value fall back to a
 * default when origin throws: false for addConsumer and removeConsumer, null for removeChannel.
 * Void methods simply return after logging, so callers cannot tell a failed call from a successful
 * one.
 */
package com.ats.glcameramix.media.audio;

import android.util.Log;

import java.io.IOException;

public class SafeAudioProcessor implements AudioProcessor {
    private static final String TAG = "SafeAudioProcessor";

    private final AudioProcessor origin;

    public SafeAudioProcessor(AudioProcessor origin) { this.origin = origin; }

    @Override
    public boolean addConsumer(AudioConsumer consumer) {
        // Stays false if origin throws, so a caller sees the same result as a refused add.
        boolean isSuccess = false;
        try {
            isSuccess = origin.addConsumer(consumer);
        }catch (Exception e){
            Log.e(TAG, "addConsumer: ", e);
        }
        return isSuccess;
    }

    @Override
    public boolean removeConsumer(AudioConsumer consumer) {
        boolean isSuccess = false;
        try {
            isSuccess = origin.removeConsumer(consumer);
        }catch (Exception e){
            Log.e(TAG, "removeConsumer: ", e);
        }
        return isSuccess;
    }

    @Override
    public Channel<short[]> removeChannel(int channelId) {
        // Stays null if origin throws, which looks the same to the caller as no channel being
        // removed.
        Channel<short[]> removed = null;
        try {
            removed = origin.removeChannel(channelId);
        }catch (Exception e){
            Log.e(TAG, "removeChannel: ", e);
        }
        return removed;
    }

    @Override
    public void volume(int channelId, float volume) {
        try {
            origin.volume(channelId, volume);
        }catch (Exception e){
            Log.e(TAG, "volume: ", e);
        }
    }

    @Override
    public void putChannel(int channelId, Channel<short[]> channel) {
        try {
            origin.putChannel(channelId, channel);
        }catch (Exception e){
            Log.e(TAG, "putChannel: ", e);
        }
    }

    @Override
    public void turnOffChannel(int channelId) {
        try {
            origin.turnOffChannel(channelId);
        }catch (Exception e){
            Log.e(TAG, "turnOffChannel: ", e);
        }
    }

    @Override
    public void turnOnChannel(int channelId) {
        try {
            origin.turnOnChannel(channelId);
        }catch (Exception e){
            Log.e(TAG, "turnOnChannel: ", e);
        }
    }

    @Override
    public void close() throws IOException {
        // Unlike the other methods, only IOException is caught here, so a RuntimeException from
        // origin.close still propagates even though the signature keeps its throws clause.
        try {
            origin.close();
        } catch (IOException e) {
            Log.e(TAG, "close: ", e);
        }
    }
}
