/*
 * Test helper for Robolectric. Each public method picks the target by its index among the list's
 * current child views and calls press. press sends a down and an up event to the list itself, so
 * the list's own touch handling decides between tap, click and long press.
 */
package com.zendavex.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

/**
 * Touches a list row, or a view in it, as a finger does: down and up on its middle, held for the
 * given time, then the delayed tap, click and long-press checks are let run.
 */
public class Finger {

    public static void tap(ListView list, int row) {
        // row is a child index, which matches the adapter position only while the list is scrolled
        // to the top. 50 ms is well below the long-press timeout, so this counts as a tap.
        press(list, list.getChildAt(row), 50);
    }

    public static void tap(ListView list, int row, int viewId) {
        press(list, list.getChildAt(row).findViewById(viewId), 50);
    }

    public static void longPress(ListView list, int row) {
        // 800 ms is longer than the long-press timeout, so the long-press check fires before the
        // up event.
        press(list, list.getChildAt(row), 800);
    }

    private static void press(ListView list, View target, long heldMillis) {
        Rect bounds = new Rect(0, 0, target.getWidth(), target.getHeight());
        // Turns the target's local bounds into the list's coordinates, so the event center falls
        // on the target even when it is nested in a row.
        list.offsetDescendantRectToMyCoords(target, bounds);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY(), 0));
        // Advancing the main looper clock runs the checks the list posted on the down event, as if
        // the finger rested there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY(), 0));
        // One more second lets the posted click and the pressed-state cleanup run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
