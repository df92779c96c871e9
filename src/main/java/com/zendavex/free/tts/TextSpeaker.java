/*
 * Speaks one text through Android TextToSpeech on a worker thread and reports when it is done.
 * init creates the engine, and its asynchronous onInit callback sets ttsReady. run waits for that
 * flag, starts shake detection, picks a voice or locale, speaks and waits for onDone or onError,
 * then stops shake detection. The flags shared between the worker thread and the engine callbacks
 * (ttsReady, finishSpeaking, finishTalking) go through synchronized accessors. A shake during
 * speech stops the engine and ends the wait early.
 */
package com.zendavex.free.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.zendavex.free.phone.PhoneHelper;
import com.zendavex.free.shakephone.ShakeListener;
import com.zendavex.free.shakephone.ShakePhoneBusiness;

import java.util.HashMap;
import java.util.Locale;

public class TextSpeaker extends UtteranceProgressListener implements TextToSpeech.OnInitListener, Runnable, ShakeListener {

    /**
     * A language value equal to this selects the engine's default voice instead of a locale.
     */
    private final String DEFAULT_LANGUAGE_SELECTED = "DEFAULT";
    /**
     * Limit in seconds for each of the two polling waits: engine start-up and message playback.
     */
    private final long MAX_SECONDS_MESSAGE = 120L;//2 minutes
    private final float DEFAULT_SPEECH_RATE = 1.0f;

    private TextToSpeech textToSpeech;
    private Context ctx;
    private String language;
    private int volume;
    private boolean silenceIfUsingPhone;
    private int shakePhoneSensibility;
    private boolean updateVolume;

    private String textToSay;

    private ShakePhoneBusiness shakePhoneBusiness;

    public void init(Context ctx) {
        this.ctx = ctx;
        this.setTtsReady(false);
        // Engine start-up is asynchronous and onInit runs later, which is why ttsReady is reset to
        // false just before the engine is created.
        this.textToSpeech = new TextToSpeech(this.ctx, this);
        if (this.textToSpeech != null) {
            this.textToSpeech.setOnUtteranceProgressListener(this);
        }
    }

    /**
     * Stops any current utterance, releases the engine and drops the reference. Once textToSpeech
     * is null, talk skips speaking.
     */
    public void end() {
        if (this.textToSpeech != null) {
            this.textToSpeech.stop();
            this.textToSpeech.shutdown();
            this.textToSpeech = null;
        }
    }

    @Override
    public void run() {
        // Voice and language can only be applied after the engine is ready, which sets this order.
        // Shake detection is active only while the voice is chosen and the text is spoken.
        waitforTTSReady();
        initShakePhoneDetection();
        applyVoiceOrLanguage();
        talk(this.textToSay);
        endShakePhoneDetection();
    }

    /**
     * finishSpeaking tracks the current utterance and is set by onDone, onError or a shake.
     * finishTalking is set once talk ends, and it is the flag SpeakerManager polls.
     */
    private boolean finishSpeaking = false;
    private boolean finishTalking = false;

    /**
     * Saves the stream volume before changing it, so restoreVolume can put it back.
     */
    private VolumeManager volumeManager = new VolumeManager();

