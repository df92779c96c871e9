/*
 * Drives the contact picker the way a user reaches it from the contacts tab of the main activity.
 * The menu sends a start-for-result intent, the picker is built from that intent, and its result
 * is handed back to the main activity, whose reaction is then checked. The fields tie the helpers
 * together, so pick() has to run first; it replaces picker each time, since every choice finishes
 * the previous picker. list() measures and lays out again on each call, so the children read by
 * names() match the current filter.
 */
package com.zendavex.free.whatsappcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zendavex.free.Finger;
import com.zendavex.free.MainActivity;
import com.zendavex.free.R;
import com.zendavex.free.model.Contact;
import com.zendavex.free.model.ContactBusiness;
import com.zendavex.free.model.TalkingContact;
import com.zendavex.free.model.TalkingContactBusiness;
import com.zendavex.free.preferences.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FragmentSelectFromContactsTest {

    private ActivityController<MainActivity> main;
    private Intent pick;
    private SelectFromContactsActivity picker;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Add > from contacts; the picker is started with the intent the tab sent. */
    private ListView pick() {
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.contact_from_whatsapp, 0);
        // Kept so the result can be delivered for this very request.
        pick = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(SelectFromContactsActivity.class, pick).setup().get();
        idle();
        return list();
    }

    private ListView list() {
        ListView list = picker.findViewById(R.id.listWhatsappContacts);
        // measured at the screen's size, so the rows are as wide as a user sees them
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Only laid-out children are read, so the names are the rows a user would see.
            names.append(i > 0 ? "," : "").append(((TextView) list().getChildAt(i).findViewById(R.id.contactName)).getText());
        }
        return names.toString();
    }

    private String emptyText() {
        return ((TextView) picker.findViewById(R.id.contactsEmpty)).getText().toString();
    }

    private TalkingContact tapAndGetEditorContact(int row) {
        Finger.tap(list(), row);
        backToContactsTab();
        // The editor receives the chosen contact as the CONTACT_DTO extra.
        return shadowOf(main.get()).getNextStartedActivityForResult().intent.getParcelableExtra("CONTACT_DTO");
    }

    private void backToContactsTab() {
        // The picker must have finished itself after the choice.
        assertTrue(picker.isFinishing());
        // Pausing, delivering the result and resuming follow the order of a real return to the
        // activity.
        main.pause();
        shadowOf(main.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        main.resume();
        idle();
    }

    private static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The title is returned so callers can check which contact the question named.
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void contactsPickerSearchesDeletesCleansAndAddsOneOrSeveral() {
        // senders seen in notifications, alice a talking contact already; the contacts tab in Selection mode
        TalkingContact alice = new TalkingContact();
        alice.setName("alice");
        alice.setNickName("Al");
        // Stored with a nickname, to show later that an existing talking contact is reused
        // unchanged.
        new TalkingContactBusiness().insertOrUpdate(alice, RuntimeEnvironment.getApplication());
        for (String name : new String[] {"Bob", "alice", "Carl"}) {
            Contact c = new Contact();
            c.setName(name);
            new ContactBusiness().insertIfNotExist(c, RuntimeEnvironment.getApplication());
        }
        PreferencesHelper.writePeopleSpeaking(RuntimeEnvironment.getApplication(), "SELECTION");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        pick();
        // Names appear in alphabetical order ignoring case, not in the order they were stored.
        assertEquals("alice,Bob,Carl", names());
        SearchView search = (SearchView) shadowOf(picker).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("L", false);
        // L matches both names regardless of case.
        assertEquals("alice,Carl", names());
        CharSequence carl = ((TextView) list().getChildAt(1).findViewById(R.id.contactName)).getText();
        // In Carl, the range 3 to 4 is the l, and that matched letter is underlined.
        assertEquals(1, ((Spanned) carl).getSpans(3, 4, UnderlineSpan.class).length);
        search.setQuery("xyz", false);
        assertEquals(picker.getString(R.string.no_whatsapp_contacts_matching, "xyz"), emptyText());
        search.setQuery("", false);

        // delete one after asking (the clock starts near 0 here; the double-tap guard wants 700 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 2 is Carl once the query is cleared.
        Finger.tap(list(), 2, R.id.deleteContact);
        assertEquals("Carl", confirm());
        assertEquals("alice,Bob", names());

        // one choice opens the editor: for a new contact, or for the stored one
        TalkingContact edited = tapAndGetEditorContact(1);
        assertEquals("Bob", edited.getName());
        // A name that is not yet a talking contact gives a new one with no id, speaking aloud and
        // not a group.
        assertNull(edited.getId());
        assertTrue(edited.isSpeakAloud() && !edited.isGroup());
        pick();
        edited = tapAndGetEditorContact(0);
        // An existing talking contact is passed on with its stored id and nickname.
        assertEquals(alice.getId(), edited.getId());
        assertEquals("Al", edited.getNickName());

        // several choices in the action mode: new names stored at once, stored ones left as they are
        ListView list = pick();
        // The long press starts the multiple choice mode, and the tap adds a second row.
        Finger.longPress(list, 0);
        Finger.tap(list, 1);
        // The list keeps its action mode in a private field, read here by reflection.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals(picker.getString(R.string.Add_contacts_number, 2), mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.create_multiples_contact_ok, 0);
        backToContactsTab();
        // Several choices open no editor.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
        assertEquals("Al", new TalkingContactBusiness().findByName("alice", main.get()).getNickName());
        assertTrue(new TalkingContactBusiness().findByName("Bob", main.get()).isSpeakAloud());
        // The tab now lists alice and the newly stored Bob.
        assertEquals(2, ((ListView) main.get().findViewById(R.id.listContacts)).getAdapter().getCount());

        // clean all after asking
        pick();
        shadowOf(picker).getOptionsMenu().performIdentifierAction(R.id.action_clean_contacts, 0);
        confirm();
        // Cleaning all empties the contacts store and shows the empty text.
        assertEquals(0, new ContactBusiness().findContacts().size());
        assertEquals(picker.getString(R.string.whatsapp_contacts_empty), emptyText());
    }
}
