/*
 * Builds a settings screen from R.xml.preferences, loads the stored settings and keeps the
 * screen's summaries, switches and visible entries in step with the user's changes. onCreate first
 * looks up each preference by key, then reads a PreferencesDto through
 * PreferencesHelper.readPreferences and calls the adjust* helpers to set up the initial screen,
 * and only then attaches one change listener per preference. Each listener refreshes its
 * preference's summary, switch or child visibility. Quiet-time settings are also copied into the
 * shared prefsForQuietTime object, which is handed to the pager adapter and to AlarmBusiness so
 * they can refresh the main view and reschedule alarms. That last step runs only after
 * setPageAdapter has supplied an adapter.
 */
package com.zendavex.free.preferences;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;

import androidx.core.preference.PreferenceFragment;

import com.zendavex.free.R;
import com.zendavex.free.TabsPagerAdapter;
import com.zendavex.free.model.AlarmBusiness;
import com.zendavex.free.notifications.NotificationsServicesProxyHelper;

import java.util.List;

public class FragmentSettings extends PreferenceFragment {

    public static final int DEFAULT_SPEED_RATE = 0;
    public static final String DEFAULT_LANGUAGE = "DEFAULT";
    public static final String DEFAULT_START_QUIET_TIME_PREFERENCE = "23:00";
    public static final String DEFAULT_END_QUIET_TIME_PREFERENCE = "08:00";
    public static final String DEFAULT_INTRODUCTION_FOR_SENDER = "NAME";
    public static final String DEFAULT_SPEAK_EMPTY_MESSAGES = "ASSUME_EMOTICONS";
    public static final String DEFAULT_UNKNOWN_SENDER_MESSAGES = "SPEAK_A_CONTACT";
    public static final int DEFAULT_VOLUME = 70;
    public static final String TIME_FORMAT_12HAM = "12HAM";
    public static final String TIME_FORMAT_24H = "24H";
    public static final String TIME_FORMAT_FULL_24H = "FULL24H";

    /**
     * Each key below is looked up with findPreference and must match a key in R.xml.preferences
     * exactly. If a key is missing, findPreference returns null and the later setChecked,
     * setSummary or listener calls in onCreate throw NullPointerException.
     */
    public static final String PRIVACY_CATEGORY = "privacy_category";

    public static final String LANGUAGE_PREFERENCE = "language";
    public static final String SPEED_RATE_PREFERENCE = "speech_rate";
    public static final String INTRODUCTION_FOR_SENDER_PREFERENCE = "speak_sender_intro";
    public static final String ACTIVE_QUIET_TIME_PREFERENCE = "quiet_time1_active";
    public static final String START_QUIET_TIME_PREFERENCE = "start_quiet_time1";
    public static final String END_QUIET_TIME_PREFERENCE = "end_quiet_time1";
    public static final String WARN_WHEN_LEAVING_INCOGNITO_PREFERENCE = "warn_leaving_incognito";
    /**
     * Category keys (this one and PRIVACY_CATEGORY, ALLOW_NOTIFICATIONS_CATEGORY) name groups
     * whose children are removed or added back at run time, not stored values.
     */
    public static final String SPOKEN_MESSAGES_CATEGORY = "spoken_messages_category";
    public static final String TRANSLATE_ABBREVIATIONS_PREFERENCE = "translate_abbreviations";
    public static final String USE_NICKNAME_PREFERENCE = "use_nickame";
    public static final String ANNOUNCE_QUIET_TIME_PREFERENCE = "announce_quiet_time";
    public static final String SPEAK_EMPTY_MESSAGES_PREFERENCE = "speak_empty_messages";
    public static final String UNKNOWN_SENDER_MESSAGES_PREFERENCE = "unkown_sender_messages";
    public static final String KEEP_PRIVACY_PREFERENCE = "keep_privacy";
    public static final String KEEP_PRIVACY_SILENCE_PREFERENCE = "keep_privacy_silence";
    public static final String SHAKE_PHONE_SENSIBILITY_TO_STOP_MESSAGE_PREFERENCE = "shake_phone_sensibility_to_stop_message";
    /**
     * Kept as a string because list preference values are strings; onCreate builds the same form
     * from the stored int, e.g. 8 becomes "8".
     */
    public static final String DEFAULT_SHAKE_PHONE_SENSIBILITY_TO_STOP_MESSAGE_PREFERENCE = "8";
    public static final String VOLUME_PREFERENCE = "volume";
    public static final String SPEAK_GROUP_NAME_PREFERENCE = "speak_group_name";
    public static final String SPEAK_ATTACHED_CONTENTS_LENGTH_PREFERENCE = "speak_attached_contents_length";
    public static final String CHANGE_VOLUME_WHEN_SPEAKING_PREFERENCE = "change_volume_speaking";
    public static final String NOTIFICATION_EXCLUDE_WORDS = "exclude_words_list";

