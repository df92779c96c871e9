/*
 * Turns an incoming notification into the sentence that is spoken. getTextForNotification picks
 * the sender and group names. conformTextToSpeakAloud wraps the message in a localized
 * introduction and an optional group suffix. improveMessageReading first rewrites the message
 * body: "(m:ss)" durations become localized phrases and dictionary abbreviations are expanded,
 * each only when its preference is on. Exceptions inside the rewriting steps are swallowed,
 * leaving the text as it was at that point.
 */
package com.zendavex.free.model;

import android.content.Context;

import com.zendavex.free.R;
import com.zendavex.free.notifications.IncomingNotification;
import com.zendavex.free.preferences.PreferencesDto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextToVoiceAdapter {

    /**
     * Durations are converted before abbreviations, so the abbreviation patterns run over the
     * already spoken duration text.
     */
    public String improveMessageReading(Context context, PreferencesDto prefs, String originalText) {
        String res = originalText;
        if (prefs.isSpeakContentsLength())
            res = convertAudioOrVideoLength(context,res);
        if (prefs.isTranslateAbbreviations())
            res = convertAbbreviations(context, res, prefs);
        return res;
    }


    /**
     * The two lists are walked in parallel by index: entry i of the to-be-replaced list becomes
     * entry i of the replacement list. Nothing changes unless the dictionary is checked. An
     * exception stops the remaining entries but keeps the replacements already made.
     */
    private String convertAbbreviations(Context context, String srcText, PreferencesDto prefs) {
        String res = srcText;
        try {
            SpokenDictionary dictionary = new SpokenDictionary();
            SpokenDictionary.AbbreviationsLists dic = dictionary.getDictionary(prefs);
            if (dic.isChecked()) {
                for (int i = 0; i < dic.getToBeReplacedList().size(); i++) {
                    String convertFrom = dic.getToBeReplacedList().get(i);
                    String convertTo = dic.getToReplaceList().get(i);
                    res = convertAbbreviation(convertFrom,convertTo, res);
                }
            }
        } catch (Exception e) {}
        return res;
    }

    /**
     * Replaces convertFrom, ignoring case, only where it stands between delimiters (space, period,
     * comma, colon or question mark), and keeps those delimiters. patterns and translations are
     * paired by index, so both arrays must keep the same length and order.
     */
    private String convertAbbreviation(String convertFrom, String convertTo, String text) {
        String res = text;
        String[] patterns =
                {  "[.]\\s*%s\\s*[.]",      // .xxxx.
                        "[.]%s ",           // .xxxx
                        "[.]\\s*%s\\s*,",   // .xxxx,
                        " %s ",             // Space xxxx Space
                        " %s[.]",           // Space xxxx.
                        " %s,",             // Space xxxx,
                        ",%s[.]",           // ,xxxx.
                        ",%s ",             // ,xxxx Space
                        ",%s,",             // ,xxxx,
                        "[:]\\s*%s ",       // :xxxx
                        "[:]\\s*%s\\s*[.]", // :xxxx.
                        "[:]\\s*%s\\s*,",   // :xxxx,
                        "[.]\\s*%s\\s*[:]",   // .xxxx:
                        "[,]\\s*%s\\s*[:],",   // ,xxxx:,
                        " %s\\s*[:]",       // Space xxxx:
                        "[.]\\s*%s\\s*[?]",   // .xxxx?
                        " %s\\s*[?]",         // Space xxxx?
                        ",\\s*%s\\s*[?]" }; // ,xxxx?
        String[] translations =
                {  ".%s.",      // .xxxx.
                        ".%s ",     // .xxxx
                        ".%s,",     // .xxxx,
                        " %s ",     // Space xxxx Space
                        " %s.",     // Space xxxx.
                        " %s,",     // Space xxxx,
                        ",%s.",     // ,xxxx.
                        ",%s ",     // ,xxxx Space
                        ",%s,",     // ,xxxx,
                        ":%s ",     // :xxxx
                        ":%s.",     // :xxxx.
                        ":%s,",     // :xxxx,
                        ".%s:",     // .xxxx:
                        ",%s:,",     // ,xxxx:,
                        " %s:",     // Space xxxx:
                        ".%s?",     // .xxxx?
                        " %s?",     // Space xxxx?
                        ",%s?" };   // ,xxxx?
        // Padding lets a word at the very start or end match the space-bounded patterns. For
        // example "brb" becomes " brb " and matches " %s ". The padding is trimmed again before
        // returning.
        res = " " + res + " ";
        // Tabs and line breaks become spaces so that words next to them still match the
        // space-delimited patterns.
        res = res.replaceAll("[\\t\\n\\r]", " ");
        try {
            for (int i = 0; i < patterns.length; i++) {
                String pattern = String.format(patterns[i], convertFrom);
                String newValue = String.format(translations[i], convertTo);
                Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                Matcher m = p.matcher(res);
                // quoteReplacement makes any $ or \ in the replacement text literal instead of a
                // group reference.
                res = m.replaceAll(Matcher.quoteReplacement(newValue));
            }
        } catch (Exception e) {}
        res = res.trim();
        return res;
    }


    /**
     * Matches durations such as "(1:05)" or "( 0:45 )". Each match is replaced one at a time, and
     * the matcher is then rebuilt on the new text, so the next find() searches the updated string
     * from its beginning.
     */
    private String convertAudioOrVideoLength(Context context, String original) {
        String res = original;
        try {
            String pattern = "[(]\\s*[0-5]?[0-9]:\\s*[0-5]?[0-9]\\s*[)]";
            Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher m = p.matcher(original);
            while (m.find() ) {
                String originalSubString = m.group(0);
                // Trace for "(1:05)": split gives "(1" and "05)". Dropping the first character of
                // the first part and the last character of the second gives "1" and "05", which
                // parse as 1 minute and 5 seconds. Spaces inside the brackets are removed by
                // trim().
                String[] parts  = originalSubString.split(":");
                String minutesStr = parts[0];
                String secondsStr = parts[1];
                if (!StringHelper.isNotEmpty(minutesStr) || !StringHelper.isNotEmpty(secondsStr) )
                    continue; //invalid format
                minutesStr = minutesStr.substring(1);
                secondsStr = secondsStr.substring(0,secondsStr.length() -1);
                // Decimal parsing, so values with a leading zero such as "09" are accepted
                int minutes = Integer.parseInt(minutesStr.trim());
                int seconds = Integer.parseInt(secondsStr.trim());
                // When minutes is zero, for example "(0:45)", the seconds-only string is formatted
                // with 45. Otherwise the minutes-and-seconds string receives both values.
                if (minutes > 0) {
                    String translatedValue = context.getResources().getString(R.string.Speak_duration_minutes_seconds);
                    res = m.replaceFirst(String.format(translatedValue, minutes, seconds));
                } else {
                    String translatedValue = context.getResources().getString(R.string.Speak_duration_seconds);
                    res = m.replaceFirst(String.format(translatedValue, seconds));
                }
                m = p.matcher(res);
            }
        } catch (Exception e) {}
        return res;
    }


    /**
     * Returns an empty builder when the sender name is empty, so nothing is spoken in that case.
     * The value "NAME" or "CONTACT_SAYS" picks its own introduction string, and any other value
     * uses the "message from" form. Each form is formatted with the sender first and the message
     * second.
     */
    private StringBuilder conformTextToSpeakAloud(Context context, String senderName, String message, String groupName, PreferencesDto prefs) {
        StringBuilder res = new StringBuilder();
        if (StringHelper.isNotEmpty(senderName)) {
            String senderIntroduction = prefs.getSenderIntroduction();
            int senderIntro = 0;
            if ("NAME".compareTo(senderIntroduction) == 0)
                senderIntro =  R.string.message_to_say_name;
            else if ("CONTACT_SAYS".compareTo(senderIntroduction) == 0)
                senderIntro =  R.string.message_to_say_name_says;
            else
                senderIntro =  R.string.message_to_say_message_from;

            String translatedMessage = improveMessageReading(context, prefs, message);
            res.append(String.format(context.getResources().getString(senderIntro), senderName, translatedMessage));
            // The group suffix is added only when the preference is on and a group name is
            // present.
            if (prefs.isSpeakGroupName() && StringHelper.isNotEmpty(groupName)) {
                res.append(String.format(context.getResources().getString(R.string.message_to_say_group), groupName));
            }
        }
        return res;
    }



    /**
     * Non-empty senderName and groupName arguments override the values from the notification. The
     * message always comes from the notification.
     */
    public String getTextForNotification(Context context, IncomingNotification incomingNotification, String senderName, String groupName, PreferencesDto prefs) {
        String nameOfSender =  incomingNotification.getSender();
        if (StringHelper.isNotEmpty(senderName))
            nameOfSender = senderName;
        String messageToSpeak = incomingNotification.getMessage();
        String nameOfGroup =incomingNotification.getGroup();
        if (StringHelper.isNotEmpty(groupName))
            nameOfGroup = groupName;
        return conformTextToSpeakAloud(context, nameOfSender, messageToSpeak, nameOfGroup, prefs).toString();
    }
}
