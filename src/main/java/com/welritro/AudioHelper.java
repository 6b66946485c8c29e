/*
 * Static helpers that set and read the music stream volume as a percentage of that stream's
 * maximum level, through AudioManager.
 */
package com.welritro;

import android.content.Context;
import android.media.AudioManager;

public class AudioHelper {
    public static int setVolume(Context context, float volume) {
        // The default flag removes the change sound and vibration; setVolumeShowUI passes
        // FLAG_SHOW_UI to show the system volume UI.
        return setVolume(context, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public static int setVolumeShowUI(Context context, float volume) {
        return setVolume(context, volume, AudioManager.FLAG_SHOW_UI);
    }

    public static int setVolume(Context context, float volume, int show_ui) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // volume is a percentage; a maximum of 15 and volume 50 give (int)(15 * 0.5) = 7,
        // truncated, and values outside 0 to 100 are not clamped here.
        int new_volume = (int) (maxVolume * (volume / 100));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new_volume, show_ui);
        return new_volume;
    }

    public static int getVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current_level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Inverse of setVolume with truncation: level 7 of 15 reads back as 46, not 50.
        return (int) (((float) current_level / maxVolume) * 100);
    }
}
