/*
 * Lists the stored groups so the user can pick some, and returns the picked names to the host
 * activity as a string list under "GROUPS_NAMES". Each time the fragment resumes it reloads every
 * group into unfilteredListGroups, then refreshGroupsList queries again with the current search
 * text, sorts by name and builds a new adapter. A single tap returns one name. A long press starts
 * a multi-choice action mode that returns all checked names. The row delete button and the clean
 * menu item delete through confirmation dialogs and then refresh the list.
 */
package com.zendavex.free.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.zendavex.free.R;
import com.zendavex.free.model.Group;
import com.zendavex.free.model.GroupBusiness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentSelectFromGroups extends Fragment implements AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener, GroupsListAdapter.GroupRowCustomButtonListener,
		AbsListView.MultiChoiceModeListener {

	private GroupBusiness business = new GroupBusiness();
	private List<Group> listGroups;
	/**
	 * Full unfiltered list, used only to tell "no groups at all" from "no group matches the
	 * search" when the filtered list is empty; both delete handlers keep it in step with the
	 * storage.
	 */
	private List<Group> unfilteredListGroups;
	private ListView listViewGroups;
	private TextView emptyGroups;
	private GroupsListAdapter groupsListAdapter;
	/**
	 * Null until the first search event, and passed unchanged to both the query and the adapter's
	 * highlighter.
	 */
	private String searchQuery;
	private long lastClickTime = 0;
	/**
	 * Minimum gap in milliseconds between delete-button clicks. With a click at 10,000 ms, a
	 * second click at 10,500 ms (a 500 ms gap) is ignored, while one at 10,800 ms goes through.
	 */
	private static final int LAPSE_AVOID_DOUBLE_CLICK = 700;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the search view and clean item
		// never appear.
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_select_groups, container, false);
		listViewGroups = (ListView) rootView.findViewById(R.id.listGroups);
		emptyGroups = (TextView) rootView.findViewById(R.id.groupsEmpty);
		listViewGroups.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add_group, menu);
		MenuItem searchMenuItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setOnQueryTextListener(this);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.create_contact_ok) {
			return true;
		}
		if (id == R.id.action_clean_groups) {
			askForCleanGroups();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Runs on every resume, so groups changed elsewhere show up. If loading throws, the
			// exception is dropped and the refresh is skipped.
			unfilteredListGroups = business.findGroups();
			refreshGroupsList();
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The adapter holds the filtered, sorted list, so the position matches the row the user
		// sees.
		Group selectedGroup = (Group) groupsListAdapter.getItem(position);
		ArrayList<String> selection = new ArrayList<String>();
		selection.add(selectedGroup.getName());
		finishActivityWithResult(selection);
	}

	@Override
	public boolean onQueryTextChange(String queryFilter) {
		// Every keystroke re-queries and rebuilds the adapter, the same as a submit.
		searchQuery = queryFilter;
		refreshGroupsList();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String queryFilter) {
		searchQuery = queryFilter;
		refreshGroupsList();
		return true;
	}

	@Override
	public void onButtonClickListener(int position) {
		// PREVENT double click
		if (SystemClock.elapsedRealtime() - lastClickTime < LAPSE_AVOID_DOUBLE_CLICK) {
			return;
		}
		// The time is recorded only for accepted clicks, so the window is measured from the last
		// click that went through.
		lastClickTime = SystemClock.elapsedRealtime();
		Group groupToDelete = (Group) groupsListAdapter.getItem(position);
        askForDeleteGroup(groupToDelete);
	}
	
	/**
	 * Queries the storage again rather than filtering unfilteredListGroups, and relies on onResume
	 * having set that list first.
	 */
	private void refreshGroupsList() {
		listGroups = business.findGroupsMatching(searchQuery, getActivity());
		Collections.sort(listGroups, new GroupsComparator.GroupComparatorAsc());
		if (listGroups.isEmpty()) {
			if (unfilteredListGroups.isEmpty()) {
				emptyGroups.setText(R.string.groups_empty);
			} else {
				String format = getActivity().getResources().getString(R.string.no_groups_matching);
				String text = String.format(format, searchQuery);
				emptyGroups.setText(text);
			}
			listViewGroups.setVisibility(View.GONE);
			emptyGroups.setVisibility(View.VISIBLE);
		} else {
			listViewGroups.setVisibility(View.VISIBLE);
			emptyGroups.setVisibility(View.GONE);
		}
		// A new adapter each time starts with an empty selection, so any checked positions from
		// the previous list are dropped.
		groupsListAdapter = new GroupsListAdapter(getActivity(), listGroups, searchQuery);
		groupsListAdapter.setCustomButtonListener(this);
		listViewGroups.setAdapter(groupsListAdapter);
		// Multiple-modal mode makes a long press start the action mode handled by the callbacks
		// below.
		listViewGroups.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listViewGroups.setMultiChoiceModeListener(this);
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		if (checked) {
			groupsListAdapter.setNewSelection(position);
		} else {
			groupsListAdapter.removeSelection(position);
		}
		// The action-mode title shows the running count of checked rows, which comes from the
		// adapter's selection list.
		String title = String.format(getActivity().getResources().getString(R.string.Add_groups_number),
				groupsListAdapter.getSelectionCount());
		mode.setTitle(title);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.create_multiples_group_ok) {
			// The names are gathered before mode.finish(), because finishing triggers
			// onDestroyActionMode, which clears the adapter's selection.
			ArrayList<String> selection = calculateSelectedGroupsNames();
			mode.finish();
			finishActivityWithResult(selection);
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.add_multiple_groups_from_whatsapp, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		groupsListAdapter.clearSelection();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework that the menu was not changed.
		return false;
	}
	
	private void askForCleanGroups() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.Clean_groups);
		alertDialogBuilder.setMessage(getActivity().getResources().getString(R.string.Sure_delete_groups));
		alertDialogBuilder.setPositiveButton(getActivity().getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The cached full list is cleared too, so the empty view shows the plain
						// "no groups" text rather than the no-match text.
						new GroupBusiness().deleteAllGroups();
						if (unfilteredListGroups != null) {
							unfilteredListGroups.clear();
						}
						FragmentSelectFromGroups.this.refreshGroupsList();
					}
				});
		alertDialogBuilder.setNegativeButton(getActivity().getResources().getString(R.string.no),
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.show();
	}
	
	private void askForDeleteGroup(final Group groupToDelete) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(groupToDelete.getName());
		alertDialogBuilder.setMessage(getActivity().getResources().getString(R.string.Sure_delete_group));
		alertDialogBuilder.setPositiveButton(getActivity().getResources().getString(R.string.yes), new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new GroupBusiness().deleteGroup(groupToDelete, getActivity());
						// Drops cached entries whose name equals the deleted group's name
						// (case-sensitive) before the list is rebuilt.
						if (unfilteredListGroups != null && unfilteredListGroups.size() > 0) {
							for (int i = 0; i < unfilteredListGroups.size(); i++) {
								String currentGroupName = unfilteredListGroups.get(i).getName();
								if (groupToDelete.getName().compareTo(currentGroupName) == 0) {
									unfilteredListGroups.remove(i);
								}
							}
						}
						FragmentSelectFromGroups.this.refreshGroupsList();
					}
				});
		alertDialogBuilder.setNegativeButton(getActivity().getResources().getString(R.string.no), 
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.show();
	}
	
	private ArrayList<String> calculateSelectedGroupsNames() {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<Integer> currentCheckedGroupsPositions = groupsListAdapter.getCurrentCheckedPositions();
		for (Integer currentPosition : currentCheckedGroupsPositions) {
			Group selectedGroup = (Group) groupsListAdapter.getItem(currentPosition);
			String groupName = selectedGroup.getName();
			result.add(groupName);
		}
		return result;
	}

	/**
	 * Sets RESULT_OK with the names, finishes the host activity and applies the custom in/out
	 * animation to the closing transition.
	 */
	private void finishActivityWithResult(ArrayList<String> selectedGroupsNames) {
		Intent data = new Intent();
		data.setData(null);
		data.putExtra("GROUPS_NAMES", selectedGroupsNames);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.in, R.anim.out);
	}
	
}
