/*
 * Checks that MessagesBusiness keeps at most 100 messages. The test inserts 102 messages dated one
 * second apart, with only the last a group message, then reads them all back newest first. The two
 * oldest, s0 and s1, must be gone, and every field of the newest must be kept.
 */
package com.zendavex.free.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MessagesBusinessTest {

    @Test
    public void keepsAtMost100MessagesRecyclingTheOldest() {
        MessagesBusiness business = new MessagesBusiness();
        for (int i = 0; i < 102; i++) {
            Message m = new Message();
            m.setSender("s" + i);
            m.setMessage("m" + i);
            m.setIsGroup(i == 101);
            m.setGroup(i == 101 ? "Team" : null);
            m.setDate(DateTime.forInstant(1_000_000L + i * 1000L, TimeZone.getDefault()));
            business.insert(m);
        }
        assertEquals(100, business.countMessages());
        // An empty text with null returns every stored message, newest first.
        List<Message> messages = business.findMessagesMatching("", null);
        assertEquals(100, messages.size());
        Message newest = messages.get(0);
        assertEquals("s101 m101 Team true", newest.getSender() + " " + newest.getMessage() + " " + newest.getGroup() + " " + newest.isGroup());
        assertEquals(1_000_000L + 101_000L, newest.getDate().getMilliseconds(TimeZone.getDefault()));
        assertEquals("s100", messages.get(1).getSender());
        // The oldest left is s2, because s0 and s1 were recycled.
        assertEquals("s2", messages.get(99).getSender());
    }
}