    private void talk(String text) {

        try {
            // Speaks only when the engine is ready and, if silenceIfUsingPhone is set, PhoneHelper
            // reports no call in progress. Otherwise nothing is said, but the finally block still
            // sets finishTalking.
            if (this.textToSpeech != null && isTtsReady()) {
                //check if using phone
                if (!silenceIfUsingPhone || (silenceIfUsingPhone && !new PhoneHelper().isInAPhoneCall(ctx))) {
                    //Set volume to the right value
                    if (updateVolume) {
                        // The music stream is set to volume percent of its maximum before speaking
                        // and restored in the finally block.
                        volumeManager.setVolumeSetting(this.volume);
                        volumeManager.setVolume(this.ctx);
                    }
                    // Reset before speaking so that a leftover true from an earlier utterance
                    // cannot end waitforMessageEnd at once.
                    setFinishSpeaking(false);
                    HashMap<String, String> hashParameters = new HashMap<>();
                    // The utterance id makes the engine report onDone and onError for this message
                    // through the UtteranceProgressListener.
                    hashParameters.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, MESSAGE_UTTERANCE);
                    if (updateVolume) {
                        // The per-utterance volume is a string from 0.0 to 1.0. For example,
                        // volume 50 becomes "0.5".
                        hashParameters.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "" + (getVolume() / 100.0f));
                    }
                    this.textToSpeech.setSpeechRate(this.speechRate);
                    // QUEUE_ADD appends this text behind anything already queued on the engine
                    // instead of flushing it.
                    this.textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, hashParameters);
                    //wait until finish
                    waitforMessageEnd();
                }
            }
        } catch (Exception ex) {
            //TODO add tracer
        } finally {
            // Runs even when talk skipped speaking or threw, so the volume is put back and
            // SpeakerManager's poll sees finishTalking.
            if (updateVolume) {
                volumeManager.restoreVolume(this.ctx);
            }
            setFinishTalking(true);
        }
    }

    private void waitforTTSReady() {
        long startTime = System.currentTimeMillis();
        try {
            // If onInit has not yet reported success, polls every 200 ms until it does or 120
            // whole seconds pass. run continues either way, and talk checks readiness again.
            if (!isTtsReady()) {
                do {
                    Thread.sleep(200L);
                    long currentTime = System.currentTimeMillis();
                    long secondsProcessing = ((currentTime - startTime) / 1000);
                    if (!isTtsReady() && secondsProcessing < MAX_SECONDS_MESSAGE) {
                        //wait
                    } else {
                        break;
                    }
                } while (true);
            }
        } catch (InterruptedException ex) {
            //TODO add tracer
        }
    }

    private void waitforMessageEnd() {
        long startTime = System.currentTimeMillis();

        try {
            do {
                // Polls every 150 ms. The wait ends when onDone, onError or onShake sets
                // finishSpeaking, after 120 whole seconds, or on an interrupt.
                Thread.sleep(150L);
                long currentTime = System.currentTimeMillis();
                long secondsProcessing = ((currentTime - startTime) / 1000);
                if (!isFinishSpeaking() && secondsProcessing < MAX_SECONDS_MESSAGE) {
                    //wait
                } else {
                    break;
                }
            } while (true);
        } catch (InterruptedException ex) {
            //TODO add tracer
        }
    }

    private void initShakePhoneDetection() {
        // Creates a new detector for each run. With a sensibility of zero or less it never
        // registers for sensor events.
        shakePhoneBusiness = new ShakePhoneBusiness();
        shakePhoneBusiness.init(this.ctx, this, this.getShakePhoneSensibility());
    }

    private void endShakePhoneDetection() {
        if (shakePhoneBusiness != null) {
            shakePhoneBusiness.end();
        }
    }

    @Override
    public void onShake() {
        try {
            // Stopping the engine cuts the utterance short. finishSpeaking is set here as well, so
            // waitforMessageEnd ends now without waiting for a callback.
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
                setFinishSpeaking(true);
            }
        } catch (Exception ex) {
            //TODO add tracer
        }
    }

    private void applyVoiceOrLanguage() {
        try {
            boolean voiceSetted = false;
            // With DEFAULT, the engine's default voice is applied. If there is no default voice or
            // setVoice fails, applyLanguage runs instead, where DEFAULT matches no name and falls
            // back to the device locale.
            if (DEFAULT_LANGUAGE_SELECTED.equals(language)) {
                Voice myVoice = this.textToSpeech.getDefaultVoice();
                if (myVoice != null) {
                    int ret = this.textToSpeech.setVoice(myVoice);
                    if (ret != TextToSpeech.SUCCESS) {
                        voiceSetted = false;
                    } else {
                        voiceSetted = true;
                    }
                }
            }
            if (!voiceSetted) {
                applyLanguage();
            }
        } catch (Exception ex) {
            //TODO add tracer
        }
    }

    private void applyLanguage() {
        try {
            final Locale locale = calculateLanguage();
            // setLanguage runs only when the engine's locale differs. If the chosen locale lacks
            // data or support, English is used.
            if (!this.textToSpeech.getLanguage().equals(locale)) {
                final int ret = this.textToSpeech.setLanguage(locale);
                if (ret == TextToSpeech.LANG_MISSING_DATA || ret == TextToSpeech.LANG_NOT_SUPPORTED) {
                    this.textToSpeech.setLanguage(Locale.ENGLISH);
                }
            }
        } catch (Exception ex) {
            //TODO add tracer
        }
    }

    private Locale calculateLanguage() {
        // Names that match no branch, including null, keep the device's default locale.
        Locale myLocale = Locale.getDefault();
        if ("ENGLISH".equals(language)) {
            myLocale = Locale.ENGLISH;
        } else if ("SPANISH".equals(language)) {
            myLocale = new Locale("es", "ES");
        } else if ("ITALIAN".equals(language)) {
            myLocale = new Locale("it", "IT");
        } else if ("FRENCH".equals(language)) {
            myLocale = new Locale("fr", "FR");
        } else if ("GERMAN".equals(language)) {
            myLocale = new Locale("de", "DE");
        } else if ("PORTUGUESE".equals(language)) {
            myLocale = new Locale("pt", "BR");
        } else if ("HINDI".equals(language)) {
            myLocale = new Locale("hi", "IN");
        } else if ("TURKISH".equals(language)) {
            myLocale = new Locale("tr", "TR");
        } else if ("POLISH".equals(language)) {
            myLocale = new Locale("pl", "PL");
        } else if ("INDONESIAN".equals(language)) {
            // "in" is the legacy ISO 639 code for Indonesian, the form Java Locale has long used.
            myLocale = new Locale("in", "ID");
        }
        return myLocale;
    }

    /**
     * Id sent with each utterance. The callbacks never check it, so any utterance that finishes
     * sets finishSpeaking.
     */
    private final String MESSAGE_UTTERANCE = "MESSENGER_MESSAGE";

    @Override
    public void onInit(int status) {
        // Only success marks the engine ready. After a failed init, waitforTTSReady runs to its
        // limit and talk says nothing.
        if (status == TextToSpeech.SUCCESS) {
            this.setTtsReady(true);
        }
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        this.setFinishSpeaking(true);
    }

    @Override
    public void onError(String utteranceId) {
        this.setFinishSpeaking(true);
    }

    public synchronized boolean isFinishSpeaking() {
        return finishSpeaking;
    }

    private synchronized void setFinishSpeaking(boolean finishSpeaking) {
        this.finishSpeaking = finishSpeaking;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Rate multiplier passed to setSpeechRate in talk, where 1.0 is the engine's normal speed.
     */
    private float speechRate = DEFAULT_SPEECH_RATE;

    public void setSpeechRate(float speechRate) {
        this.speechRate = speechRate;
    }

    private boolean ttsReady = false;

    private synchronized boolean isTtsReady() {
        return ttsReady;
    }

    private synchronized void setTtsReady(boolean ttsReady) {
        this.ttsReady = ttsReady;
    }

    public synchronized boolean isFinishTalking() {
        return finishTalking;
    }

    private synchronized void setFinishTalking(boolean finishTalking) {
        this.finishTalking = finishTalking;
    }

    public void setTextToSay(String textToSay) {
        this.textToSay = textToSay;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setSilenceIfUsingPhone(boolean silenceIfUsingPhone) {
        this.silenceIfUsingPhone = silenceIfUsingPhone;
    }

    public int getShakePhoneSensibility() {
        return shakePhoneSensibility;
    }

    public void setShakePhoneSensibility(int shakePhoneSensibility) {
        this.shakePhoneSensibility = shakePhoneSensibility;
    }

    public void setUpdateVolume(boolean updateVolume) {
        this.updateVolume = updateVolume;
    }
}
