/*
 * Adapts a list of contacts to rows that show each name, passed with the search pattern to a
 * highlight helper, plus a delete button. Button taps go to a single registered listener as row
 * positions. A separate list of selected positions, independent of the list view's own checked
 * state, decides which rows get the selected background. Each selection change calls
 * notifyDataSetChanged so the visible rows are redrawn at once.
 */
package com.zendavex.free.whatsappcontacts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendavex.free.R;
import com.zendavex.free.listutils.HighlightPatternInTextViewHelper;
import com.zendavex.free.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class AddContactsListAdapter extends BaseAdapter 
{
	private Activity activity;
    private List<Contact> listContacts;
    private String searchPattern;
    private HighlightPatternInTextViewHelper highlightPatternHelper;
	
	/**
	 * Null until setCustomButtonListener is called, and delete taps made before then are ignored.
	 */
	private AddContactsListAdapter.ContactRowCustomButtonListener customListener;
	
	private int selectedColor;
	private int transparentColor;
	
	public interface ContactRowCustomButtonListener 
	{
		void onButtonClickListener(int position);
	}
	
	/**
	 * Holds positions into listContacts, not contacts, so the entries only make sense while that
	 * same list is shown.
	 */
	private ArrayList<Integer> selectedItemsIndexes = new ArrayList<Integer>();
	
    public AddContactsListAdapter(Activity activity, List<Contact> listContacts, String searchPattern) 
    {
        this.activity = activity;
        this.listContacts = listContacts;
        this.searchPattern = searchPattern;
        this.highlightPatternHelper = new HighlightPatternInTextViewHelper();
        
    	this.transparentColor = this.activity.getResources().getColor(android.R.color.transparent);
    	this.selectedColor = this.activity.getResources().getColor(R.color.gray_holo_light);
    }

    @Override
    public int getCount() 
    {
        return listContacts.size();
    }

    @Override
    public Object getItem(int location) 
    {
        return listContacts.get(location);
    }

    @Override
    public long getItemId(int position) 
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        if (convertView == null) 
        {
            convertView = activity.getLayoutInflater().inflate(R.layout.add_contact_row, null);
        }
        
        fillContactEntryRowItemView(position, convertView);
        
        //Para que no aparezca color de seleccion y se vea el color de fondo declarado
        //en la vista del item. En caso de no especificar nada no se veria el resaltado
        convertView.setBackgroundColor(this.transparentColor);

        // Rows are recycled, so the reset to transparent just above is required: without it, a row
        // reused from a selected position would keep the gray background.
        if (selectedItemsIndexes.contains(position)) 
        { 
        	//cambio el color de fondo al item seleccionado
            convertView.setBackgroundColor(this.selectedColor); 
        }
        
        return convertView;
    }

	private void fillContactEntryRowItemView(final int position, View convertView) 
	{
		Contact contact = this.listContacts.get(position);
        TextView contactNameTextView = (TextView) convertView.findViewById(R.id.contactName);
        contactNameTextView.setText(contact.getName());
        
        highlightPatternHelper.highlightPattern(contactNameTextView, this.searchPattern);
        
        ImageButton removeContactButton = (ImageButton) convertView.findViewById(R.id.deleteContact);
        // A new listener is set on every bind, so a recycled row reports the position it now
        // shows, not the one it was first built for.
        removeContactButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                if (customListener != null) 
                {
                    customListener.onButtonClickListener(position);
                }
            }
        });
	}

	public void setCustomButtonListener(ContactRowCustomButtonListener listener) 
	{
	    this.customListener = listener;
	}
	
	public void setNewSelection(int position) 
	{
	    this.selectedItemsIndexes.add(position);
	    notifyDataSetChanged();
	}
	
	public ArrayList<Integer> getCurrentCheckedPositions() 
	{
	    // Returns the adapter's own list, not a copy. clearSelection swaps in a new list, so a
	    // reference taken earlier keeps its old entries.
	    return selectedItemsIndexes;
	}

	public void removeSelection(int position) 
	{
	    // The cast makes remove match by value. For position 3, remove((Integer) 3) drops the
	    // entry 3 wherever it sits, while remove(3) would drop the fourth entry.
	    selectedItemsIndexes.remove((Integer) position);
	    notifyDataSetChanged();
	}

	public void clearSelection() 
	{
	    selectedItemsIndexes = new ArrayList<Integer>();
	    notifyDataSetChanged();
	}
	
	public int getSelectionCount() 
	{
	    return selectedItemsIndexes.size();
	}
}
