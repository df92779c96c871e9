/*
 * Plain holder for the app's stored settings, filled field by field by readPreferences and then
 * read back through its getters. The string constants are the stored option values for the
 * multiple-choice settings, and readPreferences uses several of them as defaults.
 */
package com.zendavex.free.preferences;

import java.util.List;

public class PreferencesDto {

	/**
	 * Stored option values for the peopleSpeaking setting; these exact strings are what gets
	 * saved, so renaming one leaves saved choices unmatched.
	 */
	public static final String PEOPLE_SPEAKING_ALL = "ALL";

	public static final String PEOPLE_SPEAKING_SELECTION = "SELECTION";

	public static final String PEOPLE_SPEAKING_NOBODY = "NOBODY";
	
	/**
	 * Option values for the senderIntroduction setting; NAME is the default when nothing is
	 * stored.
	 */
	public static final String SENDER_INTRODUCTION_NAME = "NAME";
	
	public static final String SENDER_INTRODUCTION_CONTACT_SAYS = "CONTACT_SAYS";
	
	public static final String SENDER_INTRODUCTION_MESSAGE_FROM_CONTACT = "MESSAGE_FROM_CONTACT";

	/**
	 * Option values for the emptyMessagesTreatment setting; ASSUME_EMOTICONS is the default when
	 * nothing is stored.
	 */
	public static final String EMPTY_MESSAGES_DO_NOT_SAY = "DO_NOT_SAY";
	
	public static final String EMPTY_MESSAGES_ASSUME_EMOTICONS = "ASSUME_EMOTICONS";
	
	public static final String EMPTY_MESSAGES_SPEAK_SENDER = "SPEAK_SENDER";
	
	public static final String EMPTY_MESSAGES_TRY_TO_SPEAK = "TRY_TO_SPEAK";
	
	/**
	 * Option values for the unknownSenderTreatment setting; SPEAK_A_CONTACT is the default when
	 * nothing is stored.
	 */
	public static final String UNKNOWN_SENDER_DO_NOT_SPEAK = "DO_NOT_SPEAK";
	
	public static final String UNKNOWN_SENDER_SPEAK_A_CONTACT = "SPEAK_A_CONTACT";
	
	public static final String UNKNOWN_SENDER_SPEAK_NUMBER = "SPEAK_NUMBER";

    ///////////// Engine Settings ////////////////////////////
	
    private String language;
    
    /**
     * readPreferences assigns every field, so initializers like this one only show through when a
     * DTO is built elsewhere, or here when reading the separate preferences file fails and this
     * ALL value is kept.
     */
    private String peopleSpeaking = PEOPLE_SPEAKING_ALL;
    
    private String senderIntroduction;
    
    private boolean useNickname = true;
    
    private String emptyMessagesTreatment;
    
    private String unknownSenderTreatment;
    
	private boolean speakGroupName = false;
	
	private boolean translateAbbreviations = true;
	
	private boolean speakContentsLength = true;
	
	/**
	 * Holds the list reference as given, with no copy in either direction; readPreferences always
	 * supplies a non-null list, possibly empty.
	 */
	private List<String> excludeWordList;
	
	/**
	 * One of the stored format keys, FULL24H when none is saved.
	 */
	private String timeFormat;
	
	/**
	 * Defaults to 70 when read from preferences; no range is enforced here.
	 */
	private int volume;
	
	/**
	 * Rate multiplier where 1.0 is the unchanged rate; e.g. a stored speech_rate of 50 becomes
	 * 1.5.
	 */
	private float speedRate;
	
	private boolean muteIfUsingPhone;
	
	private boolean muteIfPhoneInSilence;
	
	private boolean warnLeavingIncognito = true;
	
	/**
	 * Starts false here, but readPreferences defaults it to true when nothing is stored.
	 */
	private boolean quietTimeActive = false;
	
	/**
	 * Kept as an "HH:mm" string, defaulting to 23:00 with the end at 08:00, so the default window
	 * spans midnight.
	 */
	private String startQuietTime;
	
	private String endQuietTime;
	
	private boolean announceQuietTime;
	
	/**
	 * Parsed from a stored string, defaulting to 8.
	 */
	private int shakePhoneSensibilityToStopMessage;
	
