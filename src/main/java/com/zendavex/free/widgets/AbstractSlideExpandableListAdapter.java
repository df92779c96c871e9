/*
 * Delegates count, items and ids to the wrapped adapter and decorates each row it returns. getView
 * shows or hides the subclass's expandable part from openPosition and installs a click listener
 * that calls toggle. toggle moves openPosition, tells the optional listener, then rebinds all
 * rows. openPosition is the only shared state; it is a list position, so it is not tied to a
 * recycled view.
 */
package com.zendavex.free.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter so that each row has an expandable part, found by getExpandableView. One
 * row at a time is open: a tap on a row opens it, or closes it when it is the open one.
 */
public abstract class AbstractSlideExpandableListAdapter extends BaseAdapter {

    public interface OnItemExpandCollapseListener {
        void onExpand(View itemView, int position);

        void onCollapse(View itemView, int position);
    }

    /**
     * No observer is registered on the wrapped adapter, so its own data-change notifications are
     * not passed on by this class.
     */
    private final ListAdapter wrapped;
    /**
     * -1 while no row is open.
     */
    private int openPosition = -1;
    /**
     * Optional; null means taps still open and close rows but nobody is told.
     */
    private OnItemExpandCollapseListener expandCollapseListener;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * The part of the row that the tap shows and hides.
     */
    protected abstract View getExpandableView(View row);

    public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
        this.expandCollapseListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        // The subclass must return a non-null view inside the row, since its visibility is set on
        // every bind.
        final View expandable = getExpandableView(row);

        // Rows are recycled, so the open state is applied on every bind.
        expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);

        // Replaced on every bind, so a recycled row toggles its current position, not the one it
        // showed before. It also overrides any click listener the wrapped adapter put on the row
        // itself.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(expandable, position);
            }
        });

        return row;
    }

    private void toggle(View expandable, int position) {
        // With row 2 open, tapping 2 gives -1 and onCollapse(2). Tapping 5 instead opens 5, and
        // row 2 closes on the rebind, but only onExpand(5) is reported.
        if (openPosition == position) {
            openPosition = -1;
            if (expandCollapseListener != null) {
                expandCollapseListener.onCollapse(expandable, position);
            }
        } else {
            openPosition = position;
            if (expandCollapseListener != null) {
                expandCollapseListener.onExpand(expandable, position);
            }
        }
        // Binding again shows the open row's part and hides the one opened before.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }
}
