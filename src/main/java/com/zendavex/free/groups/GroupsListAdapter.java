/*
 * Feeds the group list to a ListView. Each row shows the name with the search pattern highlighted,
 * plus a delete button that reports the row's position to the registered listener. It also keeps
 * the checked row positions for multi-choice mode. Every change to that selection calls
 * notifyDataSetChanged, so rows redraw with the gray or transparent background. Positions index
 * into the list exactly as given, so they refer to the caller's filtered, sorted order.
 */
package com.zendavex.free.groups;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendavex.free.R;
import com.zendavex.free.listutils.HighlightPatternInTextViewHelper;
import com.zendavex.free.model.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupsListAdapter extends BaseAdapter {

	private Activity activity;
	private List<Group> listGroups;
	private String searchPattern;
	private HighlightPatternInTextViewHelper highlightPatternHelper;
	private int transparentColor;
	private int selectedColor;
	/**
	 * Holds row positions, not groups, so the entries are only valid for this adapter's list.
	 */
	private ArrayList<Integer> selectedItemsIndexes = new ArrayList<Integer>();
	private GroupRowCustomButtonListener customListener;

	public interface GroupRowCustomButtonListener {
		public void onButtonClickListener(int position);
	}

	public GroupsListAdapter(Activity activity, List<Group> listGroups, String searchPattern) {
		this.activity = activity;
		this.listGroups = listGroups;
		this.searchPattern = searchPattern;
		highlightPatternHelper = new HighlightPatternInTextViewHelper();
		// Both colors are resolved once here instead of on every getView call.
		transparentColor = activity.getResources().getColor(android.R.color.transparent);
		selectedColor = activity.getResources().getColor(R.color.gray_holo_light);
	}

	@Override
	public int getCount() {
		return listGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return listGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View listItemView = convertView;
		if (listItemView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			listItemView = layoutInflater.inflate(R.layout.group_row, null);
		}

		fillGroupEntryRowItemView(position, listItemView);
		// The background is reset first because a recycled view may still carry the selected color
		// from another position.
		listItemView.setBackgroundColor(transparentColor);
		if (selectedItemsIndexes.contains(position)) {
			listItemView.setBackgroundColor(selectedColor);
	    }
		
		return listItemView;
	}

	private void fillGroupEntryRowItemView(final int position, View listItemView) {
		Group group = listGroups.get(position);
		TextView groupName = (TextView) listItemView.findViewById(R.id.groupName);
		groupName.setText(group.getName());
		highlightPatternHelper.highlightPattern(groupName, searchPattern);
		ImageButton deleteButton = (ImageButton) listItemView.findViewById(R.id.deleteGroup);
		// The listener is set again on every bind so that a recycled row's button reports its
		// current position, not the one it was first made for.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is assigned after construction and may still be unset when rows are
				// first drawn.
				if (customListener != null) {
					customListener.onButtonClickListener(position);
				}
			}
		});
	}

	public void setCustomButtonListener(GroupRowCustomButtonListener listener) {
		this.customListener = listener;
	}

	public void setNewSelection(int position) {
		selectedItemsIndexes.add(position);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy; clearSelection later swaps in a new list, leaving a
	 * reference taken earlier with the old contents.
	 */
	public ArrayList<Integer> getCurrentCheckedPositions() {
		return selectedItemsIndexes;
	}

	public void removeSelection(int position) {
		// Integer.valueOf forces remove(Object), so the call removes by value. With [3, 5],
		// removing 5 leaves [3], whereas remove(int) would treat 5 as an index and go out of
		// bounds.
		selectedItemsIndexes.remove(Integer.valueOf(position));
		notifyDataSetChanged();
	}

	public void clearSelection() {
		selectedItemsIndexes = new ArrayList<Integer>();
		notifyDataSetChanged();
	}

	public int getSelectionCount() {
		return selectedItemsIndexes.size();
	}
	
}