    public static final String TIME_FORMAT_PREFERENCE = "time_format";

    // Notification services
    public static final String ALLOW_NOTIFICATIONS_USING_ACCESIBILITY_PREFERENCE = "allow_notifications_using_accesibility";
    public static final String ALLOW_NOTIFICATIONS_USING_NOTIFICATION_LISTENER_PREFERENCE = "allow_notifications_using_listener";
    public static final String ALLOW_NOTIFICATIONS_CATEGORY = "whatsapp_notifications_category";
    /**
     * An intent action, not a preference key: it names the system text-to-speech settings screen
     * opened from the manage-voices entry.
     */
    public static final String ACTION_LAUNCH_TTS_PREFERENCE = "com.android.settings.TTS_SETTINGS";
    public static final String MANAGE_VOICES_PREFERENCE = "manage_voices";

    /**
     * These references are resolved once in onCreate and held for the fragment's life. Several of
     * them (volume and the quiet-time children) can be removed from their category, and the field
     * is the only way to add them back later.
     */
    private ListPreference eventsLanguagePref;
    private ListPreference speakIntroductionForSenderPref;
    private ListPreference speakEmptyMessagesPref;
    private SwitchPreference muteMessagesIfUsingPhonePref;
    private SwitchPreference muteMessagesIfPhoneInSilencePref;
    private SwitchPreference activeQuietTimePref;
    private TimePreference startQuietTimePref;
    private TimePreference endQuietTimePref;
    private SwitchPreference announceQuietTimePref;
    private ListPreference allowNotificationsUsingAccesibilityServiceListPref;
    private ListPreference allowNotificationsUsingNotificationListenerServiceListPref;
    private SwitchPreference warnWhenLeavingIncognitoPref;
    private SwitchPreference useNicknamePref;
    private SwitchPreference speakGroupNamePref;
    private SwitchPreference speakAttachedContentsLengthPref;
    private EditTextPreference excludeWordsPref;
    private SwitchPreference translateAbbreviationsPref;
    private ListPreference unknownSenderTreatmentPref;
    private SeekBarPreference volumePref;
    private SwitchPreference changeVolumeWhenSpeakingPref;
    private ListPreference shakePhoneSentibilityToStopMessagePref;
    private ListPreference messagesTimeFormatPref;

    /**
     * Null until setPageAdapter is called; while null, quiet-time changes update this screen only.
     */
    private TabsPagerAdapter pagerAdapter;

    /**
     * In-memory copy of the four quiet-time values (active, start, end, announce). Each quiet-time
     * listener writes the new value here before pushing the whole object out, so consumers see the
     * new value, not the stored one.
     */
    private PreferencesDto prefsForQuietTime = new PreferencesDto();

