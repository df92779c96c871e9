/*
 * Configures a TextSpeaker from a PreferencesDto and runs it on a new background thread. init must
 * come first, because speak hands the stored context to the speaker. Callers then poll
 * isFinishTalking and call end to shut the speech engine down. The same TextSpeaker instance is
 * reused by each speak call.
 */
package com.zendavex.free.tts;

import android.content.Context;

import com.zendavex.free.preferences.PreferencesDto;

public class SpeakerManager {

    private Context ctx;
    private TextSpeaker speaker;

    public SpeakerManager() {
        this.speaker = new TextSpeaker();
    }

    public void init(Context ctx) {
        this.ctx = ctx;
    }

    public void speak(PreferencesDto preferences, String messageToSay) {
        //Init Speaker with preferences
        speaker.init(ctx);
        speaker.setVolume(preferences.getVolume());
        speaker.setSpeechRate(preferences.getSpeedRate());
        speaker.setLanguage(preferences.getLanguage());
        speaker.setSilenceIfUsingPhone(preferences.isMuteIfUsingPhone());
        speaker.setShakePhoneSensibility(preferences.getShakePhoneSensibilityToStopMessage());
        speaker.setTextToSay(messageToSay);
        speaker.setUpdateVolume(preferences.isUpdateVolume());
        //Start Speaker on new Thread
        new Thread(this.speaker).start();
    }

    public void end() {
        this.speaker.end();
    }

    public synchronized boolean isFinishTalking() {
        return this.speaker.isFinishTalking();
    }
}
