/*
 * Wraps whatever adapter is set in an anonymous AbstractSlideExpandableListAdapter. The wrapper
 * takes R.id.expandable as the part to open and, on each bind, hooks every registered button id in
 * the row to actionListener with the row's position. getAdapter returns that wrapper, not the
 * adapter passed in.
 */
package com.zendavex.free.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendavex.free.R;

/**
 * A list whose rows open an expandable part (R.id.expandable) on a tap, with buttons in the row
 * reported to one OnActionClickListener.
 */
public class ActionSlideExpandableListView extends ListView {

    public interface OnActionClickListener {
        void onClick(View listView, View buttonview, int position);
    }

    private AbstractSlideExpandableListAdapter expandableAdapter;
    private OnActionClickListener actionListener;
    /**
     * Starts empty, so no buttons are hooked until setItemActionListener is called.
     */
    private int[] actionButtonIds = new int[0];

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener gets clicks on the row views with these ids, from the rows bound from now on.
     */
    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        this.actionListener = listener;
        this.actionButtonIds = buttonIds;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        expandableAdapter = new AbstractSlideExpandableListAdapter(adapter) {
            @Override
            protected View getExpandableView(View row) {
                // Every row layout used with this list needs a view with id R.id.expandable.
                return row.findViewById(R.id.expandable);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                for (int buttonId : actionButtonIds) {
                    // Each registered id must exist in every row, or findViewById returns null and
                    // this call throws. position is captured per bind, so a recycled row reports
                    // its current position.
                    row.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            // The field is read at click time, so a listener set or cleared after
                            // the row was bound still applies.
                            if (actionListener != null) {
                                // The first argument is this list view, not the row.
                                actionListener.onClick(ActionSlideExpandableListView.this, button, position);
                            }
                        }
                    });
                }
                return row;
            }
        };
        // The list only ever sees the wrapper, so the open state and button hooks apply to every
        // row it draws.
        super.setAdapter(expandableAdapter);
    }

    @Override
    public AbstractSlideExpandableListAdapter getAdapter() {
        return expandableAdapter;
    }
}
