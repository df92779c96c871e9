/*
 * Tests the round trip between the contacts tab in MainActivity and CreateTalkingContactActivity.
 * Every intent passes through parceled, so the contact travels as it would between activities.
 * edit starts the editor from the intent the tab sent, recreates it to check the typed values
 * survive, presses OK, and delivers the result to the tab while the tab is paused. Each test then
 * checks the stored contact and the tab's list row.
 */
package com.zendavex.free.createtalkingcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zendavex.free.MainActivity;
import com.zendavex.free.R;
import com.zendavex.free.model.TalkingContact;
import com.zendavex.free.model.TalkingContactBusiness;
import com.zendavex.free.preferences.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CreateTalkingContactFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An intent as the other activity gets it: through a Parcel. */
    private static Intent parceled(Intent intent) {
        // The intent is written into a Parcel and read back as a new Intent. The Parcel is
        // recycled once the copy exists.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading starts at the current position, which after writing is the end, so it is rewound
        // to 0 first.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are read with the app's class loader so the TalkingContact parcelable in them
        // can be rebuilt.
        copy.setExtrasClassLoader(TalkingContact.class.getClassLoader());
        return copy;
    }

    private static ActivityController<MainActivity> contactsTab() {
        // The people-speaking preference is written before setup, so the activity sees "SELECTION"
        // when it first reads it.
        PreferencesHelper.writePeopleSpeaking(RuntimeEnvironment.getApplication(), "SELECTION");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    private static View row(Activity main) {
        ListView list = main.findViewById(R.id.listContacts);
        // Measuring with 0 specs, which mean UNSPECIFIED, and then laying out makes the ListView
        // create its row views. Each test expects exactly one row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }

    /**
     * The editor started with the contacts tab's intent: its edits survive a recreation, OK hands
     * the contact back, and the tab (paused meanwhile) gets the result.
     */
    private static TalkingContact edit(ActivityController<MainActivity> main, String nickname, boolean speak) {
        // The started intent is also kept because receiveResult matches it to the request the tab
        // made.
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ActivityController<CreateTalkingContactActivity> editor =
                Robolectric.buildActivity(CreateTalkingContactActivity.class, parceled(started)).setup();
        idle();
        ((EditText) editor.get().findViewById(R.id.createContactNickname)).setText(nickname);
        ((Switch) editor.get().findViewById(R.id.speakAloud)).setChecked(speak);
        // Recreating the editor after typing checks that the nickname and switch survive through
        // saved state.
        editor.recreate();
        idle();
        Activity activity = editor.get();
        assertEquals(nickname, ((EditText) activity.findViewById(R.id.createContactNickname)).getText().toString());
        assertEquals(speak, ((Switch) activity.findViewById(R.id.speakAloud)).isChecked());
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.create_contact_ok, 0);
        assertTrue(activity.isFinishing());
        // The tab is paused while the result arrives and resumed afterwards, the order in which a
        // returning activity delivers its result.
        main.pause();
        shadowOf(main.get()).receiveResult(started, shadowOf(activity).getResultCode(), parceled(shadowOf(activity).getResultIntent()));
        main.resume();
        idle();
        // The returned contact is parceled once more, as the tab received it.
        return parceled(shadowOf(activity).getResultIntent()).getParcelableExtra("CONTACT_DTO");
    }

    @Test
    public void editorChangesAContactThatTheContactsTabUpdatesAndLists() {
        TalkingContact bob = new TalkingContact();
        bob.setName("Bob");
        bob.setNickName("b");
        new TalkingContactBusiness().insertOrUpdate(bob, RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = contactsTab();
        // The row is clicked before its edit control, the same order a user takes.
        row(main.get()).performClick();
        row(main.get()).findViewById(R.id.contactEdit).performClick();

        // An unchanged id shows the edit updates the existing contact rather than adding one.
        assertEquals(bob.getId(), edit(main, "Bobby", false).getId());

        TalkingContact stored = new TalkingContactBusiness().findByName("Bob", main.get());
        assertEquals(bob.getId(), stored.getId());
        assertEquals("Bobby", stored.getNickName());
        assertFalse(stored.isSpeakAloud());
        assertEquals("Bobby", ((TextView) row(main.get()).findViewById(R.id.contactNickName)).getText().toString());
    }

    @Test
    public void aNewGroupKeepsNoIdThroughParcelAndBundleAndIsInserted() {
        ActivityController<MainActivity> main = contactsTab();
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_group, 0);
        Intent picker = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Answering the group picker with one name, "Team", makes the tab open the editor for a
        // new group contact.
        shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("GROUPS_NAMES", new ArrayList<>(Collections.singletonList("Team"))));

        TalkingContact returned = edit(main, "the team", true);
        // A new contact still has a null id after being parceled, bundled by the recreation and
        // parceled again, so the tab inserts it.
        assertNull(returned.getId());
        assertTrue(returned.isGroup());

        TalkingContact stored = new TalkingContactBusiness().findByName("Team", main.get());
        // The id is assigned only when the contact is stored.
        assertTrue(stored.getId() > 0);
        assertEquals("the team", stored.getNickName());
        assertTrue(stored.isGroup() && stored.isSpeakAloud());
        ImageView icon = row(main.get()).findViewById(R.id.contactOrGroup);
        assertEquals(R.drawable.ic_group_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
