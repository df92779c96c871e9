/*
 * Drives the group picker, SelectFromGroupsActivity, from the contacts tab's Add-from-groups menu
 * item. The test covers search, delete, picking one group, backing out, picking several in the
 * action mode, and clearing all groups. pick starts a fresh picker from the tab's intent, list
 * lays out its ListView so rows exist, and backToContactsTab hands the picker's result to the
 * paused tab. The groups are sorted without regard to case (family, Friends, Work, Zoo), which is
 * why the taps below name rows by index.
 */
package com.zendavex.free.groups;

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
import com.zendavex.free.model.Group;
import com.zendavex.free.model.GroupBusiness;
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
public class FragmentSelectFromGroupsTest {

    /**
     * These fields are shared across the whole test. main keeps one tab alive, pick holds the
     * request that results must match, and picker is replaced by every call to pick.
     */
    private ActivityController<MainActivity> main;
    private Intent pick;
    private SelectFromGroupsActivity picker;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Contacts tab, Add > from groups; the picker is started with the intent the tab sent. */
    private ListView pick() {
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_group, 0);
        pick = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(SelectFromGroupsActivity.class, pick).setup().get();
        idle();
        // The list is laid out again on every call, because rows appear only after a layout that
        // follows each change.
        return list();
    }

    private ListView list() {
        ListView list = picker.findViewById(R.id.listGroups);
        // measured at the screen's size, so the rows are as wide as a user sees them
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void backToContactsTab() {
        assertTrue(picker.isFinishing());
        main.pause();
        // The result goes to the paused tab through the same intent the tab started the picker
        // with.
        shadowOf(main.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        main.resume();
        idle();
    }

    private static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's title is returned because the delete dialog names the group being deleted.
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void groupsPickerSearchesDeletesAndAddsOneOrSeveral() {
        for (String name : new String[] {"Work", "family", "Friends", "Zoo"}) {
            Group g = new Group();
            g.setName(name);
            // insertIfNotExist is used so that each name is stored once.
            new GroupBusiness().insertIfNotExist(g, RuntimeEnvironment.getApplication());
        }
        PreferencesHelper.writePeopleSpeaking(RuntimeEnvironment.getApplication(), "SELECTION");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        // search: underlined match, then a no-match text naming the query
        pick();
        SearchView search = (SearchView) shadowOf(picker).getOptionsMenu().findItem(R.id.search).getActionView();
        // "FR" matches only "Friends", whatever the case of the letters.
        search.setQuery("FR", false);
        CharSequence friends = ((TextView) list().getChildAt(0).findViewById(R.id.groupName)).getText();
        assertEquals("Friends", friends.toString());
        assertEquals(1, list().getChildCount());
        // Exactly one underline span covers the first two characters, the matched "Fr".
        assertEquals(1, ((Spanned) friends).getSpans(0, 2, UnderlineSpan.class).length);
        search.setQuery("xyz", false);
        assertEquals(picker.getString(R.string.no_groups_matching, "xyz"), ((TextView) picker.findViewById(R.id.groupsEmpty)).getText().toString());
        // Clearing the query brings back all four rows before the deletion.
        search.setQuery("", false);

        // delete one after asking (the clock starts near 0 here; the double-tap guard wants 700 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In the sorted list family, Friends, Work, Zoo, row 3 is Zoo, so the dialog title must
        // read "Zoo".
        Finger.tap(list(), 3, R.id.deleteGroup);
        assertEquals("Zoo", confirm());
        assertEquals(3, list().getChildCount());

        // one choice: the editor opens for it; back adds nothing
        Finger.tap(list(), 2);
        backToContactsTab();
        TalkingContact edited = shadowOf(main.get()).getNextStartedActivityForResult().intent.getParcelableExtra("CONTACT_DTO");
        assertEquals("Work", edited.getName());
        assertTrue(edited.isGroup() && edited.isSpeakAloud());
        pick();
        // Leaving with back gives a result that makes the tab start nothing.
        picker.onBackPressed();
        backToContactsTab();
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());

        // several choices in the action mode: all stored at once and listed
        ListView list = pick();
        // The long press on row 0 (family) starts the choice action mode, and the tap on row 1
        // (Friends) adds a second group, so the title counts 2.
        Finger.longPress(list, 0);
        Finger.tap(list, 1);
        // The list's action mode is a private field of AbsListView, so it is read by reflection.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals(picker.getString(R.string.Add_groups_number, 2), mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.create_multiples_group_ok, 0);
        backToContactsTab();
        assertTrue(new TalkingContactBusiness().findByName("Friends", main.get()).isGroup());
        // Only the two chosen groups, family and Friends, are listed.
        assertEquals(2, ((ListView) main.get().findViewById(R.id.listContacts)).getAdapter().getCount());

        // clean all after asking
        pick();
        shadowOf(picker).getOptionsMenu().performIdentifierAction(R.id.action_clean_groups, 0);
        confirm();
        assertEquals(0, new GroupBusiness().findGroups().size());
        // After clearing, the empty text is the plain no-groups string, not the no-match text
        // shown earlier.
        assertEquals(picker.getString(R.string.groups_empty), ((TextView) picker.findViewById(R.id.groupsEmpty)).getText().toString());
    }
}
