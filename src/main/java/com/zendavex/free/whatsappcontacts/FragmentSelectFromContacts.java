/*
 * Lets the user pick stored contacts and returns their names to the calling activity, either one
 * name by tapping a row or several through a long-press multiple-choice action mode. On each
 * resume the full list is loaded. Each refresh then queries the contacts matching the current
 * search text, sorts them, shows either the list or an empty-state message, and binds a fresh
 * adapter. Row delete buttons and the clean menu item confirm through dialogs, delete through the
 * business object, trim the cached full list, and refresh. Checked rows are mirrored into the
 * adapter's selection so they are highlighted and can be turned into names.
 */
package com.zendavex.free.whatsappcontacts;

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
import com.zendavex.free.model.Contact;
import com.zendavex.free.model.ContactBusiness;
import com.zendavex.free.model.ContactsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentSelectFromContacts extends Fragment implements AdapterView.OnItemClickListener, 
															  SearchView.OnQueryTextListener, 
															  AddContactsListAdapter.ContactRowCustomButtonListener,
															  AbsListView.MultiChoiceModeListener
{
	private ListView listViewContacts;
	private TextView emptyContacts;
	
	/**
	 * The list currently shown, filtered and sorted; the adapter indexes into this same list.
	 */
	private List<Contact> listContacts;
	
	/**
	 * Full list loaded in onResume. It is used only to tell "no contacts at all" from "no matches"
	 * when the shown list is empty, and it is kept in step on deletes.
	 */
	private List<Contact> unfilteredListContacts;
	
	private AddContactsListAdapter contactsListAdapter;
	
	private ContactBusiness contactsBusiness = new ContactBusiness();
	
	/**
	 * Null until the user types in the search view, and passed unchanged to both the query and the
	 * adapter.
	 */
	private String searchQuery;
	
	/**
	 * Time of the last accepted delete tap, in elapsedRealtime milliseconds.
	 */
	private long lastClickTime = 0;
	private static final int LAPSE_AVOID_DOUBLE_CLICK = 700;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called, which is where the search view gets its
		// listener.
		setHasOptionsMenu(true);
	}
	
	public View onCreateView(LayoutInflater inflater, 
							 ViewGroup container, 
							 Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_select_from_whatsapp_contacts, container, false);
		
		this.listViewContacts = (ListView) view.findViewById(R.id.listWhatsappContacts); 
		this.emptyContacts = (TextView) view.findViewById(R.id.contactsEmpty);
		
		this.listViewContacts.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
	    inflater.inflate(R.menu.add_contact_from_whatsapp, menu);
	    SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
	    search.setOnQueryTextListener(this);
		super.onCreateOptionsMenu(menu, inflater);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			case R.id.action_clean_contacts:
				askForCleanContacts();
				return true;
			case R.id.create_contact_ok:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() 
	{		
		super.onResume();
		
		try
		{
			// If loading or refreshing throws, the exception is dropped and the screen keeps what
			// it showed before.
			this.unfilteredListContacts = contactsBusiness.findContacts();
			refreshContactsList();
		}
		catch (Exception err)
		{}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, 
							View view, 
							int position,
							long id) 
	{
		Contact contact = (Contact) contactsListAdapter.getItem(position);
		ArrayList<String> contactNames = new ArrayList<String>(); 
        contactNames.add(contact.getName());
		// A tap returns at once with a one-name list, the same shape the multiple-choice path
		// returns.
		finishActivityWithResult(contactNames);
	}
	
	@Override
	public boolean onQueryTextChange(String newText) 
	{
		this.searchQuery = newText;
        // Each change re-queries and rebuilds the adapter, which also discards any row selection.
        refreshContactsList(); 
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) 
	{
		this.searchQuery = query;
        refreshContactsList(); 
		return true;
	}
	
	@Override
	public void onButtonClickListener(int position) 
	{
		// Preventing continuous clicks, using threshold of 700 ms
	    if (SystemClock.elapsedRealtime() - lastClickTime < LAPSE_AVOID_DOUBLE_CLICK)
	    {
	    	return;
	    }
	    
	    // Example: an accepted tap at 1000 ms blocks a tap at 1500 ms (500 < 700) but allows one
	    // at 1800 ms (800). lastClickTime moves only on accepted taps, so blocked taps don't
	    // extend the wait.
	    lastClickTime = SystemClock.elapsedRealtime();
	    Contact contactToDelete = (Contact) contactsListAdapter.getItem(position);
		askForDeleteContact(contactToDelete);
	}

	private void askForDeleteContact(final Contact contactToDelete)
	{
		AlertDialog.Builder delete_dialog = new AlertDialog.Builder(getActivity());
		
		//alert dialog properties
		delete_dialog.setTitle(contactToDelete.getName() + "");
		delete_dialog.setMessage(getActivity().getResources().getString(R.string.Sure_Delete_Contact));
		
		delete_dialog.setPositiveButton(getActivity().getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
		   
			public void onClick(DialogInterface dialog, int which) 
			{
		        contactsBusiness.deleteContact(contactToDelete,getActivity());
		        
		        if (unfilteredListContacts != null && unfilteredListContacts.size() > 0)
		        {
					for (int i = 0; i < unfilteredListContacts.size(); i++)
					{
						String currentContactName = unfilteredListContacts.get(i).getName();
						// Removes every entry with the same name, not just the first, because i--
						// after a removal makes the loop check the same index again. For [A, B, B,
						// C] when deleting B, index 1 is removed twice and the list ends as [A,
						// C].
						if (contactToDelete.getName().compareTo(currentContactName) == 0)
						{
				        	unfilteredListContacts.remove(i--);
						}
					}
		        }			    
		        
		        refreshContactsList();
			}
		});
		
		delete_dialog.setNegativeButton(getActivity().getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) 
			{
			    dialog.cancel();
			}
		});
		
		delete_dialog.show();
	}
	
	private void askForCleanContacts()
	{
		AlertDialog.Builder delete_dialog = new AlertDialog.Builder(getActivity());
		
		//alert dialog properties
		delete_dialog.setTitle(R.string.Clean_Contacts);
		delete_dialog.setMessage(getActivity().getResources().getString(R.string.Sure_Delete_Contacts));
		
		delete_dialog.setPositiveButton(getActivity().getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
		   
			public void onClick(DialogInterface dialog, int which) 
			{
				contactsBusiness = new ContactBusiness();
		        contactsBusiness.deleteAllContacts();
		        
		        if (unfilteredListContacts != null)
		        { 
		        	unfilteredListContacts.clear();
		        }
		        
		        refreshContactsList();	
			}
		});
		
		delete_dialog.setNegativeButton(getActivity().getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) 
		    {
		        dialog.cancel();
		    }
		});

		delete_dialog.show();
	}
	
	private void refreshContactsList() 
	{
		// The shown list comes from a fresh query, not from filtering unfilteredListContacts, so
		// deletions appear here through the business object.
		listContacts = contactsBusiness.findContactsMatching(this.searchQuery, getActivity());
		
		// Sorts in place the list returned by the query before it is handed to the adapter.
		Collections.sort(listContacts, new ContactsComparator.ContactComparatorAsc());
		
		//hide text empty if has content
		if (!listContacts.isEmpty())
		{
			this.listViewContacts.setVisibility(View.VISIBLE);
			this.emptyContacts.setVisibility(View.GONE);
		}
		else 
		{
			//if no contacts
			if (this.unfilteredListContacts == null || this.unfilteredListContacts.isEmpty())
			{
				//text empty if list is empty
				this.emptyContacts.setText(R.string.whatsapp_contacts_empty);
			}
			else
			{
				// Reached only when the full list has entries but none match, so the message is
				// filled with the current search text.
				String filledStringResource = String.format(getActivity().getResources().getString(R.string.no_whatsapp_contacts_matching), this.searchQuery);
				//fields no match
				this.emptyContacts.setText(filledStringResource);
			}
			
			//show text empty if has no content
			this.listViewContacts.setVisibility(View.GONE);
			this.emptyContacts.setVisibility(View.VISIBLE);
		}
		
		//for highlighting search string matches
	    contactsListAdapter = new AddContactsListAdapter(getActivity(), listContacts, this.searchQuery);
	    contactsListAdapter.setCustomButtonListener(this);
	    listViewContacts.setAdapter(contactsListAdapter);
	    
	    // Modal multiple choice starts the action mode on long press, and item checks then arrive
	    // in onItemCheckedStateChanged.
	    listViewContacts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
	    listViewContacts.setMultiChoiceModeListener(this);
	}
	
	@Override
    public void onItemCheckedStateChanged(ActionMode mode, 
			  							  int position, 
			  							  long id, 
			  							  boolean checked) 
    {
        if (checked) 
        {
        	// The adapter's selection drives the row background and the count in the title.
        	contactsListAdapter.setNewSelection(position);
        } 
        else 
        {
        	contactsListAdapter.removeSelection(position);
        } 

        String checkOption = String.format(getActivity().getResources().getString(R.string.Add_contacts_number), contactsListAdapter.getSelectionCount());
        mode.setTitle(checkOption);
    }

	@Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) 
	{
        switch (item.getItemId()) 
        {
            case R.id.create_multiples_contact_ok:
            	// Names are read before mode.finish(), because finishing the mode leads to
            	// onDestroyActionMode, which clears the adapter's selection.
            	ArrayList<String> selectedContactNames = calculateSelectedContactsNames();
        		
            	mode.finish();
        		finishActivityWithResult(selectedContactNames);
        		
        		return true;
            default:
                return false;
        }
    }

	@Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) 
	{
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.add_multiple_contacts_from_whatsapp, menu); //Menu Resource, Menu
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) 
    {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

	@Override
    public void onDestroyActionMode(ActionMode mode) 
	{
		contactsListAdapter.clearSelection();
    }
	
	private ArrayList<String> calculateSelectedContactsNames()
	{
		ArrayList<Integer> selectedPositions =  contactsListAdapter.getCurrentCheckedPositions();
		ArrayList<String> selectedNames = new ArrayList<String>();
		for (Integer position : selectedPositions)
		{
			Contact contact = (Contact) contactsListAdapter.getItem(position);
			selectedNames.add(contact.getName());
		}
		
		return selectedNames;
	}
	
	private void finishActivityWithResult(ArrayList<String> contacts)
	{
		Intent intent = new Intent();
        intent.setData(null);
        // The caller reads the chosen names as a list of strings under this key: one name for a
        // tap, or one per checked row.
        intent.putExtra("CONTACT_NAMES", contacts);
        getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in, R.anim.out);
	}
}