    /**
     * Opens the system TTS settings screen in a new task.
     */
    private void launchActivityToManageVoices(){

        try {

            Intent intent =  new Intent();
            intent.setAction(ACTION_LAUNCH_TTS_PREFERENCE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // startActivity throws ActivityNotFoundException when nothing handles the action; the
            // catch drops it and the user stays on this screen.
            startActivity(intent);

        } catch (Exception ex) {}

    }

    /**
     * Pushes prefsForQuietTime to the main view and reschedules alarms from it. Callers must
     * update prefsForQuietTime first.
     */
    private void updateQuietTimeValuesInMainView(){

        try {

            // With no adapter set, both the view refresh and the alarm rescheduling are skipped.
            if (pagerAdapter != null) {

                pagerAdapter.setPrefsToUpdateQuietTime(prefsForQuietTime);
                // Tells the pager its data changed so its pages can redraw with the values just
                // handed over.
                pagerAdapter.notifyDataSetChanged();
                AlarmBusiness alarmBusiness = new AlarmBusiness();
                // The DTO is passed in instead of re-reading storage because onPreferenceChange
                // runs before the framework saves the new value, so storage still holds the old
                // one at this point.
                alarmBusiness.RescheduleAlarms(getActivity(), prefsForQuietTime);
            }

        } catch (Exception ex){}

    }

    /**
     * Mirrors the change-volume switch and shows the volume slider only while it is on. Example:
     * false removes volumePref from the spoken-messages category; a later true adds the same
     * object back.
     */
    private void adjustVolumeWhenSpeakingPreference(boolean changeVolumeWhenSpeaking){
        changeVolumeWhenSpeakingPref.setChecked(changeVolumeWhenSpeaking);
        // Assumes the category exists in the XML; a null here would throw on the add or remove
        // below.
        PreferenceCategory category = (PreferenceCategory) findPreference(SPOKEN_MESSAGES_CATEGORY);


        if (changeVolumeWhenSpeaking)
            category.addPreference(volumePref);
        else
            category.removePreference(volumePref);

    }

    /**
     * Maps a stored time-format value to its display entry. findIndexOfValue returns -1 for a
     * value not among the entry values (including null), which selects the default summary string
     * instead.
     */
    private void adjustTimeFormatSummary(String timeFormat){
        int index = messagesTimeFormatPref.findIndexOfValue(timeFormat);
        String preferenceSummary = (index >= 0 ?(String) messagesTimeFormatPref.getEntries()[index] : getResources().getString(R.string.Default_time_format_summary));
        messagesTimeFormatPref.setSummary(preferenceSummary);
    }

    /**
     * Joins the words with a space after each one, e.g. ["hi","ok"] gives "hi ok ", including the
     * trailing space. An empty list shows the Words_list_summary resource instead. words must not
     * be null.
     */
    private void adjustSummaryToListOfWords(List<String> words, EditTextPreference pref){

        String summary;

        if (words.size() > 0) {

            StringBuilder stringBuilder = new StringBuilder();
            for (String word : words) {
                stringBuilder.append(word);
                stringBuilder.append(" ");
            }

            summary = stringBuilder.toString();

        } else {

            summary = getResources().getString(R.string.Words_list_summary);

        }

        pref.setSummary(summary);

    }

    /**
     * Same lookup as the other list summaries: a stored value such as DEFAULT_LANGUAGE shows its
     * entry label if it is among the entry values; otherwise it shows Default_language_summary.
     */
    private void adjustLanguageSummary(String languageString){

        int index = eventsLanguagePref.findIndexOfValue(languageString);
        String preferenceSummary = (index >= 0 ?(String) eventsLanguagePref.getEntries()[index] : getResources().getString(R.string.Default_language_summary));
        eventsLanguagePref.setSummary(preferenceSummary);

    }

    /**
     * Opens the system screen where notification access is granted. It runs on every change of
     * either notification-service choice.
     */
    private void launchAllowNotificationSettings(){

        NotificationsServicesProxyHelper helper = new NotificationsServicesProxyHelper();
        helper.launchAllowNotificationSettings(this.getActivity());

    }

    /**
     * Sets the sender-introduction summary from the matching entry label. A value outside the list
     * falls back to Default_speak_sender_summary.
     */
    private void adjustIntroductionForSender(String speakSenderValue){

        int index = speakIntroductionForSenderPref.findIndexOfValue(speakSenderValue);
        String preferenceSummary = (index >= 0 ?(String) speakIntroductionForSenderPref.getEntries()[index] : getResources().getString(R.string.Default_speak_sender_summary));
        speakIntroductionForSenderPref.setSummary(preferenceSummary);

    }

    /**
     * Unlike the other list summaries, an unmatched value falls back to the "speak number" entry
     * text rather than a generic default summary.
     */
    private void adjustUnknownSenderTreatment(String unkownSenderTreatment){

        int index = unknownSenderTreatmentPref.findIndexOfValue(unkownSenderTreatment);
        String preferenceSummary = (index >= 0 ?(String) unknownSenderTreatmentPref.getEntries()[index] : getResources().getString(R.string.unkown_sender_messages_entries_speak_number));
        unknownSenderTreatmentPref.setSummary(preferenceSummary);

    }

    /**
     * Shows the entry label for the chosen empty-message handling, or
     * Default_speak_empty_messages_summary if the value is not in the list.
     */
    private void adjustEmptyMessagesTreatment(String emptyMessageTreatment){

        int index = speakEmptyMessagesPref.findIndexOfValue(emptyMessageTreatment);
        String preferenceSummary = (index >= 0 ?(String) speakEmptyMessagesPref.getEntries()[index] : getResources().getString(R.string.Default_speak_empty_messages_summary));
        speakEmptyMessagesPref.setSummary(preferenceSummary);

    }

    /**
     * Only sets the two switches; no other state depends on these values here.
     */
    private void adjustPrivacySettings(boolean muteIfUsingPhone, boolean muteIfPhoneInSilence){
        muteMessagesIfUsingPhonePref.setChecked(muteIfUsingPhone);
        muteMessagesIfPhoneInSilencePref.setChecked(muteIfPhoneInSilence);
    }

    private void adjustWarnWhenLeavingIncognitoPreference(boolean warnWhenLeaving){

        warnWhenLeavingIncognitoPref.setChecked(warnWhenLeaving);

    }

    /**
     * Keeps three things in step: the shared DTO, the switch, and whether start, end and announce
     * are visible. Removing the three children keeps their objects and summaries in the fields, so
     * reactivating shows them again with the last values.
     */
    private void adjustActivateQuietTimePreference(boolean activateQuietTime){

        prefsForQuietTime.setQuietTimeActive(activateQuietTime);

        activeQuietTimePref.setChecked(activateQuietTime);

        PreferenceCategory category = (PreferenceCategory) findPreference(PRIVACY_CATEGORY);

        if (activateQuietTime) {

            category.addPreference(startQuietTimePref);
            category.addPreference(endQuietTimePref);
            category.addPreference(announceQuietTimePref);

        } else {

            category.removePreference(startQuietTimePref);
            category.removePreference(endQuietTimePref);
            category.removePreference(announceQuietTimePref);

        }

    }

    /**
     * Sets only the switch. adjustAnounceQuietTime below also writes the DTO, so listeners must
     * use that one to keep prefsForQuietTime current.
     */
    private void adjustAnnounceQuietTimePreference(boolean announceQuietTime){
        announceQuietTimePref.setChecked(announceQuietTime);
    }

    private void adjustNicknamePreference(boolean useNickname){
        useNicknamePref.setChecked(useNickname);
    }

    private void adjustSpeakGroupNamePreference(boolean speakGroupName){
        speakGroupNamePref.setChecked(speakGroupName);
    }

    private void adjustSpeakAttachedContentLengthPreference(boolean speakAttachedContentLength){
        speakAttachedContentsLengthPref.setChecked(speakAttachedContentLength);
    }

    private void adjustTranslateAbbreviationsPreference(boolean translateAbbreviations){
        translateAbbreviationsPref.setChecked(translateAbbreviations);
    }

    /**
     * Keeps exactly one notification-source list visible, chosen by platform level. On API 18
     * (JELLY_BEAN_MR2) and above, the accessibility list is removed and the notification-listener
     * list stays; below that, the opposite.
     */
    private void adjustAllowNotificationsPref(){

        PreferenceCategory category = (PreferenceCategory) findPreference(ALLOW_NOTIFICATIONS_CATEGORY);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
            category.removePreference(allowNotificationsUsingAccesibilityServiceListPref);
        else
            category.removePreference(allowNotificationsUsingNotificationListenerServiceListPref);

    }

    /**
     * Writes the start time into the shared DTO and shows the raw string as the summary, e.g.
     * DEFAULT_START_QUIET_TIME_PREFERENCE "23:00" is displayed as is.
     */
    private void adjustStartQuietTime(String startQuietTime){
        prefsForQuietTime.setStartQuietTime(startQuietTime);
        startQuietTimePref.setSummary(startQuietTime);
    }

    /**
     * End-time counterpart of adjustStartQuietTime: updates the DTO and shows the string unchanged
     * as the summary.
     */
    private void adjustEndQuietTime(String endQuietTime){
        prefsForQuietTime.setEndQuietTime(endQuietTime);
        endQuietTimePref.setSummary(endQuietTime);
    }

    /**
     * Updates both the DTO and the switch; this is the variant used by the announce listener
     * before the main view is refreshed.
     */
    private void adjustAnounceQuietTime(boolean announceQuietTime){
        prefsForQuietTime.setAnnounceQuietTime(announceQuietTime);
        announceQuietTimePref.setChecked(announceQuietTime);
    }

    /**
     * Takes the value as a string because list values are strings; an unmatched value shows
     * Stop_Speaking_Shaking_Phone_Default_Summary.
     */
    private void adjustShakePhoneSensibilityToStopMessageSummary(String stopSpeakingShakingSensibility){

        int index = shakePhoneSentibilityToStopMessagePref.findIndexOfValue(stopSpeakingShakingSensibility);
        String preferenceSummary = (index >= 0 ?(String) shakePhoneSentibilityToStopMessagePref.getEntries()[index] : getResources().getString(R.string.Stop_Speaking_Shaking_Phone_Default_Summary));
        shakePhoneSentibilityToStopMessagePref.setSummary(preferenceSummary);

    }

    /**
     * Order matters: the hierarchy must be inflated before any lookups, the lookups must finish
     * before any adjust* call uses the fields, and the initial adjust* calls run before listeners
     * are attached, so setting up the screen does not trigger them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        this.eventsLanguagePref = (ListPreference) findPreference(LANGUAGE_PREFERENCE);
        this.speakIntroductionForSenderPref = (ListPreference) findPreference(INTRODUCTION_FOR_SENDER_PREFERENCE);
        this.unknownSenderTreatmentPref = (ListPreference) findPreference(UNKNOWN_SENDER_MESSAGES_PREFERENCE);
        this.speakEmptyMessagesPref = (ListPreference) findPreference(SPEAK_EMPTY_MESSAGES_PREFERENCE);
        this.muteMessagesIfUsingPhonePref = (SwitchPreference) findPreference(KEEP_PRIVACY_PREFERENCE);
        this.muteMessagesIfPhoneInSilencePref = (SwitchPreference) findPreference(KEEP_PRIVACY_SILENCE_PREFERENCE);
        this.allowNotificationsUsingAccesibilityServiceListPref = (ListPreference) findPreference(ALLOW_NOTIFICATIONS_USING_ACCESIBILITY_PREFERENCE);
        this.allowNotificationsUsingNotificationListenerServiceListPref = (ListPreference) findPreference(ALLOW_NOTIFICATIONS_USING_NOTIFICATION_LISTENER_PREFERENCE);
        this.useNicknamePref = (SwitchPreference) findPreference(USE_NICKNAME_PREFERENCE);
        this.speakGroupNamePref = (SwitchPreference) findPreference(SPEAK_GROUP_NAME_PREFERENCE);
        this.speakAttachedContentsLengthPref = (SwitchPreference) findPreference(SPEAK_ATTACHED_CONTENTS_LENGTH_PREFERENCE);
        this.translateAbbreviationsPref = (SwitchPreference) findPreference(TRANSLATE_ABBREVIATIONS_PREFERENCE);
        this.excludeWordsPref = (EditTextPreference) findPreference(NOTIFICATION_EXCLUDE_WORDS);
        this.messagesTimeFormatPref = (ListPreference) findPreference(TIME_FORMAT_PREFERENCE);
        this.warnWhenLeavingIncognitoPref = (SwitchPreference) findPreference(WARN_WHEN_LEAVING_INCOGNITO_PREFERENCE);
        this.activeQuietTimePref = (SwitchPreference) findPreference(ACTIVE_QUIET_TIME_PREFERENCE);
        this.startQuietTimePref = (TimePreference) findPreference(START_QUIET_TIME_PREFERENCE);
        this.endQuietTimePref = (TimePreference) findPreference(END_QUIET_TIME_PREFERENCE);
        this.announceQuietTimePref = (SwitchPreference) findPreference(ANNOUNCE_QUIET_TIME_PREFERENCE);
        this.shakePhoneSentibilityToStopMessagePref = (ListPreference) findPreference(SHAKE_PHONE_SENSIBILITY_TO_STOP_MESSAGE_PREFERENCE);
        this.volumePref = (SeekBarPreference) findPreference(VOLUME_PREFERENCE);
        this.changeVolumeWhenSpeakingPref = (SwitchPreference) findPreference(CHANGE_VOLUME_WHEN_SPEAKING_PREFERENCE);

        // One read of stored values feeds all initial state below.
        PreferencesDto dto = PreferencesHelper.readPreferences(this.getActivity());

        // Seeds the shared quiet-time DTO so it is complete even before any listener fires; a
        // later refresh sends all four values, not just the changed one.
        this.prefsForQuietTime.setQuietTimeActive(dto.isQuietTimeActive());
        this.prefsForQuietTime.setStartQuietTime(dto.getStartQuietTime());
        this.prefsForQuietTime.setEndQuietTime(dto.getEndQuietTime());
        this.prefsForQuietTime.setAnnounceQuietTime(dto.isAnnounceQuietTime());

        this.adjustPrivacySettings(dto.isMuteIfUsingPhone(), dto.isMuteIfPhoneInSilence());
        // Must run after the two notification list fields are looked up; the removed list's
        // listener is still attached below, but it cannot be reached while hidden.
        this.adjustAllowNotificationsPref();
        this.adjustNicknamePreference(dto.isUseNickname());
        this.adjustSpeakGroupNamePreference(dto.isSpeakGroupName());
        this.adjustSpeakAttachedContentLengthPreference(dto.isSpeakContentsLength());
        this.adjustTranslateAbbreviationsPreference(dto.isTranslateAbbreviations());
        this.adjustUnknownSenderTreatment(dto.getUnknownSenderTreatment());
        this.adjustLanguageSummary(dto.getLanguage());
        this.adjustIntroductionForSender(dto.getSenderIntroduction());
        this.adjustEmptyMessagesTreatment(dto.getEmptyMessagesTreatment());
        this.adjustSummaryToListOfWords(dto.getExcludeWordList(), this.excludeWordsPref);
        this.adjustTimeFormatSummary(dto.getTimeFormat());
        this.adjustWarnWhenLeavingIncognitoPreference(dto.isWarnLeavingIncognito());
        this.adjustAnnounceQuietTimePreference(dto.isAnnounceQuietTime());
        this.adjustStartQuietTime(dto.getStartQuietTime());
        this.adjustEndQuietTime(dto.getEndQuietTime());
        this.adjustVolumeWhenSpeakingPreference(dto.isUpdateVolume());
        this.adjustAnounceQuietTime(dto.isAnnounceQuietTime());
        // Runs after the start, end and announce summaries are set, so children hidden here keep
        // correct summaries for when they are shown again.
        this.adjustActivateQuietTimePreference(dto.isQuietTimeActive());
        // Converts the stored int to its decimal string so findIndexOfValue can match list values
        // such as "8".
        this.adjustShakePhoneSensibilityToStopMessageSummary("" + dto.getShakePhoneSensibilityToStopMessage());

        // Every listener below checks the key of the preference it was attached to, so that check
        // passes for its own preference. Returning true accepts the change, and the framework then
        // saves the new value.
        eventsLanguagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (LANGUAGE_PREFERENCE.equals(preference.getKey())) {
                    // newValue for a ListPreference is the selected entry value as a String.
                    adjustLanguageSummary((String) newValue);
                }

                return true;
            }

        });

        messagesTimeFormatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (TIME_FORMAT_PREFERENCE.equals(preference.getKey())) {
                    adjustTimeFormatSummary((String) newValue);
                }

                return true;
            }

        });

        speakIntroductionForSenderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (INTRODUCTION_FOR_SENDER_PREFERENCE.equals(preference.getKey())) {
                    adjustIntroductionForSender((String) newValue);
                }

                return true;
            }

        });

        speakEmptyMessagesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (SPEAK_EMPTY_MESSAGES_PREFERENCE.equals(preference.getKey())) {
                    adjustEmptyMessagesTreatment((String) newValue);
                }

                return true;
            }

        });

        unknownSenderTreatmentPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (UNKNOWN_SENDER_MESSAGES_PREFERENCE.equals(preference.getKey())) {
                    adjustUnknownSenderTreatment((String) newValue);
                }

                return true;
            }

        });

        muteMessagesIfUsingPhonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (KEEP_PRIVACY_PREFERENCE.equals(preference.getKey())) {

                    // For a SwitchPreference the new value arrives as a Boolean, and the cast
                    // unboxes it.
                    boolean value = (boolean) newValue;
                    muteMessagesIfUsingPhonePref.setChecked(value);

                }

                return true;
            }

        });

        muteMessagesIfPhoneInSilencePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (KEEP_PRIVACY_SILENCE_PREFERENCE.equals(preference.getKey())) {

                    boolean value = (boolean) newValue;

                    muteMessagesIfPhoneInSilencePref.setChecked(value);
                }

                return true;
            }

        });

        shakePhoneSentibilityToStopMessagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (SHAKE_PHONE_SENSIBILITY_TO_STOP_MESSAGE_PREFERENCE.equals(preference.getKey())) {

                    adjustShakePhoneSensibilityToStopMessageSummary((String) newValue);

                }

                return true;
            }

        });

        allowNotificationsUsingAccesibilityServiceListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (ALLOW_NOTIFICATIONS_USING_ACCESIBILITY_PREFERENCE.equals(preference.getKey())) {
                    // The chosen value is saved by the framework; the code here only opens the
                    // system permission screen.
                    launchAllowNotificationSettings();
                }

                return true;
            }

        });

        allowNotificationsUsingNotificationListenerServiceListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (ALLOW_NOTIFICATIONS_USING_NOTIFICATION_LISTENER_PREFERENCE.equals(preference.getKey())) {
                    launchAllowNotificationSettings();
                }

                return true;
            }

        });

        useNicknamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (USE_NICKNAME_PREFERENCE.equals(preference.getKey())) {
                    boolean value = (boolean) newValue;
                    useNicknamePref.setChecked(value);
                }

                return true;
            }

        });

        speakGroupNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (SPEAK_GROUP_NAME_PREFERENCE.equals(preference.getKey())) {

                    boolean value = (boolean) newValue;
                    speakGroupNamePref.setChecked(value);

                }

                return true;
            }

        });

        speakAttachedContentsLengthPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (SPEAK_ATTACHED_CONTENTS_LENGTH_PREFERENCE.equals(preference.getKey())) {
                    boolean value = (boolean) newValue;
                    speakAttachedContentsLengthPref.setChecked(value);
                }

                return true;
            }

        });

        translateAbbreviationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (TRANSLATE_ABBREVIATIONS_PREFERENCE.equals(preference.getKey())) {
                    boolean value = (boolean) newValue;
                    translateAbbreviationsPref.setChecked(value);
                }

                return true;
            }

        });

        excludeWordsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (NOTIFICATION_EXCLUDE_WORDS.equals(preference.getKey())) {

                    // The raw text is split by PreferencesHelper.buildListOfWords, so the summary
                    // shows the words as they will be parsed, not the raw text as typed.
                    List<String> excludeWords = PreferencesHelper.buildListOfWords((String) newValue);
                    adjustSummaryToListOfWords(excludeWords, excludeWordsPref);

                }

                return true;
            }

        });

        warnWhenLeavingIncognitoPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (WARN_WHEN_LEAVING_INCOGNITO_PREFERENCE.equals(preference.getKey())) {
                    boolean value = (boolean) newValue;
                    warnWhenLeavingIncognitoPref.setChecked(value);
                }

                return true;
            }

        });

        activeQuietTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (ACTIVE_QUIET_TIME_PREFERENCE.equals(preference.getKey())) {
                    boolean value = (boolean) newValue;
                    // Updates the DTO, the switch and child visibility first, then propagates.
                    // Reversing these two calls would send the old active flag to the adapter and
                    // alarms.
                    adjustActivateQuietTimePreference(value);
                    updateQuietTimeValuesInMainView();
                }

                return true;
            }

        });

        startQuietTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (START_QUIET_TIME_PREFERENCE.equals(preference.getKey())) {
                    // The TimePreference's new value is expected to be a String; it is stored and
                    // shown unchanged before being propagated.
                    adjustStartQuietTime((String) newValue);
                    updateQuietTimeValuesInMainView();
                }

                return true;
            }

        });

        endQuietTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (END_QUIET_TIME_PREFERENCE.equals(preference.getKey())) {

                    // Same order as the start time: DTO first, then the main view and alarm
                    // rescheduling.
                    adjustEndQuietTime((String) newValue);
                    updateQuietTimeValuesInMainView();

                }

                return true;
            }

        });

        announceQuietTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (ANNOUNCE_QUIET_TIME_PREFERENCE.equals(preference.getKey())) {
                    boolean value = (boolean) newValue;
                    // Uses the DTO-updating variant so the refresh that follows carries the new
                    // announce flag.
                    adjustAnounceQuietTime(value);
                    updateQuietTimeValuesInMainView();
                }

                return true;
            }

        });

        // A plain preference used only as a clickable entry; it has no stored value.
        Preference manageVoicesPref = findPreference(MANAGE_VOICES_PREFERENCE);

        manageVoicesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                launchActivityToManageVoices();

                // Returning false marks the click as not handled, so any default click behavior
                // the framework has for this preference still runs after the settings screen is
                // launched.
                return false;

            }

        });

        changeVolumeWhenSpeakingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (CHANGE_VOLUME_WHEN_SPEAKING_PREFERENCE.equals(preference.getKey())) {

                    boolean changeVolumeWhenSpeaking = (boolean) newValue;
                    // Toggling the switch shows or hides the volume slider right away, before the
                    // new value is saved.
                    adjustVolumeWhenSpeakingPreference(changeVolumeWhenSpeaking);
                }

                return true;
            }

        });

    }

    /**
     * Must be called for quiet-time changes to reach the pager and AlarmBusiness. It can be called
     * before or after onCreate, since the adapter is only read when a quiet-time value changes.
     */
    public void setPageAdapter(TabsPagerAdapter pagerAdapter){
        this.pagerAdapter = pagerAdapter;
    }

    /**
     * Adds nothing to the superclass pause handling; each accepted change has already been saved
     * by the preference framework.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

}
