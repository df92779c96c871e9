/*
 * Exercises the screen that lists stored messages under Robolectric. It covers opening the screen
 * from the main screen, what each row shows under each time format, search, the refresh on a local
 * broadcast, cleaning all, handing typed text to the sender app, and dictation. Messages go
 * straight into the store through MessagesBusiness, and settings go into the default shared
 * preferences before an activity is built. Every step that posts work to the main thread is
 * followed by idle(), so the list has caught up before it is read.
 */
package com.zendavex.free.seechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendavex.free.MainActivity;
import com.zendavex.free.R;
import com.zendavex.free.model.Message;
import com.zendavex.free.model.MessagesBusiness;
import com.zendavex.free.model.SenderPackagesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class FragmentSeeChatTest {

    @Test
    public void chatButtonOpensTheStoredMessagesNewestFirst() {
        store("Ann", null, "old one", "2024-03-05 09:30:00");
        store("Bob", "Family", "new one", "2024-03-05 14:07:00");
        // With 24H, the rows are expected to show only hours and minutes.
        prefs().putString("time_format", "24H").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.seeChat).performClick();
        // The click only records the intent. The test builds the chat activity from that intent to
        // prove it targets this screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SeeChatActivity.class.getName(), started.getComponent().getClassName());

        Activity chat = Robolectric.buildActivity(SeeChatActivity.class, started).setup().get();
        idle();
        ListView list = chat.findViewById(R.id.listMessages);
        // Newest first: the 14:07 message is row 0, ahead of the 09:30 one stored before it.
        assertEquals(2, list.getCount());
        View newest = row(list, 0);
        assertEquals("Bob", text(newest, R.id.sender));
        assertEquals("Family", text(newest, R.id.group));
        assertEquals("14:07", text(newest, R.id.date));
        assertEquals("new one", text(newest, R.id.message));
        // A message stored with no group has its group label hidden rather than left empty.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.group).getVisibility());
        assertEquals("09:30", text(row(list, 1), R.id.date));
    }

    @Test
    public void theOtherTimeFormatsShowTheDateTheyName() {
        store("Ann", null, "hi", "2024-03-05 14:07:00");
        // 12HAM turns 14:07 into 02:07 PM.
        prefs().putString("time_format", "12HAM").commit();
        // Each format change builds a fresh activity, whose rows then show the new setting.
        ListView list = Robolectric.buildActivity(SeeChatActivity.class).setup().get().findViewById(R.id.listMessages);
        assertEquals("02:07 PM", text(row(list, 0), R.id.date));

        prefs().putString("time_format", "FULL24H").commit();
        list = Robolectric.buildActivity(SeeChatActivity.class).setup().get().findViewById(R.id.listMessages);
        // FULL24H adds the date with the day first, so 2024-03-05 becomes 05/03/2024.
        assertEquals("05/03/2024 14:07", text(row(list, 0), R.id.date));
    }

    @Test
    public void searchNewMessageAndCleanAllRefreshTheList() {
        store("Ann", null, "see you at noon", "2024-03-05 09:30:00");
        store("Bob", "Family", "dinner", "2024-03-05 10:00:00");
        Activity chat = Robolectric.buildActivity(SeeChatActivity.class).setup().get();
        idle();
        ListView list = chat.findViewById(R.id.listMessages);
        TextView empty = chat.findViewById(R.id.messagesEmpty);
        // The options menu sits on the appcompat action bar toolbar.
        Menu menu = ((Toolbar) chat.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();

        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // The query matches the group name regardless of case, so only the message in Family
        // stays.
        search.setQuery("FAMI", false);
        assertEquals(1, list.getCount());
        assertEquals("Bob", ((Message) list.getItemAtPosition(0)).getSender());
        search.setQuery("nobody", false);
        // With no match, the list is hidden and the empty text quotes the query.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No messages match \"nobody\".", empty.getText().toString());
        search.setQuery("", false);
        assertEquals(2, list.getCount());

        store("Cid", null, "hello", "2024-03-05 11:00:00");
        // The broadcast alone makes the open list reload, and the 11:00 message then leads.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("NEW_WHATSAPP"));
        idle();
        assertEquals(3, list.getCount());
        assertEquals("Cid", ((Message) list.getItemAtPosition(0)).getSender());

        menu.performIdentifierAction(R.id.action_clean_messages, 0);
        idle();
        // Cleaning happens only after the positive button of the question is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new MessagesBusiness().countMessages());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty text after cleaning differs from the no-match text.
        assertEquals("No messages yet.", empty.getText().toString());
    }

    @Test
    public void sendHandsTheTextToTheSenderAppAfterTheIncognitoQuestion() {
        Activity chat = Robolectric.buildActivity(SeeChatActivity.class).setup().get();
        idle();
        EditText text = chat.findViewById(R.id.messageToSend);
        text.setText("on my way");

        // No sender app installed
        chat.findViewById(R.id.openWhatsApp).performClick();
        // Confirming the incognito question still ends in a toast, with no started activity, when
        // no app can take the text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Unable to open the messenger app.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());

        // Registering an activity for MAIN with LAUNCHER and DEFAULT makes the shadow package
        // manager treat the sender package as installed.
        String sender = SenderPackagesHelper.MESSENGER_FACEBOOK_LITE;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName senderMain = new ComponentName(sender, sender + ".Main");
        shadowOf(chat.getPackageManager()).addActivityIfNotPresent(senderMain);
        shadowOf(chat.getPackageManager()).addIntentFilterForActivity(senderMain, launcher);

        chat.findViewById(R.id.openWhatsApp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent send = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(sender, send.getPackage());
        assertEquals("on my way", send.getStringExtra(Intent.EXTRA_TEXT));
        // Sending clears the typed text.
        assertEquals("", text.getText().toString());

        // Warning off: no question, and with no text the sender app is just opened
        prefs().putBoolean("warn_leaving_incognito", false).commit();
        chat = Robolectric.buildActivity(SeeChatActivity.class).setup().get();
        idle();
        // Kept so the check below can show that no new dialog appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        chat.findViewById(R.id.openWhatsApp).performClick();
        idle();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // With the text field empty, the app is opened through its launcher activity rather than
        // with ACTION_SEND.
        assertEquals(senderMain, shadowOf(chat).getNextStartedActivity().getComponent());
    }

    @Test
    public void dictationFillsTheTextOrSaysItIsNotSupported() {
        Activity chat = Robolectric.buildActivity(SeeChatActivity.class).setup().get();
        idle();
        EditText text = chat.findViewById(R.id.messageToSend);
        text.setText("typed");
        chat.findViewById(R.id.dictateMessage).performClick();
        // The click starts speech recognition for a result, and the test answers it itself.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

        ArrayList<String> heard = new ArrayList<>();
        heard.add("call me later");
        heard.add("fall me later");
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // Only the first result is used, and it replaces the text typed before.
        assertEquals("call me later", text.getText().toString());

        // checkActivities(true) makes starting an activity that nothing handles fail, as on a
        // device, so the screen has to report that dictation is unavailable.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        chat.findViewById(R.id.dictateMessage).performClick();
        assertEquals("Dictation is not available on this device.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * isGroup follows from whether a group is given, and date4j reads the date string as
     * yyyy-MM-dd HH:mm:ss.
     */
    private static void store(String sender, String group, String text, String date) {
        Message message = new Message();
        message.setSender(sender);
        message.setGroup(group);
        message.setIsGroup(group != null);
        message.setMessage(text);
        message.setDate(new DateTime(date));
        new MessagesBusiness().insert(message);
    }

    /**
     * Returns a new editor each call, so callers must commit for the setting to apply.
     */
    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /**
     * Asks the adapter for a fresh row view, so a row can be read without the list laying it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything queued on the main looper up to now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
