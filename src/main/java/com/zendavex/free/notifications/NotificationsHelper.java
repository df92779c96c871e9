/*
 * Turns a notification posted by one accepted sender package into IncomingNotification entries to
 * be spoken, each with a sender, an optional group, a message and a time. The public
 * buildNotificationsToSpeak methods check the package and call extractNotificationInfo. That
 * method fills a ParsedNotification with a title and text lines, either by reading the RemoteViews
 * action list through reflection and Parcel decoding or from the notification extras. The lines
 * are split by one of two parsers, chosen by the list type the reflection found.
 * filterNotificationsToSpeak then compares them with the stored last-spoken mark, so only lines
 * after it are returned.
 */
package com.zendavex.free.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.zendavex.free.R;
import com.zendavex.free.model.LastSpokenNotificationMark;
import com.zendavex.free.model.LastSpokenNotificationMarkHelper;
import com.zendavex.free.model.SenderPackagesHelper;
import com.zendavex.free.model.StringHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationsHelper {
	
	/**
	 * PreprocessNotification accepts the message keyword only if it starts before this character
	 * index in the second line: a match at index 12 passes, one at index 60 fails.
	 */
	private static final int FIRST_INDEX_OF_MESSAGE = 50;
	
	private static final int ID_TITLE = android.R.id.title;
	/**
	 * Passed as linesResID; parseNotificationActions adds every setText value whose view id is
	 * greater than or equal to this number as a body line.
	 */
	private static final int ID_FIRST_LINE = 16909019;
	
	/**
	 * Compared with the title and with the first line; when the title equals it, the title is
	 * never used as a group name.
	 */
	private static String WHATSAPP_TITLE = "WhatsApp";
	
	private static String EXTRA_TEXT = Notification.EXTRA_TEXT;
	private static String EXTRA_KEY_TITLE = Notification.EXTRA_TITLE;
	private static String EXTRA_KEY_LINES = Notification.EXTRA_TEXT_LINES;
	
	/**
	 * A part before the first colon longer than this is treated as message text rather than as a
	 * sender name.
	 */
	private static final int MAX_USERNAME_LENGTH = 35;
	
	/**
	 * Builds one IncomingNotification per parsed line and appends only the lines not yet spoken to
	 * incomingNotifications; nothing is added when no line was found.
	 */
	private void extractNotificationInfo(Context context, List<IncomingNotification> incomingNotifications, Notification notification, String packageName) {
		ParsedNotification pn = new ParsedNotification();
		parseNotification(pn, notification, ID_FIRST_LINE, context, packageName);
		int parsed_notification_lines = pn.getLines().size();
		
		if(parsed_notification_lines > 0){
			
			List<IncomingNotification> parsedNotifications = new ArrayList<IncomingNotification>(parsed_notification_lines);
			
			// The type-2 flag is set only when extractActionsFrom had to copy a
			// CopyOnWriteArrayList; the extras path leaves it false.
			if(!pn.isNotificationOfType2())
				ParseNotificationListFromNotification(pn, parsedNotifications);
			else
				ParseNotificationListFromNotificationWithType2(context, pn, parsedNotifications);
			
			if(parsedNotifications.size() > 0)
				filterNotificationsToSpeak(context, parsedNotifications, incomingNotifications, notification.when);
			
		}
	}

	/**
	 * Every line is split using the same shared title, and list order follows line order, which
	 * the last-spoken search depends on.
	 */
	private void ParseNotificationListFromNotification(ParsedNotification pn,
			List<IncomingNotification> parsedNotifications) {
		int pn_lines = pn.getLines().size();
		for (int i = 0; i < pn_lines; i++) {
			IncomingNotification incomingNotification = new IncomingNotification();
			
			extractGroupSenderAndMessage(pn.getLines().get(i), pn.getTitle(), incomingNotification);
			
			parsedNotifications.add(incomingNotification);
		}
	}

	/**
	 * @return true if it is the same notification. Otherwise, returns false
	 * @param lastSpokenNotificationMark
	 * @param notificationInfo
	 */
	private boolean equals(LastSpokenNotificationMark lastSpokenNotificationMark, IncomingNotification notificationInfo) {
		
		// The sender is checked only when the messages match; group and time are ignored.
		boolean result = StringHelper.areEquals(notificationInfo.getMessage(), lastSpokenNotificationMark.getMessage());
		
		if(result)
			result = StringHelper.areEquals(notificationInfo.getSender(), lastSpokenNotificationMark.getSender());
		
		return result;
		
	}

	/**
	 * Searches for which index corresponds to the spoken notification.<br>
	 * The search is performed from the end of the list to the beginning.<br> 
	 * @param lastSpokenNotificationMark
	 * @param parsedNotifications
	 * @return index - >= 0 if it is found <br> -1 if it is not found.
	 */
	private int findInParsedNotifications(LastSpokenNotificationMark lastSpokenNotificationMark, List<IncomingNotification> parsedNotifications) {
		
		boolean finish = false;
		int spokenNotificationIndex = -1;
		
		// When the same sender and message appear twice, the later index wins, so lines between
		// the two copies count as already spoken.
		for (int index = parsedNotifications.size()-1; index >= 0 && finish == false; index--) {
			IncomingNotification notificationInfo = parsedNotifications.get(index);
			
			boolean found = equals(lastSpokenNotificationMark, notificationInfo);
			
			if(found){
				finish = true;
				spokenNotificationIndex = index;
			}
			
		}
		
		return spokenNotificationIndex;
	}

	/**
	 * Needs a non-empty parsedNotifications, because the last index is read without a size check;
	 * the caller guarantees this.
	 */
	private void filterNotificationsToSpeak(Context context, List<IncomingNotification> parsedNotifications, List<IncomingNotification> notificationsToSpeak, long when) {
		
		LastSpokenNotificationMarkHelper lastSpokenNotificationHelper = new LastSpokenNotificationMarkHelper();
		LastSpokenNotificationMark lastSpokenNotificationMark = lastSpokenNotificationHelper.getLastSpokenNotification(context);
		
		int parsedNotifications_size = parsedNotifications.size();
		int lastParsedNotificationIndex = parsedNotifications_size-1;
		
		// Without a stored mark, only the newest line is spoken.
		if(lastSpokenNotificationMark.hasMessageAndSender()){
			
			// A mark newer than this notification's when means the notification predates what was
			// last spoken, so nothing is added.
			if(lastSpokenNotificationMark.getNotificationTime() > when)
				return;
			
			int spokenNotificationIndex = findInParsedNotifications(lastSpokenNotificationMark, parsedNotifications);
			
			if(spokenNotificationIndex == lastParsedNotificationIndex) 
				return;
			
			if(spokenNotificationIndex != -1){
				for(int i = spokenNotificationIndex+1; i < parsedNotifications.size(); i++){
					IncomingNotification notification = parsedNotifications.get(i);
					notification.setNotificationTime(when);
					notificationsToSpeak.add(notification);
				}
			}
			else{
				// If the mark is not among the lines, only the newest line is spoken, not the
				// whole list.
				IncomingNotification notification = parsedNotifications.get(lastParsedNotificationIndex);
				notification.setNotificationTime(when);
				notificationsToSpeak.add(notification);
			}
			
		}
		else{
			IncomingNotification notification = parsedNotifications.get(lastParsedNotificationIndex);
			notification.setNotificationTime(when);
			notificationsToSpeak.add(notification);
		}
		
		
		
	}

    /**
     * For example, "Meet at 10:30" under a contact title splits into "Meet at 10" and "30"; the
     * second part starts with a digit, so the whole line stays one message from the title's
     * contact.
     */
    private boolean calculateIsSingleContactWithColon(String[] splitMessage, String title) {
		boolean result = false;
		
		if(WHATSAPP_TITLE.compareTo(title) != 0 && splitMessage.length >= 2){
			result = splitMessage[0].length() > MAX_USERNAME_LENGTH || 
					 StringHelper.isNotEmpty(splitMessage[1]) && (splitMessage[1].charAt(0) == '/' || Character.isDigit(splitMessage[1].charAt(0)));
		}
		
		return result;
	}

	/**
	 * The title carries "group: sender" or just a sender, and the whole trimmed line is the
	 * message. "Work: Boss" gives group "Work" and sender "Boss"; "Work:" splits to one part
	 * because String.split drops trailing empties, so the sender becomes "Work". Parts after a
	 * second colon are ignored. A null line or title clears sender and message but leaves the
	 * group as it was.
	 */
	public void extractGroupSenderAndMessage(String line, String title, IncomingNotification incomingNotification) {

        if (line != null && title != null) {
            String[] splitTitle = title.split(":");

            if (splitTitle.length > 1) {
                String groupName = splitTitle[0];

                if (StringHelper.isNotEmpty(groupName)) {
                    groupName = groupName.trim();
                    incomingNotification.setGroup(groupName);
                }

                String senderName = splitTitle[1];

                if (StringHelper.isNotEmpty(senderName)) {
                    senderName = senderName.trim();
                    incomingNotification.setSender(senderName);
                }
            } else {
                String senderName = splitTitle[0];

                incomingNotification.setGroup(null);

                if (StringHelper.isNotEmpty(senderName)) {
                    senderName = senderName.trim();
                    incomingNotification.setSender(senderName);
                }
            }

            line = line.trim();
            incomingNotification.setMessage(line);
        } else {
            incomingNotification.setSender(null);
            incomingNotification.setMessage(null);
        }
    }
	
	/**
	 * Here the line itself carries "sender@group: message". "Boss@Work: hi" gives sender "Boss",
	 * group "Work" and message "hi". A line without a colon keeps the title as the sender and the
	 * trimmed text as the message.
	 */
	public void extractGroupSenderAndMessageFromLine(String line, String title, IncomingNotification notificationInfo) {
		if(line != null && title != null){
			
			boolean isAVideoOrVoiceMessage =  isAVideoOrVoiceMessage(line);
			
			String[] splitMessage = line.split(":");
			
			String sender = splitMessage[0];
			
			boolean isSingleContactWithColon = calculateIsSingleContactWithColon(splitMessage, title);
			
			// The title stays the sender in three cases: there is no colon; a duration such as
			// "(0:12)" split the line into exactly two parts; or the single-contact test holds.
			if(splitMessage.length == 1 || (isAVideoOrVoiceMessage && splitMessage.length == 2) || isSingleContactWithColon){

				notificationInfo.setSender(title.trim());
				
				notificationInfo.setGroup(null);
				
				if(isAVideoOrVoiceMessage){
					notificationInfo.setMessage(line);
				}
				else{
					if(isSingleContactWithColon)
						notificationInfo.setMessage(line.trim());
					else
						notificationInfo.setMessage(sender.trim());
				}
				
			}
			else{
				
				String concatMessage = StringHelper.concatenateArray(splitMessage, 1, ":");
				notificationInfo.setMessage(concatMessage.trim());
				
				// Text before the first '@' is the sender. Without an '@', the title becomes the
				// group unless it equals the fixed title, in which case the group is left
				// unchanged.
				String[] splitSender = sender.split("@");
				
				notificationInfo.setSender(splitSender[0].trim());
				
				if(splitSender.length == 1){
					if(WHATSAPP_TITLE.compareTo(title) != 0)
						notificationInfo.setGroup(title.trim());
				}
				else{
					String concatGroup = StringHelper.concatenateArray(splitSender, 1, "@");
					notificationInfo.setGroup(concatGroup.trim());
				}				
			}
			
		}
		else{
			notificationInfo.setSender(null);
			notificationInfo.setMessage(null);
		}
		
	}
	
	/**
	 * Finds a parenthesised minutes:seconds duration anywhere in the text, such as "(1:05)" or "(
	 * 12: 3 )". Each number is one or two digits, and a two-digit number must start with 0 to 5.
	 */
	private boolean isAVideoOrVoiceMessage(String message){
		boolean result = false;
		
		try {
			String patternStr = "[(]\\s*[0-5]?[0-9]:\\s*[0-5]?[0-9]\\s*[)]";
			Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(message);
			result = matcher.find();
		} catch (Exception e) { }
		
		return result;
	}

	/**
	 * Reads extras when the package equals the second package constant or bigContentView is null.
	 * Otherwise it reads the private mActions list of the RemoteViews. A missing field makes
	 * getDeclaredField throw; the exception is caught here and leaves parsedNotification empty.
	 */
	@SuppressWarnings("rawtypes")
	private void parseNotification(ParsedNotification parsedNotification, Notification notification, int linesResID,
			Context context, String packageName) {
		
		try {
			
			if(!StringHelper.areEquals(packageName, SenderPackagesHelper.MESSENGER_FACEBOOK_LITE2)){
				
				RemoteViews views = notification.bigContentView;
				if(views == null){
					
					tryToBuildUsingExtras(parsedNotification, notification, linesResID, context);
					
					return;
				}
				Class secretClass = views.getClass();

				if(secretClass == null)
					return;

				Field outerField = null;

				// getDeclaredField sees only fields declared by that exact class, so the class
				// searched depends on the SDK level.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					Class clazz_view = secretClass.getSuperclass();
					outerField = clazz_view.getDeclaredField("mActions");
				}
				else{
					outerField = secretClass.getDeclaredField("mActions");
				}

				if(outerField == null)
					return;

				// Needed before reading a non-public field; without it, Field.get throws
				// IllegalAccessException.
				outerField.setAccessible(true);

				ArrayList<Parcelable> actions = extractActionsFrom(outerField, views, parsedNotification);

				if(actions == null)
					return;

				if(actions.size() > 0)
					parseNotificationActions(parsedNotification, linesResID, actions);
				
			}
			else{
				tryToBuildUsingExtras(parsedNotification, notification, linesResID, context);
			}
			
		} catch (Exception e) { }
		
	}

	/**
	 * Without a title, nothing is added. Lines come from EXTRA_TEXT_LINES when present, otherwise
	 * from the single EXTRA_TEXT, and each must pass acceptedValues.
	 */
	private void tryToBuildUsingExtras(ParsedNotification parsedNotification, Notification notification, int linesResID, Context context) {
		
		Bundle extras = notification.extras;
		Set<String> keys = extras.keySet();

		if(keys.contains(EXTRA_KEY_TITLE)){
			parsedNotification.setTitle(extras.get(EXTRA_KEY_TITLE).toString());
			
			if(keys.contains(EXTRA_KEY_LINES)){
				CharSequence[] list = (CharSequence[])extras.get(EXTRA_KEY_LINES);
				int list_size = list.length;
				for(int ix = 0; ix < list_size; ix++){
					CharSequence line = list[ix];
					String value = line.toString();
					if(acceptedValues(parsedNotification.getTitle(), value, context)){
						parsedNotification.addLine(value);
					}
				}
			}
			else if(keys.contains(EXTRA_TEXT)){
				String value = extras.get(EXTRA_TEXT).toString();
				if(acceptedValues(parsedNotification.getTitle(), value, context)){
					parsedNotification.addLine(value);
				}
			}
		}
		
	}

	/**
	 * Rejects an empty title or line, and any title that contains the Fake_Title resource text,
	 * ignoring case. Pattern.quote makes regex characters in that text match literally.
	 */
	private boolean acceptedValues(String title, String line, Context context) {
		
		boolean result =  StringHelper.isNotEmpty(title) && StringHelper.isNotEmpty(line);
		
		if(result){
			Resources resources = context.getResources();
			String fakeTitle = resources.getString(R.string.Fake_Title);
			Pattern pattern = Pattern.compile(Pattern.quote(fakeTitle), Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(title);
			result = !matcher.find();
		}

		return result;
	}

	/**
	 * The runtime type of the field picks the branch. An ArrayList is returned as-is with the flag
	 * false, and a null field value also passes the cast and comes back null. Any other type makes
	 * the cast throw, and the elements are then read as a CopyOnWriteArrayList, copied into a new
	 * ArrayList and flagged as type 2. If both branches fail, an empty list is returned.
	 */
	@SuppressWarnings(value = { "unchecked" })
	private ArrayList<Parcelable> extractActionsFrom(Field outerField, RemoteViews views, ParsedNotification parsedNotification){
	
		ArrayList<Parcelable> result = new ArrayList<Parcelable>();

		try {

			ArrayList<Parcelable> mActions = (ArrayList<Parcelable>) outerField.get(views);
			try{
				parsedNotification.setIsNotificationOfType2(false);
				result = mActions;
			} catch (Exception e2) { }
			
		} catch (Exception e1) {

            try {

                CopyOnWriteArrayList<Parcelable> mActions = (CopyOnWriteArrayList<Parcelable>) outerField.get(views);
                for(int ix = 0; ix < mActions.size(); ix++){
                    result.add(mActions.get(ix));
                }
                parsedNotification.setIsNotificationOfType2(true);

            } catch (Exception e2) { }

        }

		return result;
	}

	/**
	 * Each action is written to a Parcel and read back from position 0. Actions whose first int is
	 * not 2 are skipped. Then come a view id and a method name; for "setText", one int is skipped
	 * and a CharSequence is read. A value for the title id sets the title, and a value whose id is
	 * at least linesResID becomes a line, in action order.
	 */
	private void parseNotificationActions(ParsedNotification parsedNotification, int linesResID, ArrayList<Parcelable> actions) {
		for (Parcelable p : actions) {
			Parcel parcel = Parcel.obtain();
			try {
				p.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				int tag = parcel.readInt();
				if (tag != 2)
					continue;

				int id = parcel.readInt();

				String methodName = parcel.readString();
				if (methodName == null) {
					continue;
				}
				else if (methodName.equals("setText")) {
					parcel.readInt();
					CharSequence cs = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
					if(cs  != null){
						String value = cs.toString();
						
						if(id == ID_TITLE){
							parsedNotification.setTitle(value);
						}
						
						if(id >= linesResID){
							parsedNotification.addLine(value);
						}
					}
				}

			} catch (Exception e) { } finally {
				// Runs on continue and on exceptions too, so every obtained Parcel goes back to
				// the pool.
				parcel.recycle();
			}
		}
	}
	
	/**
	 * Accepts only the package equal to one constant from SenderPackagesHelper; both entry points
	 * return an empty list for any other package.
	 */
	private boolean acceptedApplicationSender(String packageName){
		return StringHelper.isNotEmpty(packageName) && StringHelper.areEquals(packageName, SenderPackagesHelper.MESSENGER_FACEBOOK_LITE);
	}

	/**
	 * A null package name, or parcelable data that is not a Notification, yields an empty list,
	 * since the cast exception is caught.
	 */
	public List<IncomingNotification> buildNotificationsToSpeak(Context context, AccessibilityEvent accessibilityEvent) {
		
		List<IncomingNotification> notifications = new ArrayList<IncomingNotification>();

		try {
			CharSequence packageNameSEQ = accessibilityEvent.getPackageName();
			
			if(packageNameSEQ != null){
				String packageName = packageNameSEQ.toString();
				
				if(acceptedApplicationSender(packageName)){
					Notification notification = (Notification)accessibilityEvent.getParcelableData();
					
					extractNotificationInfo(context, notifications, notification, packageName);
				}
			}
			
		} catch (Exception e) { }
		
		return notifications;
	}
	
	/**
	 * Same flow as the event-based method, for callers that already hold the package name and the
	 * Notification.
	 */
	public List<IncomingNotification> buildNotificationsToSpeak(Context context, String packageName, Notification notification) {
		
		List<IncomingNotification> notificationsToSpeak = new ArrayList<IncomingNotification>();
		
		try {
			
			if(packageName != null){
				
				if(acceptedApplicationSender(packageName)){
					extractNotificationInfo(context, notificationsToSpeak, notification, packageName);
				}
			}
			
		} catch (Exception e) { }
		
		return notificationsToSpeak;
	}
	
	/**
	 * Unlike the type-1 path, entries whose message ends up empty are dropped.
	 */
	private void ParseNotificationListFromNotificationWithType2(Context context, ParsedNotification parsedNotification, List<IncomingNotification> parsedNotifications) {
				
		ParsedNotification parsedNotificationProcessed = PreprocessNotification(context, parsedNotification);
		
		int pn_lines = parsedNotificationProcessed.getLines().size();
		
		for (int i = 0; i < pn_lines; i++) {
			IncomingNotification incomingNotification = new IncomingNotification();
			
			extractGroupSenderAndMessage(parsedNotificationProcessed.getLines().get(i), parsedNotificationProcessed.getTitle(), incomingNotification);
			if(StringHelper.isNotEmpty(incomingNotification.getMessage()) ){
				parsedNotifications.add(incomingNotification);
			}
		}
	}

	/**
	 * Copies lines only when there are more than two, the first equals the fixed title and the
	 * second contains the message word early enough. [fixed title, summary with the word, A, B]
	 * then yields [A, B]. In every other case the result keeps the title and type flag but has no
	 * lines, so nothing is spoken.
	 */
	ParsedNotification PreprocessNotification(Context context, ParsedNotification parsedNotification) {
		ParsedNotification result = new ParsedNotification();
		
		result.setIsNotificationOfType2(parsedNotification.isNotificationOfType2());
		result.setTitle(parsedNotification.getTitle());
		
		List<String> notificationLines = parsedNotification.getLines();
		int notificationLinesCount = notificationLines.size();
		
		if(notificationLinesCount > 2){
			if(WHATSAPP_TITLE.compareTo(notificationLines.get(0)) == 0){

				String messageWord = context.getResources().getString(R.string.Line_With_Message_Word);
				
				if(LineHasMessageKey(notificationLines.get(1), messageWord)){
					for(int i=2; i<notificationLines.size(); i++){
						result.addLine(notificationLines.get(i));
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * True when the first occurrence of the key starts before index FIRST_INDEX_OF_MESSAGE.
	 */
	private boolean LineHasMessageKey(String value, String messageKey) {
		return value.contains(messageKey) && value.indexOf(messageKey) < FIRST_INDEX_OF_MESSAGE;
	}

}
