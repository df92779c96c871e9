/*
 * Tests TalkingContactBusiness's storage, ordering and search. save builds a contact and stores it
 * with insertOrUpdate, and names joins the listed names with commas so one string shows both the
 * contents and the order of a result.
 */
package com.zendavex.free.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalkingContactBusinessTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TalkingContactBusiness business = new TalkingContactBusiness();

    private TalkingContact save(String name, String nick, boolean group, boolean speak) {
        TalkingContact c = new TalkingContact();
        c.setName(name);
        c.setNickName(nick);
        c.setIsGroup(group);
        c.setSpeakAloud(speak);
        // insertOrUpdate sets the id on the object passed in, which the tests read back.
        business.insertOrUpdate(c, context);
        return c;
    }

    private static String names(List<TalkingContact> contacts) {
        StringBuilder names = new StringBuilder();
        for (TalkingContact c : contacts) {
            names.append(names.length() > 0 ? "," : "").append(c.getName());
        }
        return names.toString();
    }

    @Test
    public void insertOrUpdateKeysOnTheName() {
        TalkingContact bob = save("Bob", "b", false, true);
        save("Ann", null, false, true);
        // the same name without an id updates the stored row and takes its id
        TalkingContact again = save("Bob", "Bobby", false, false);
        assertEquals(bob.getId(), again.getId());
        // Only two rows exist, Ann and then Bob, so the second save of Bob added no row.
        assertEquals("Ann,Bob", names(business.findContacts(TalkingContactsOrderHelper.OrderByNameAsc)));
        TalkingContact stored = business.findByName("Bob", context);
        assertEquals("Bobby", stored.getNickName());
        assertFalse(stored.isSpeakAloud());
    }

    @Test
    public void ordersAndSearch() {
        save("zed", "Boss", false, true);
        save("Work", null, true, true);
        save("anna", "Annie", false, true);
        save("family", null, true, true);
        save("Bob", null, false, true);

        // Ordering by name ignores case: anna, Bob, family, Work, zed.
        assertEquals("anna,Bob,family,Work,zed", names(business.findContacts(TalkingContactsOrderHelper.OrderByNameAsc)));
        // Ordering by type puts the groups first, and each part is then sorted by name.
        assertEquals("family,Work,anna,Bob,zed", names(business.findContacts(TalkingContactsOrderHelper.OrderByType)));
        // case-insensitive, on the name or the nickname, in the asked order; no text lists all
        assertEquals("Work,Bob,zed", names(business.findContactsMatching("O", TalkingContactsOrderHelper.OrderByType, context)));
        // A null text matches all five contacts.
        assertEquals(5, business.findContactsMatching(null, TalkingContactsOrderHelper.OrderByType, context).size());
    }
}