	private boolean updateVolume;

	//GETTERS AND SETTERS//////////////////////
	
	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public float getSpeedRate() {
		return speedRate;
	}

	public void setSpeedRate(float speedRate) {
		this.speedRate = speedRate;
	}


	public boolean isMuteIfUsingPhone() {
		return muteIfUsingPhone;
	}

	public void setMuteIfUsingPhone(boolean muteIfUsingPhone) {
		this.muteIfUsingPhone = muteIfUsingPhone;
	}

	public boolean isMuteIfPhoneInSilence() {
		return muteIfPhoneInSilence;
	}

	public void setMuteIfPhoneInSilence(boolean muteIfPhoneInSilence) {
		this.muteIfPhoneInSilence = muteIfPhoneInSilence;
	}

	public String getPeopleSpeaking() {
		return peopleSpeaking;
	}

	public void setPeopleSpeaking(String peopleSpeaking) {
		this.peopleSpeaking = peopleSpeaking;
	}

	public String getSenderIntroduction() {
		return senderIntroduction;
	}

	public void setSenderIntroduction(String senderIntroduction) {
		this.senderIntroduction = senderIntroduction;
	}

	public boolean isUseNickname() {
		return useNickname;
	}

	public void setUseNickname(boolean useNickname) {
		this.useNickname = useNickname;
	}

	public String getEmptyMessagesTreatment() {
		return emptyMessagesTreatment;
	}

	public void setEmptyMessagesTreatment(String emptyMessagesTreatment) {
		this.emptyMessagesTreatment = emptyMessagesTreatment;
	}

	public boolean isSpeakGroupName() {
		return speakGroupName;
	}

	public void setSpeakGroupName(boolean speakGroupName) {
		this.speakGroupName = speakGroupName;
	}


	public boolean isTranslateAbbreviations() {
		return translateAbbreviations;
	}

	public void setTranslateAbbreviations(boolean translateAbbreviations) {
		this.translateAbbreviations = translateAbbreviations;
	}

	public boolean isSpeakContentsLength() {
		return speakContentsLength;
	}

	public void setSpeakContentsLength(boolean speakContetsLength) {
		this.speakContentsLength = speakContetsLength;
	}

	public String getUnknownSenderTreatment() {
		return unknownSenderTreatment;
	}

	public void setUnknownSenderTreatment(String unknownSenderTreatment) {
		this.unknownSenderTreatment = unknownSenderTreatment;
	}


	public List<String> getExcludeWordList() {
		return excludeWordList;
	}

	public void setExcludeWordList(List<String> excludeWordList) {
		this.excludeWordList = excludeWordList;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public boolean isWarnLeavingIncognito() {
		return warnLeavingIncognito;
	}

	public void setWarnLeavingIncognito(boolean warnLeavingIncognito) {
		this.warnLeavingIncognito = warnLeavingIncognito;
	}

	public boolean isQuietTimeActive() {
		return quietTimeActive;
	}

	public void setQuietTimeActive(boolean quietTimeActive) {
		this.quietTimeActive = quietTimeActive;
	}

	public String getStartQuietTime() {
		return startQuietTime;
	}

	public void setStartQuietTime(String startQuietTime) {
		this.startQuietTime = startQuietTime;
	}

	public String getEndQuietTime() {
		return endQuietTime;
	}

	public void setEndQuietTime(String endQuietTime) {
		this.endQuietTime = endQuietTime;
	}

	public boolean isAnnounceQuietTime() {
		return announceQuietTime;
	}

	public void setAnnounceQuietTime(boolean announceQuietTime) {
		this.announceQuietTime = announceQuietTime;
	}

	public int getShakePhoneSensibilityToStopMessage() {
		return shakePhoneSensibilityToStopMessage;
	}

	public void setShakePhoneSensibilityToStopMessage(int shakePhoneSensibilityToStopMessage) {
		this.shakePhoneSensibilityToStopMessage = shakePhoneSensibilityToStopMessage;
	}

	
	public boolean isUpdateVolume() {
		return updateVolume;
	}

	public void setUpdateVolume(boolean updateVolume) {
		this.updateVolume = updateVolume;
	}
	

}
