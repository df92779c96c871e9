/*
 * Tests NotificationsHelper.buildNotificationsToSpeak through its AccessibilityEvent entry point.
 * Each notification is built with a fixed time and optional title, text and InboxStyle lines, and
 * every result is flattened to "group|sender|message". Marks written with
 * LastSpokenNotificationMarkHelper stay in the app's storage across calls within a test, and they
 * decide which lines are returned.
 */
package com.zendavex.free.notifications;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.view.accessibility.AccessibilityEvent;

import com.zendavex.free.model.LastSpokenNotificationMarkHelper;
import com.zendavex.free.model.SenderPackagesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fixed time, so that parse can check each result carries it and marks can be dated at it or
     * after it.
     */
    private static final long WHEN = 1_000_000L;

    private Notification notification(String title, String text, String... lines) {
        Notification.Builder b = new Notification.Builder(app, "c").setWhen(WHEN);
        if (title != null) b.setContentTitle(title);
        if (text != null) b.setContentText(text);
        if (lines.length > 0) {
            Notification.InboxStyle style = new Notification.InboxStyle();
            for (String line : lines) style.addLine(line);
            b.setStyle(style);
        }
        return b.build();
    }

    /** Through the accessibility twin; each result as "group|sender|message". */
    private List<String> parse(String pkg, Notification notification) {
        // The notification travels as the event's parcelable data, with the sending package set on
        // the event.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setParcelableData(notification);
        List<String> res = new ArrayList<>();
        for (IncomingNotification n : new NotificationsHelper().buildNotificationsToSpeak(app, event)) {
            assertEquals(WHEN, n.getNotificationTime());
            res.add(n.getGroup() + "|" + n.getSender() + "|" + n.getMessage());
        }
        return res;
    }

    private List<String> parse(Notification notification) {
        return parse(SenderPackagesHelper.MESSENGER_FACEBOOK_LITE, notification);
    }

    private void mark(String sender, String message, long time) {
        new LastSpokenNotificationMarkHelper().writeLastSpokenNotification(app, sender, message, time);
    }

    @Test
    public void titlesAndLinesAreParsedFromTheAcceptedSenderOnly() {
        // " Team : Alice " is split at its colon and both parts are trimmed; the colon inside the
        // message text is kept.
        assertEquals(Arrays.asList("Team|Alice|see: you"), parse(notification(" Team : Alice ", "  see: you ")));
        // Without a colon, the title is the sender only and the group is null.
        assertEquals(Arrays.asList("null|Bob|hi"), parse(notification("Bob", "hi")));
        // text lines win over the text; without a mark only the latest line is taken
        assertEquals(Arrays.asList("null|Bob|two"), parse(notification("Bob", "summary", "one", "two")));

        // Nothing is returned for an unaccepted package, a "checking for NEW messages" title, a
        // missing title or an empty text.
        assertEquals(Collections.emptyList(), parse("com.other.app", notification("Bob", "hi")));
        assertEquals(Collections.emptyList(), parse(notification("checking for NEW messages", "hi")));
        assertEquals(Collections.emptyList(), parse(notification(null, "hi")));
        assertEquals(Collections.emptyList(), parse(notification("Bob", "")));
    }

    @Test
    public void linesUpToTheLastSpokenMarkAreSkipped() {
        // The lines are A, B, A, C, with A appearing twice.
        Notification lines = notification("Bob", null, "A", "B", "A", "C");
        // A mark on A matches the later A at index 2, so only C follows it.
        mark("Bob", "A", WHEN);
        assertEquals(Arrays.asList("null|Bob|C"), parse(lines)); // the latest matching line counts
        mark("Bob", "B", WHEN);
        // A mark on B leaves the two lines after it, A and C.
        assertEquals(Arrays.asList("null|Bob|A", "null|Bob|C"), parse(lines));
        mark("Bob", "C", WHEN);
        // When the last line is the marked one, nothing new remains.
        assertEquals(Collections.emptyList(), parse(lines));
        mark("Alice", "B", WHEN); // same text, other sender: no match, only the latest line
        assertEquals(Arrays.asList("null|Bob|C"), parse(lines));
        mark("Bob", "B", WHEN + 1); // a mark newer than the notification
        // Nothing is returned even though B is followed by two lines.
        assertEquals(Collections.emptyList(), parse(lines));
    }
}
