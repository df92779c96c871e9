/*
 * Robolectric tests of the contacts page. One drives the speak-mode radio buttons and checks the
 * stored preference, the info texts and the add action. The other seeds three stored contacts,
 * then exercises search, sorting, the speak-aloud toggle and the row menu's edit and delete. Every
 * helper looks up views through controller.get(), so the helpers keep working after recreate
 * replaces the activity.
 */
package com.zendavex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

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

@RunWith(RobolectricTestRunner.class)
public class TalkingContactsFragmentTest {

    /**
     * Set by start and used by recreated and the view helpers. JUnit creates a new instance for
     * each test, so it never carries over between tests.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // start shares the idle step with recreated, so the first page is fully set up before any
        // assertion.
        return recreated(false);
    }

    private MainActivity recreated(boolean recreate) {
        if (recreate) {
            // Goes through a save-and-restore cycle; the helpers then read the new activity.
            controller.recreate();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Menu menu() {
        // Read from the toolbar view, so items show their current visibility and checked state.
        return ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The list after a layout pass, so its rows exist as the user sees them. */
    private ListView list() {
        ListView list = (ListView) view(R.id.listContacts);
        // Both measure specs 0 mean UNSPECIFIED, and the fixed 480 by 800 box decides how many
        // rows get child views.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        // Only rows with child views are named, so this is the visible part of the list. list() is
        // called again each time, which lays the list out afresh.
        for (int i = 0; i < list().getChildCount(); i++) {
            names.append(i > 0 ? "," : "").append(((TextView) list().getChildAt(i).findViewById(R.id.contactName)).getText());
        }
        return names.toString();
    }

    @Test
    public void speakModeIsStoredAndShowsItsPage() {
        MainActivity activity = start();
        assertTrue(((Checkable) view(R.id.radioButtonSpeakEverybody)).isChecked());
        assertEquals(activity.getString(R.string.Speak_mode_mode_everybody_title), text(R.id.speakIndicationTitle));
        // The default mode is everybody: its radio is checked, its title is shown and the add
        // action is hidden.
        assertFalse(menu().findItem(R.id.action_add_new).isVisible());

        view(R.id.radioButtonSpeakSelection).performClick();
        // The choice is stored at once on click, read back through PreferencesHelper as
        // "SELECTION", and the add action becomes visible.
        assertEquals("SELECTION", PreferencesHelper.readPreferences(activity).getPeopleSpeaking());
        assertEquals(View.GONE, view(R.id.speakIndicationTitle).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.linearLayoutNoContactsClickPlus).getVisibility());
        assertTrue(menu().findItem(R.id.action_add_new).isVisible());

        view(R.id.radioButtonSpeakNobody).performClick();
        // After recreation the nobody mode must come from the stored preference, with its own
        // title and info and the contacts list hidden.
        activity = recreated(true);
        assertTrue(((Checkable) view(R.id.radioButtonSpeakNobody)).isChecked());
        assertEquals(activity.getString(R.string.Speak_mode_mode_nobody_title), text(R.id.speakIndicationTitle));
        assertEquals(activity.getString(R.string.Speak_mode_mode_nobody_info), text(R.id.speakIndicationInfo));
        assertEquals(View.GONE, view(R.id.linearLayoutContactsList).getVisibility());
    }

    @Test
    public void selectionListSearchesSortsTogglesEditsAndDeletes() {
        // Written before start so the page opens in selection mode with the list shown.
        PreferencesHelper.writePeopleSpeaking(RuntimeEnvironment.getApplication(), "SELECTION");
        // Each entry is name, nickname, and a third field that marks a group when it is non-empty.
        // Here only Family is a group, and anna has no nickname.
        for (String[] c : new String[][] {{"Zoe", "Annie", ""}, {"anna", null, ""}, {"Family", "fam", "group"}}) {
            TalkingContact contact = new TalkingContact();
            contact.setName(c[0]);
            contact.setNickName(c[1]);
            contact.setIsGroup(!c[2].isEmpty());
            new TalkingContactBusiness().insertOrUpdate(contact, RuntimeEnvironment.getApplication());
        }
        MainActivity activity = start();
        // The default order is by name ignoring case, so lowercase anna comes before Family.
        assertEquals("anna,Family,Zoe", names());

        // search on name or nickname: matches underlined, a no-match text naming the query
        SearchView search = (SearchView) menu().findItem(R.id.search).getActionView();
        // "AN" matches in name or nickname ignoring case: anna by its name and Zoe by its nickname
        // Annie, while Family and fam hold no "an".
        search.setQuery("AN", false);
        assertEquals("anna,Zoe", names());
        CharSequence nick = ((TextView) list().getChildAt(1).findViewById(R.id.contactNickName)).getText();
        // Zoe is the second visible row, and the first two characters of its nickname, "An", carry
        // exactly one underline span.
        assertEquals(1, ((Spanned) nick).getSpans(0, 2, UnderlineSpan.class).length);
        search.setQuery("qq", false);
        // With no match, the no-matches text is formatted with the query.
        assertEquals(activity.getString(R.string.fragment_contacts_no_contact_matching, "qq"), text(R.id.noContactsMatches));
        // Clearing the query brings back all three rows before sorting is checked.
        search.setQuery("", false);

        // sort by type, groups first: stored, so it holds after recreation
        menu().performIdentifierAction(R.id.sort_by_type, 0);
        // Sorting by type puts the group first; the others keep their name order.
        assertEquals("Family,anna,Zoe", names());
        // Both the order and the checked menu item survive recreation, so the sort choice is
        // stored, not just held in the view.
        activity = recreated(true);
        assertEquals("Family,anna,Zoe", names());
        assertTrue(menu().findItem(R.id.sort_by_type).isChecked());

        // the speak-aloud button: stored, the icon follows
        ImageButton speak = list().getChildAt(0).findViewById(R.id.contactSpeakAloud);
        speak.performClick();
        // The click is stored at once: reading Family back shows speak aloud off, and the button's
        // icon switches to the volume-off drawable.
        assertFalse(new TalkingContactBusiness().findByName("Family", activity).isSpeakAloud());
        assertEquals(R.drawable.ic_volume_off_black_36dp, shadowOf(speak.getDrawable()).getCreatedFromResId());

        // a tap opens the row's Edit/Delete menu; Edit opens the editor for it
        list().getChildAt(0).performClick();
        View family = list().getChildAt(0);
        assertEquals(View.VISIBLE, family.findViewById(R.id.expandable).getVisibility());
        family.findViewById(R.id.contactEdit).performClick();
        // The editor is started for a result with the contact in the CONTACT_DTO extra, read back
        // here as a TalkingContact.
        TalkingContact edited = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("CONTACT_DTO");
        assertEquals("Family", edited.getName());
        assertTrue(edited.isGroup());

        // Delete asks, then removes
        family.findViewById(R.id.contactDelete).performClick();
        // The Delete click goes through the same family view, whose buttons are still hooked to
        // position 0.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Family is a group, so the confirm dialog shows the group message.
        assertEquals(activity.getString(R.string.Sure_delete_group), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion and list refresh posted by the positive button run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new TalkingContactBusiness().findByName("Family", activity));
        // Only the two contacts that are not groups remain, still in name order.
        assertEquals("anna,Zoe", names());
    }
}
