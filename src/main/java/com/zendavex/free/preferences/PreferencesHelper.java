/*
 * Builds a PreferencesDto from two stores: most settings come from the default shared preferences
 * under fixed keys with hard-coded fallbacks, while the people-speaking choice lives in a separate
 * private preferences file that writePeopleSpeaking updates. Every exception from reading or
 * writing that separate file is swallowed.
 */
package com.zendavex.free.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendavex.free.model.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class PreferencesHelper {
	
	private static final String PREFS_NAME = "TalkingMessengerPrefs";
	
	/**
	 * Both the read and the write use this exact key string, so editing it would leave previously
	 * saved values unread.
	 */
	private static final String PEOPLE_SPEAKING = "'people_speaking";

	public static PreferencesDto readPreferences(Context context) {
		PreferencesDto preferences = new PreferencesDto();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
        preferences.setLanguage(prefs.getString("language", "DEFAULT"));
        preferences.setSenderIntroduction(prefs.getString("speak_sender_intro", PreferencesDto.SENDER_INTRODUCTION_NAME));        
        preferences.setEmptyMessagesTreatment(prefs.getString("speak_empty_messages", PreferencesDto.EMPTY_MESSAGES_ASSUME_EMOTICONS));
        preferences.setUnknownSenderTreatment(prefs.getString("unkown_sender_messages", PreferencesDto.UNKNOWN_SENDER_SPEAK_A_CONTACT));
        preferences.setExcludeWordList(buildListOfWords(prefs.getString("exclude_words_list", "")));
        preferences.setTimeFormat(prefs.getString("time_format", "FULL24H"));  
        
        preferences.setVolume(prefs.getInt("volume", 70));
        int speechRate = prefs.getInt("speech_rate" , 0);
        // Zero maps to 1.0; otherwise the stored value is a percentage offset, e.g. 50 gives 1.5
        // and -25 gives 0.75.
        preferences.setSpeedRate(speechRate != 0 ? 1.0f  + (speechRate  / 100.0f) : 1.0f);
        preferences.setMuteIfUsingPhone(prefs.getBoolean("keep_privacy" , true));
        preferences.setMuteIfPhoneInSilence(prefs.getBoolean("keep_privacy_silence", true));

        preferences.setUseNickname(prefs.getBoolean("use_nickame", true));
        preferences.setSpeakGroupName(prefs.getBoolean("speak_group_name", false));
        preferences.setSpeakContentsLength(prefs.getBoolean("speak_attached_contents_length", true));
        preferences.setTranslateAbbreviations(prefs.getBoolean("translate_abbreviations", true));
        preferences.setWarnLeavingIncognito(prefs.getBoolean("warn_leaving_incognito", true));
        preferences.setQuietTimeActive(prefs.getBoolean("quiet_time1_active", true));
        preferences.setUpdateVolume(prefs.getBoolean("change_volume_speaking", true));
        preferences.setStartQuietTime(prefs.getString("start_quiet_time1", "23:00"));
        preferences.setEndQuietTime(prefs.getString("end_quiet_time1", "08:00"));
        preferences.setAnnounceQuietTime(prefs.getBoolean("announce_quiet_time", true));
        // The setting is stored as a string, so a value that is not an integer throws
        // NumberFormatException out of readPreferences.
        preferences.setShakePhoneSensibilityToStopMessage(Integer.parseInt(prefs.getString("shake_phone_sensibility_to_stop_message", "8")));
                
        // Runs last and only changes peopleSpeaking, which keeps its ALL initializer if the
        // separate file cannot be read.
        readSharedPreferences(context, preferences);
			
		return preferences;
	}
	
	private static void readSharedPreferences(Context context, PreferencesDto preferences) {
		
		try {  
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			preferences.setPeopleSpeaking(sp.getString(PEOPLE_SPEAKING, PreferencesDto.PEOPLE_SPEAKING_ALL));
		} catch (Exception e) {
			//ignore
		}
	}
	
	public static void writePeopleSpeaking(Context context, String peopleSpeaking) {
		
		try {  
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			
			ed.putString(PEOPLE_SPEAKING, peopleSpeaking);
			
			// commit writes synchronously on the calling thread.
			ed.commit();
		} catch (Exception e) {
			//ignore
		}
		
	}

	/**
	 * Splits on single spaces only, so "lol  brb" gives lol, an empty piece and brb, and only
	 * pieces passing StringHelper.isNotEmpty are kept, trimmed. Both returns give a new list,
	 * never null.
	 */
	public static List<String> buildListOfWords(String excludeWordsText) {
		List<String> excludeWords = new ArrayList<String>();
		
		if (!StringHelper.isNotEmpty(excludeWordsText)) {
			return excludeWords;
		}
		
		String[] splited = excludeWordsText.split(" ");

		for (String string : splited) {
			if (StringHelper.isNotEmpty(string)) {
				excludeWords.add(string.trim());
			}
		}
		
		return excludeWords;
	}
}
