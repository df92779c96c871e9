/*
 * Temporarily sets the music stream volume to a percentage of its maximum, then puts the earlier
 * level back. setVolume saves the AudioManager and the current stream volume before applying
 * volumeSetting. restoreVolume reuses both, so it does nothing until setVolume has obtained an
 * AudioManager.
 */
package com.zendavex.free.tts;

import android.content.Context;
import android.media.AudioManager;

public class VolumeManager {

    public static final int MAX_VOLUME = 100;

    private AudioManager audioManager;
    private int currentVolume;

    private int volumeSetting = MAX_VOLUME;

    public void setVolume(Context context) {
        //track current volume
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            //Set new volume
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer arithmetic truncates. For example, a setting of 50 with a maximum of 15
            // gives 750 / 100 = 7.
            int newVolume = (volumeSetting * max) / MAX_VOLUME;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    public void restoreVolume(Context context) {
        if (audioManager != null) {
            // Writes back the level saved by the latest setVolume call.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    public int getVolumeSetting() {
        return volumeSetting;
    }

    public void setVolumeSetting(int volumeSetting) {
        this.volumeSetting = volumeSetting;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }


}
