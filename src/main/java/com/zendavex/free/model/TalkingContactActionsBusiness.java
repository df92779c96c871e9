/*
 * Handles one incoming notification from start to finish. It stores the notification as a Message
 * with a local broadcast, decides whether it should be spoken, registers the sender and group,
 * builds the text and passes it to a SpeakerManager. performIncomingNotificationProcess runs these
 * steps in a fixed order under a partial wake lock, threading one speak flag through successive
 * gates. The gates are the people-speaking setting, ringer mode, quiet schedule, emoticon-only
 * handling, phone-number senders, the per-contact selection and the excluded-word filter. Some
 * gates rewrite the notification's message or sender in place, so later steps see the rewritten
 * values. Storage and contact creation run whether or not anything is spoken.
 */
package com.zendavex.free.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendavex.free.R;
import com.zendavex.free.log.LogFile;
import com.zendavex.free.notifications.IncomingNotification;
import com.zendavex.free.preferences.PreferencesDto;
import com.zendavex.free.quiettime.QuietScheduleHelper;
import com.zendavex.free.tts.SpeakerManager;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TalkingContactActionsBusiness {

	/**
	 * Action of the local broadcast sent after each notification is stored.
	 */
	public static final String ACTION_NEW_WHATSAPP = "NEW_WHATSAPP";
	private GroupBusiness groupBusiness = new GroupBusiness();
	private ContactBusiness contactsBusiness = new ContactBusiness();
	private TalkingContactBusiness business = new TalkingContactBusiness();
	
	
	/**
	 * Returns false only when the mute-in-silence preference is on and the ringer is in vibrate or
	 * silent mode. With the preference off, the ringer is not read at all.
	 */
	private boolean notInPrivateMode(Context context, boolean muteIfPhoneInSilence){
		boolean result = true;
		if(muteIfPhoneInSilence){
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);		
			int phoneMode = audioManager.getRingerMode();
			if((phoneMode == AudioManager.RINGER_MODE_VIBRATE) || (phoneMode == AudioManager.RINGER_MODE_SILENT)){
				result = false;
			}
		}		
		return result;	
	}
	
	/**
	 * A fresh SpeakerManager is created for every message and initialised before speak is called.
	 */
	private void launchToSpeakMessage(Context context, PreferencesDto preferences, String textToSpeak){
		SpeakerManager speaker = new SpeakerManager();
		speaker.init(context);
		speaker.speak(preferences, textToSpeak);
	}
	
	/**
	 * A group is inserted only for group notifications, and a contact only for a non-empty sender.
	 * Because this runs after processUnknownSender, a phone-number sender may already have been
	 * replaced by its national format or the generic "a contact" text. Any exception is logged and
	 * swallowed, so a database failure never stops the speaking steps.
	 */
	private void processNewContactAndGroupCreation(IncomingNotification incomingNotification, Context context){
		 try{
         	if(incomingNotification.isGroupNotification()){
         	 Group group = new Group();
         	 group.setName(incomingNotification.getGroup());
         	 groupBusiness.insertIfNotExist(group, context);
         	}
          
         	LogFile.AppendToLog("Adding contact " + incomingNotification.getSender());
         	if(StringHelper.isNotEmpty(incomingNotification.getSender())){
         		Contact contact = new Contact();
             	contact.setName(incomingNotification.getSender());
             	contactsBusiness.insertIfNotExist(contact, context);
         	}         	
        } catch(Exception e){
         	LogFile.AppendToLog("Error adding contact" + e.getMessage());
        }
	}
	
	public void performIncomingNotificationProcess(Context context, IncomingNotification incomingNotification, PreferencesDto preferences){
		
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running, with the screen possibly off, while the
        // notification is stored, checked and spoken.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:performIncomingNotificationProcess");
        try{
        
        	// The lock is taken inside the try block, so the finally clause always releases it,
        	// even when a later step throws.
        	wakeLock.acquire();
        
            // Storing comes before every gate, so muted or filtered notifications still appear in
            // the message history.
            storeNotificationAndSendBroadCast(context, incomingNotification);
            
            boolean speak = notificationHasToBeSpoken(context, incomingNotification, preferences);
            
            // The emoticon-only check runs only while speaking is still on. It may blank or
            // replace the message text.
            if(speak && StringHelper.onlyEmoticons(incomingNotification.getMessage())) {
            	speak = processEmptyMessage(context, incomingNotification, preferences);
            }
            
            if(speak){
            	speak = processUnknownSender(context, incomingNotification, preferences);
            }                                
            
            // Runs regardless of speak, so unknown senders and groups are registered even for
            // silent notifications.
            processNewContactAndGroupCreation(incomingNotification, context);        
            
            if(speak){
            
            	String nickName = null;
            	String nickGroupName = null;
            
            	// Nicknames are looked up only when the preference is on; otherwise both stay null
            	// for the text builder.
            	if(preferences.isUseNickname()){
            		nickName = this.getNickNameIfAvailable(context, incomingNotification.getSender());
            		if(incomingNotification.isGroupNotification()){
            			nickGroupName = this.getNickNameIfAvailable(context, incomingNotification.getGroup());
            		}
            	}
            	
            	// In selection mode a group message is spoken only if the group is a speaking
            	// contact and its sender is either unknown or marked to speak aloud. For example,
            	// if group "Family" is selected and sender "Ann" is stored with speakAloud false,
            	// nothing is said; if Ann is not stored at all, the message is spoken. A
            	// one-to-one message needs its sender to be a speaking contact.
            	if(PreferencesDto.PEOPLE_SPEAKING_SELECTION.compareTo(preferences.getPeopleSpeaking()) == 0){
            		if(incomingNotification.isGroupNotification()){
            			speak = business.findSpeakingContactByName(incomingNotification.getGroup(), context) != null;
            			if(speak){
            				TalkingContact talkingContactSender = this.business.findByName(incomingNotification.getSender(), context);
            				speak = talkingContactSender == null || talkingContactSender.isSpeakAloud();
            			}
            		}
            		else{
            			speak = business.findSpeakingContactByName(incomingNotification.getSender(), context) != null;
            		}                		
            	}
            
            	if(speak){
            		String textToSpeak = business.getTextForNotification(context, incomingNotification, nickName, nickGroupName, preferences);
                
            		// Speaking needs a non-empty text that contains none of the excluded words.
            		if(StringHelper.isNotEmpty(textToSpeak) && this.filterNotification(textToSpeak, preferences.getExcludeWordList())){
            			this.launchToSpeakMessage(context, preferences, textToSpeak);
            		}
            	}
            }
        }
        catch(Exception e){
        }
        finally{
        	wakeLock.release();
         }        
	}
	
	/**
	 * Returns true when the text may be spoken. An empty exclusion list returns true without any
	 * matching. With ["bank"], the text "Your BANK code" matches regardless of case, so the result
	 * is false.
	 */
	public boolean filterNotification(String textToSpeak, List<String> excludeWordList){
		boolean result = true;
		if(excludeWordList.size() > 0){
			result = !containsOneWord(textToSpeak, excludeWordList);
		}
		return result;
	}
	
	/**
	 * The Message is stamped with the current time in the default zone, not the notification time.
	 * An exception skips the insert or the broadcast silently, and the caller carries on.
	 */
	private void storeNotificationAndSendBroadCast(Context context, IncomingNotification incomingNotification){
		try{
			Message message = new Message();
			message.setDate(DateTime.now(TimeZone.getDefault()));
			message.setMessage(incomingNotification.getMessage());
			message.setSender(incomingNotification.getSender());
			message.setGroup(incomingNotification.getGroup());
			message.setIsGroup(incomingNotification.isGroupNotification());
			
			MessagesBusiness messagesBusiness = new MessagesBusiness();
			messagesBusiness.insert(message);			
			
			Intent intent = new Intent(ACTION_NEW_WHATSAPP);        	
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch(Exception e){
		}
	}
	
	
	
	/**
	 * Each word is quoted so that regex metacharacters match literally. The match is
	 * case-insensitive, including non-ASCII letters, and finds substrings, so "cat" matches
	 * "category". The loop stops at the first match. An exception returns whatever was found so
	 * far.
	 */
	private boolean containsOneWord(String description, List<String> excludeWordList){
		boolean result= false;
		try{			
			int index = 0;
			while(index < excludeWordList.size() && !result){
				Pattern p = Pattern.compile(Pattern.quote(excludeWordList.get(index)), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				Matcher m = p.matcher(description);			
				result = m.find();
				index++;
			}
		}catch(Exception e){
		}
			
		return result;
	}
		
	/**
	 * Returns null when no stored contact has this name or its nickname is empty, leaving the text
	 * builder to use the plain name.
	 */
	private String getNickNameIfAvailable(Context context, String contactName){
		String result = null;
		TalkingContact talkingContact = business.findByName(contactName, context);
		if(talkingContact != null && StringHelper.isNotEmpty(talkingContact.getNickName())){
			result = talkingContact.getNickName();
		}
		return result;
	}
	
	/**
	 * The last-spoken mark is written before any check, so it is updated even for notifications
	 * that end up muted. The checks then run in order, each only if the previous one passed: the
	 * "nobody" setting, then ringer mode, then the quiet schedule.
	 */
	private boolean notificationHasToBeSpoken(Context context, IncomingNotification incomingNotification, PreferencesDto preferences){
		boolean result = true;
		LastSpokenNotificationMarkHelper lastNotificationHelper = new LastSpokenNotificationMarkHelper();
		lastNotificationHelper.writeLastSpokenNotification(context, incomingNotification.getSender(), incomingNotification.getMessage(), incomingNotification.getNotificationTime());
		
		if(PreferencesDto.PEOPLE_SPEAKING_NOBODY.compareTo(preferences.getPeopleSpeaking()) == 0){
			result = false;
		}
		if(result){
			result = notInPrivateMode(context, preferences.isMuteIfPhoneInSilence());
		}
		if(result){
			QuietScheduleHelper helper = new QuietScheduleHelper();
			if(helper.inQuietSchedule(preferences)){
				result = false;
			}
		}
		return result;
	}

	/**
	 * DO_NOT_SAY returns false. SPEAK_SENDER blanks the message so only the sender is said.
	 * TRY_TO_SPEAK leaves the message unchanged. ASSUME_EMOTICONS replaces it with the
	 * Say_emoticons string. Any other value keeps speaking with the message unchanged.
	 */
	private boolean processEmptyMessage(Context context, IncomingNotification incomingNotification, PreferencesDto preferences){
		boolean result = true;
		String emptyMessagesTreatment = preferences.getEmptyMessagesTreatment();
		if("DO_NOT_SAY".compareTo(emptyMessagesTreatment) == 0){
			result = false;
		}
		if(result){
			if("SPEAK_SENDER".compareTo(emptyMessagesTreatment) == 0){
				incomingNotification.setMessage("");
			}
			else if("TRY_TO_SPEAK".compareTo(emptyMessagesTreatment) == 0){
				//do nothing
			}
			else if("ASSUME_EMOTICONS".compareTo(emptyMessagesTreatment) == 0){
				Resources res = context.getResources();
				incomingNotification.setMessage(res.getString(R.string.Say_emoticons));
			}
		}
		return result;		
	}
	
	/**
	 * A sender counts as unknown only when it parses as a valid phone number in the network
	 * country; named senders pass straight through. DO_NOT_SPEAK returns false. SPEAK_NUMBER swaps
	 * in the national format. SPEAK_A_CONTACT swaps in a generic resource string. Exceptions leave
	 * the result true, so the message is still spoken.
	 */
	private boolean processUnknownSender(Context context, IncomingNotification incomingNotification, PreferencesDto preferences){
		boolean result = true;
		try{
			String unknownSenderTreatment = preferences.getUnknownSenderTreatment();
			// A new helper is built per notification, so the network country is read again each
			// time.
			PhoneNumberHelper helper = new PhoneNumberHelper(context);		
			if(helper.isValidNumber(incomingNotification.getSender())){
				if("DO_NOT_SPEAK".compareTo(unknownSenderTreatment) == 0){
					result = false;
				}
				if(result){
					if("SPEAK_NUMBER".compareTo(unknownSenderTreatment) == 0){
						String senderToSpeak = helper.convertToNationalFormat(incomingNotification.getSender());
						incomingNotification.setSender(senderToSpeak);
					}
					else if("SPEAK_A_CONTACT".compareTo(unknownSenderTreatment) == 0){
						incomingNotification.setSender(context.getResources().getString(R.string.unkown_sender_messages_a_contact));
					}
				}
			}
		}catch(Exception e){}
		
		return result;		
	}	
}
