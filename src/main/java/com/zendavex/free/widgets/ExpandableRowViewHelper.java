package com.zendavex.free.widgets;

import android.view.View;
import android.widget.LinearLayout;

import com.zendavex.free.model.TalkingContact;

/**
 * Shows the Edit/Delete menu of the talking contact row that was opened, and hides it when the row
 * is closed.
 */
public class ExpandableRowViewHelper {

    /**
     * Sets only the menu's visibility from expand: VISIBLE when true, GONE when false so the
     * closed row takes no space.
     */
    public void configureExpandableRowView(boolean expand, TalkingContact contact, LinearLayout menu) {
        menu.setVisibility(expand ? View.VISIBLE : View.GONE);
    }
}
