/*
 * Shows the stored talking contacts in an expandable list and lets the user choose who is spoken
 * aloud: nobody, everybody, or a selection. Search text, sort choices, speak-mode changes,
 * deletions and onResume all lead to refreshMainView. That method rereads preferences, syncs the
 * radio group and quiet-time banner, queries the business object with the current search and sort
 * order, and rebuilds the adapter. Row buttons and picker results are handed to dispatcherHelper,
 * which shares the business instance set in onCreate. The quiet-time receiver is registered in
 * onResume and unregistered in onPause, so broadcasts update the banner only while the screen is
 * active. setAdsLogic has to be called before onCreateView, which calls Init on the ad object
 * directly.
 */
package com.zendavex.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendavex.free.adds.AdsLogic;
import com.zendavex.free.model.AlarmBusiness;
import com.zendavex.free.model.StringHelper;
import com.zendavex.free.model.TalkingContact;
import com.zendavex.free.model.TalkingContactBusiness;
import com.zendavex.free.model.TalkingContactsOrderHelper;
import com.zendavex.free.model.ToastHelper;
import com.zendavex.free.preferences.PreferencesDto;
import com.zendavex.free.preferences.PreferencesHelper;
import com.zendavex.free.quiettime.QuietScheduleHelper;
import com.zendavex.free.widgets.AbstractSlideExpandableListAdapter;
import com.zendavex.free.widgets.ActionSlideExpandableListView;
import com.zendavex.free.widgets.ExpandableRowViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a list of contacts.
 */
public class TalkingContactsFragment extends Fragment implements AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener,
        ActionSlideExpandableListView.OnActionClickListener, SearchView.OnQueryTextListener, RadioGroup.OnCheckedChangeListener,
        TalkingContactAdapter.TalkingContactRowCustomButtonListener, View.OnClickListener,
        QuietTimeChangeMessageReceiver.QuietTimeChangesListener {

    /**
     * Bound in onCreateView. configureInitialMessageOrList switches the four layouts so that
     * exactly one of three states is visible: the list, the empty or no-match message, or the
     * explanation of a non-selection speak mode.
     */
    private LinearLayout layoutListContacts;
    private LinearLayout layoutNoContacts;
    private LinearLayout layoutNoContactsClickPlus;
    private LinearLayout layoutNoSelectionMode;
    private ActionSlideExpandableListView listContacts;
    private RadioGroup radioGroupSpeak;
    private TextView speakIndicationTitle;
    private TextView speakIndicationInfo;
    private TextView noContactsMatches;
    private ImageButton seeChat;

    /**
     * Kept from onCreateOptionsMenu so showActionBarSelectionMenu can later show or hide items. It
     * stays null until the menu is created, which that method checks before using it.
     */
    private Menu topMenu;

    /**
     * Replaced on every refreshMainView. Row callbacks resolve positions against whichever
     * instance is current.
     */
    private TalkingContactAdapter contactsAdapter;

    /**
     * Latest search text, null until the user types. It is passed to the contact query and the
     * adapter, and inserted into the no-match message.
     */
    private String searchQuery;
    private TalkingContactBusiness business;

    /**
     * Created with this fragment, but it has no business object until onCreate supplies one.
     */
    private TalkingContactsActionsDispatcherHelper dispatcherHelper = new TalkingContactsActionsDispatcherHelper(this);

    private AdsLogic adsLogic;

    /**
     * Reloaded in onResume, refreshMainView and onQuietTimeChange. onCheckedChanged also patches
     * its people-speaking value in memory after writing it to storage.
     */
    private PreferencesDto preferences;

    /**
     * One receiver instance is reused across every register and unregister pair, so
     * unregisterReceiver in onPause refers to the same object registered in onResume.
     */
    private QuietTimeChangeMessageReceiver messageReceiver = new QuietTimeChangeMessageReceiver();

    private TextView textQuietPeriod;

    /**
     * Sort by name until onResume reads the stored option.
     */
    private int orderContacts = TalkingContactsOrderHelper.OrderByNameAsc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        business = new TalkingContactBusiness();
        // The dispatcher's inserts and deletes go through the same business object that
        // refreshMainView queries.
        dispatcherHelper.setBusiness(business);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A single try wraps every step, so an exception in one step skips all the steps after it,
        // including resuming the ad.
        try {
            preferences = PreferencesHelper.readPreferences(getActivity());

            // The sort order has to be loaded before refreshMainView queries contacts. Otherwise
            // the list uses the field's initial by-name order.
            orderContacts = new TalkingContactsOrderHelper().getStoreSortContactsOption(getActivity());

            // Paired with unRegisterMessageReceiver in onPause, so quiet-time broadcasts only
            // reach a resumed fragment.
            registerMessageReceiver();

            refreshMainView();

            getAdsLogic().resumeAdd();
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering first keeps broadcasts from reaching the view while the fragment is
            // paused.
            unRegisterMessageReceiver();

            getAdsLogic().pauseAdd();
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the ad after the fragment's own teardown. Any exception is ignored.
            getAdsLogic().destroyAdd();
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_contacts_actions, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Each edit in the search field calls onQueryTextChange, which refreshes the list.
        searchView.setOnQueryTextListener(this);

        // Stored before the next call so that showActionBarSelectionMenu finds a non-null menu.
        // This line reads preferences, so they must already be loaded.
        topMenu = menu;
        // Add, search and sort are visible only in selection mode, the one mode in which the list
        // itself is shown.
        showActionBarSelectionMenu(PreferencesDto.PEOPLE_SPEAKING_SELECTION.compareTo(preferences.getPeopleSpeaking()) == 0);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Intentionally empty
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes come back from creating or editing a contact, from the WhatsApp
        // contact picker and from the group picker.
        switch (requestCode) {
        case TalkingContactsActionsDispatcherHelper.CREATE_CONTACT_FROM_SCRATCH: {
            dispatcherHelper.createdContact(resultCode, data, getActivity());
            break;
        }
        case TalkingContactsActionsDispatcherHelper.SELECT_WHATSAPP_CONTACT: {
            // The helper turns resultCode and data into the chosen names. addSelectedContacts
            // ignores a null or empty list, such as a cancelled picker.
            ArrayList<String> selectedWhatsappContacts = dispatcherHelper.selectedWhatsappContacts(resultCode, data);

            addSelectedContacts(selectedWhatsappContacts, false);
            break;
        }
        case TalkingContactsActionsDispatcherHelper.SELECT_GROUP: {
            ArrayList<String> selectedGroups = dispatcherHelper.selectedGroups(resultCode, data);

            // Same path as single contacts, but the true flag makes the created entries groups.
            addSelectedContacts(selectedGroups, true);
            break;
        }
        }

        // Runs for every request code, including ones the switch does not handle, so the
        // transition and interstitial follow any returning activity.
        getActivity().overridePendingTransition(R.anim.in, R.anim.out);
        showFullScreenAdd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.sort_by_name:
            // Stores the choice, checks the item and refreshes; see performSortContactsAction.
            performSortContactsAction(item, TalkingContactsOrderHelper.OrderByNameAsc);
            return true;
        case R.id.sort_by_type:
            performSortContactsAction(item, TalkingContactsOrderHelper.OrderByType);
            return true;
        case R.id.add_group:
            // Starts the group picker. Its result comes back in onActivityResult under
            // SELECT_GROUP.
            dispatcherHelper.selectFromGroups();
            getActivity().overridePendingTransition(R.anim.in, R.anim.out);
            return true;
        case R.id.contact_from_whatsapp:
            // Starts the contact picker. Its result comes back under SELECT_WHATSAPP_CONTACT.
            dispatcherHelper.selectFromWhatsAppContacts();
            getActivity().overridePendingTransition(R.anim.in, R.anim.out);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);

        // Every view reference used by the refresh methods is bound here, so refreshMainView can
        // run only after onCreateView.
        layoutListContacts = (LinearLayout) rootView.findViewById(R.id.linearLayoutContactsList);
        layoutNoContacts = (LinearLayout) rootView.findViewById(R.id.linearLayoutNoContacts);
        listContacts = (ActionSlideExpandableListView) rootView.findViewById(R.id.listContacts);
        noContactsMatches = (TextView) rootView.findViewById(R.id.noContactsMatches);
        layoutNoContactsClickPlus = (LinearLayout) rootView.findViewById(R.id.linearLayoutNoContactsClickPlus);
        layoutNoSelectionMode = (LinearLayout) rootView.findViewById(R.id.linearLayoutNoSelectionMode);
        speakIndicationTitle = (TextView) rootView.findViewById(R.id.speakIndicationTitle);
        speakIndicationInfo = (TextView) rootView.findViewById(R.id.speakIndicationInfo);
        radioGroupSpeak = (RadioGroup) rootView.findViewById(R.id.radioGroupSpeak);
        seeChat = (ImageButton) rootView.findViewById(R.id.seeChat);
        textQuietPeriod = (TextView) rootView.findViewById(R.id.textQuietPeriod);

        // Routes the chat button to onClick(View), separate from the list's three-argument
        // onClick.
        seeChat.setOnClickListener(this);

        // Runs with no try around it, unlike the other ad calls, so it needs adsLogic to be set
        // already.
        getAdsLogic().Init(getActivity(), rootView, true, true);

        return rootView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zendavex.free.widgets.AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener#onExpand(android.view.View, int)
     */
    @Override
    public void onExpand(View itemView, int position) {
        // Both expand and collapse funnel into one method that differs only by the flag.
        performExpandCollapseAction(itemView, true, position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zendavex.free.widgets.AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener#onCollapse(android.view.View, int)
     */
    @Override
    public void onCollapse(View itemView, int position) {
        performExpandCollapseAction(itemView, false, position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zendavex.free.widgets.ActionSlideExpandableListView.OnActionClickListener#onClick(android.view.View, android.view.View, int)
     */
    @Override
    public void onClick(View listView, View buttonview, int position) {

        int viewId = buttonview.getId();
        // The position indexes the adapter built by the latest refreshMainView.
        TalkingContact selectedContact = (TalkingContact) contactsAdapter.getItem(position);

        switch (viewId) {
        case R.id.contactDelete: {
            // Nothing is deleted yet. The dialog asks for confirmation first.
            deleteContact(selectedContact);
            break;
        }
        case R.id.contactEdit: {
            // Editing reuses the creation path, passing the existing contact instead of a new one.
            dispatcherHelper.createContact(selectedContact);
            showFullScreenAdd();
            break;
        }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.seeChat: {
            dispatcherHelper.seeChatMessages();
            showFullScreenAdd();
            break;
        }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke rebuilds the adapter with the new filter. A cleared field gives an empty
        // query, which the empty-state branch treats as no search.
        searchQuery = newText;

        refreshMainView();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query;

        refreshMainView();
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zendavex.free.TalkingContactAdapter.TalkingContactRowCustomButtonListener#onButtonClickListener(int, com.zendavex.free.TalkingContactViewHolder)
     */
    @Override
    public void onButtonClickListener(int position, TalkingContactViewHolder holder) {
        // The position resolves against the current adapter's contacts.
        TalkingContact contact = (TalkingContact) contactsAdapter.getItem(position);

        // The flag is flipped and saved at once. Only this row's icon is redrawn; the adapter is
        // not rebuilt.
        contact.setSpeakAloud(!contact.isSpeakAloud());

        business.insertOrUpdate(contact, getActivity());

        int imageResourceId = contactsAdapter.calculateSpeakResource(contact);

        holder.getSpeakAloudImageButton().setImageResource(imageResourceId);

        showFullScreenAdd();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the nobody and selection buttons, including the everybody
        // button, maps to speaking for all.
        String peopleType = PreferencesDto.PEOPLE_SPEAKING_ALL;

        switch (checkedId) {
        case R.id.radioButtonSpeakNobody: {
            peopleType = PreferencesDto.PEOPLE_SPEAKING_NOBODY;
            break;
        }
        case R.id.radioButtonSpeakSelection: {
            peopleType = PreferencesDto.PEOPLE_SPEAKING_SELECTION;
            break;
        }
        }

        // Writes to storage first, then the in-memory copy. refreshMainView rereads storage
        // anyway, so both end up matching.
        PreferencesHelper.writePeopleSpeaking(getActivity(), peopleType);

        preferences.setPeopleSpeaking(peopleType);

        refreshMainView();

        showFullScreenAdd();
    }

    /**
     * Builds a confirmation dialog and deletes only when the user taps yes.
     */
    private void deleteContact(final TalkingContact contactToDelete) {
        AlertDialog.Builder deleteContactDialog = new AlertDialog.Builder(getActivity());

        StringBuilder title = new StringBuilder();

        // The title is the name, with " - " and the nickname appended when one exists. For
        // example, "Ann" with nickname "Annie" gives "Ann - Annie", and with no nickname just
        // "Ann".
        title.append(contactToDelete.getName());

        String nickName = contactToDelete.getNickName();

        if (StringHelper.isNotEmpty(nickName)) {
            title.append(" - ");
            title.append(nickName);
        }

        deleteContactDialog.setTitle(title);

        // Groups and single contacts get different confirmation texts.
        String message = (contactToDelete.isGroup() ? getActivity().getResources().getString(R.string.Sure_delete_group) : getActivity()
                .getResources().getString(R.string.Sure_delete_contact));

        deleteContactDialog.setMessage(message);

        deleteContactDialog.setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes through the dispatcher, then rebuilds the list so the row disappears.
                dispatcherHelper.deleteContact(contactToDelete, getActivity());

                refreshMainView();
            }
        });

        deleteContactDialog.setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining only closes the dialog; the contact and the list are untouched.
                dialog.cancel();
            }
        });

        deleteContactDialog.show();
    }

    /**
     * Hides the banner outside the quiet schedule. Inside it, the helper computes the text for the
     * current preferences.
     */
    public void configureQuietScheduleText(PreferencesDto preferencesDto) {
        QuietScheduleHelper quietScheduleHelper = new QuietScheduleHelper();
        boolean inQuietSchedule = quietScheduleHelper.inQuietSchedule(preferencesDto);

        if (inQuietSchedule == false) {
            textQuietPeriod.setVisibility(View.GONE);
        } else {
            String quietTimeText = quietScheduleHelper.calculateQuietTimeText(preferencesDto, getActivity());

            textQuietPeriod.setText(quietTimeText);
            textQuietPeriod.setVisibility(View.VISIBLE);
        }
    }

    private void refreshMainView() {
        // Rereading on every refresh picks up values changed elsewhere, for example by the
        // quiet-time settings.
        preferences = PreferencesHelper.readPreferences(getActivity());
        configurePeopleSpeakingRadioGroup();
        configureQuietScheduleText(preferences);

        List<TalkingContact> contacts = getContacts(searchQuery, orderContacts);

        configureInitialMessageOrList(contacts);

        // A fresh adapter is built on every refresh, so listeners registered on the old one are
        // lost and must be set again below.
        contactsAdapter = new TalkingContactAdapter(getActivity(), contacts, searchQuery);

        contactsAdapter.setCustomButtonListener(this);

        listContacts.setAdapter(contactsAdapter);

        listContacts.getAdapter().setItemExpandCollapseListener(this);
        // Only the delete and edit buttons inside expanded rows are routed to onClick(View, View,
        // int).
        listContacts.setItemActionListener(this, R.id.contactDelete, R.id.contactEdit);
    }

    private void configurePeopleSpeakingRadioGroup() {
        String peopleType = preferences.getPeopleSpeaking();

        int id;

        // Any stored value other than nobody or selection checks the everybody button.
        if (PreferencesDto.PEOPLE_SPEAKING_NOBODY.compareTo(peopleType) == 0) {
            id = R.id.radioButtonSpeakNobody;
        } else if (PreferencesDto.PEOPLE_SPEAKING_SELECTION.compareTo(peopleType) == 0) {
            id = R.id.radioButtonSpeakSelection;
        } else {
            id = R.id.radioButtonSpeakEverybody;
        }

        // From the second refresh on, the listener is already attached. check() with a different
        // id therefore calls onCheckedChanged, which writes the same value back and refreshes once
        // more. With an unchanged id, check() does nothing.
        radioGroupSpeak.check(id);
        radioGroupSpeak.setOnCheckedChangeListener(this);
    }

    private void configureInitialMessageOrList(List<TalkingContact> contacts) {
        String peopleType = preferences.getPeopleSpeaking();

        // Only selection mode shows the list or its empty state. The other modes show an
        // explanation instead.
        if (PreferencesDto.PEOPLE_SPEAKING_SELECTION.compareTo(peopleType) == 0) {
            layoutNoSelectionMode.setVisibility(View.GONE);

            speakIndicationTitle.setVisibility(View.GONE);
            speakIndicationInfo.setVisibility(View.GONE);

            showActionBarSelectionMenu(true);

            if (contacts.size() == 0) {
                // An empty result with search text means no match, not an empty store. The "click
                // plus" hint is shown only when no search is active.
                if (StringHelper.isNotEmpty(searchQuery)) {
                    String noContactsMatching = getActivity().getResources().getString(R.string.fragment_contacts_no_contact_matching);
                    // The search text fills the placeholder in the localized template. Searching
                    // "ann" with no hits puts "ann" into that message.
                    noContactsMatching = String.format(noContactsMatching, searchQuery);

                    noContactsMatches.setText(noContactsMatching);
                    layoutNoContactsClickPlus.setVisibility(View.GONE);
                } else {
                    noContactsMatches.setText(R.string.fragment_contacts_no_contacts);
                    layoutNoContactsClickPlus.setVisibility(View.VISIBLE);
                }

                layoutListContacts.setVisibility(View.GONE);
                layoutNoContacts.setVisibility(View.VISIBLE);
            } else {
                layoutListContacts.setVisibility(View.VISIBLE);
                layoutNoContacts.setVisibility(View.GONE);
                layoutNoContactsClickPlus.setVisibility(View.GONE);
            }
        } else {
            // All list-related layouts are hidden so that only the mode explanation remains.
            layoutListContacts.setVisibility(View.GONE);
            layoutNoContacts.setVisibility(View.GONE);
            layoutNoContactsClickPlus.setVisibility(View.GONE);

            layoutNoSelectionMode.setVisibility(View.VISIBLE);

            showActionBarSelectionMenu(false);

            // Texts are set only for everybody and nobody. Any other value leaves whatever text
            // the views already held.
            if (PreferencesDto.PEOPLE_SPEAKING_ALL.compareTo(peopleType) == 0) {
                String title = getActivity().getResources().getString(R.string.Speak_mode_mode_everybody_title);
                speakIndicationTitle.setText(title);
                String info = getActivity().getResources().getString(R.string.Speak_mode_mode_everybody_info);
                speakIndicationInfo.setText(info);
            }

            if (PreferencesDto.PEOPLE_SPEAKING_NOBODY.compareTo(peopleType) == 0) {
                String title = getActivity().getResources().getString(R.string.Speak_mode_mode_nobody_title);
                speakIndicationTitle.setText(title);
                String info = getActivity().getResources().getString(R.string.Speak_mode_mode_nobody_info);
                speakIndicationInfo.setText(info);
            }

            speakIndicationTitle.setVisibility(View.VISIBLE);
            speakIndicationInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu calls this again once it does.
     */
    private void showActionBarSelectionMenu(boolean showItems) {
        if (topMenu != null) {
            topMenu.findItem(R.id.action_add_new).setVisible(showItems);

            topMenu.findItem(R.id.search).setVisible(showItems);
            topMenu.findItem(R.id.action_sort).setVisible(showItems);

            if (showItems) {
                // Any order other than by name checks sort by type.
                int idToCheck = (orderContacts == TalkingContactsOrderHelper.OrderByNameAsc ? R.id.sort_by_name : R.id.sort_by_type);

                MenuItem menuItem = topMenu.findItem(idToCheck);

                // Guards against the menu resource lacking the chosen sort item.
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
    }

    /**
     * The expanded row view is handed to ExpandableRowViewHelper together with its contact. Any
     * exception, such as a failed cast of itemView, is ignored so that expanding never crashes the
     * list.
     */
    private void performExpandCollapseAction(View itemView, boolean expand, int position) {
        try {
            TalkingContact contact = (TalkingContact) contactsAdapter.getItem(position);

            if (contact != null) {
                LinearLayout expandedMenu = (LinearLayout) itemView;

                if (expandedMenu != null) {
                    ExpandableRowViewHelper expandableRowViewHelper = new ExpandableRowViewHelper();
                    expandableRowViewHelper.configureExpandableRowView(expand, contact, expandedMenu);
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Called after most user actions. Unlike the lifecycle ad calls, it checks for a missing ad
     * object.
     */
    private void showFullScreenAdd() {
        if (getAdsLogic() != null) {
            getAdsLogic().ShowInterstitialAdd();
        }
    }

    private List<TalkingContact> getContacts(String searchQuery, int order) {
        // Filtering by search text and ordering are done by the business object, not the adapter.
        return business.findContactsMatching(searchQuery, order, getActivity());
    }

    private void addSelectedContacts(ArrayList<String> selectedContacts, boolean groups) {
        // A null or empty selection, as from a cancelled picker, adds nothing.
        if (selectedContacts != null && selectedContacts.size() > 0) {
            if (selectedContacts.size() == 1) {
                String contactName = selectedContacts.get(0);

                // A single name goes to createContact, the same call the edit button uses. A
                // failure to build the contact shows a toast instead.
                TalkingContact contact = dispatcherHelper.createContactFromName(contactName, getActivity(), groups);

                if (contact != null) {
                    dispatcherHelper.createContact(contact);
                } else {
                    ToastHelper.showToast(R.string.unable_to_create_contact, getActivity());
                }
            } else {
                for (String contactName : selectedContacts) {
                    // For several names, contacts are saved directly without further screens.
                    // Names for which the helper returns null are skipped. For example, with three
                    // names and one null result, two contacts are inserted.
                    TalkingContact contact = dispatcherHelper.createContactIfDoesNotExist(contactName, getActivity(), groups);

                    if (contact != null) {
                        business.insertOrUpdate(contact, getActivity());
                    }
                }
            }
        }
    }

    private void registerMessageReceiver() {
        try {
            // The listener is set before registering, so the first broadcast can already reach
            // onQuietTimeChange.
            messageReceiver.setMessageListener(this);

            // Only broadcasts with the quiet-time action, sent through the local broadcast
            // manager, are received.
            IntentFilter mStatusIntentFilter = new IntentFilter(AlarmBusiness.ACTION_QUIET_TIME_CHANGES);

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, mStatusIntentFilter);
        } catch (Exception e) {
            // Do nothing
        }
    }

    private void unRegisterMessageReceiver() {
        try {
            // Failures here, such as unregistering a receiver that was never registered, are
            // ignored.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            // Do nothing
        }
    }

    private void performSortContactsAction(MenuItem item, int orderContactsTypeToStore) {
        try {
            // Storing the option lets the next onResume restore it. Picking sort by type stores
            // OrderByType, and the menu then checks that item.
            new TalkingContactsOrderHelper().storeSortContactsOption(getActivity(), orderContactsTypeToStore);

            item.setChecked(true);

            // The field is updated before the refresh because refreshMainView reads it for the
            // query.
            this.orderContacts = orderContactsTypeToStore;

            refreshMainView();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Null until setAdsLogic is called.
     */
    public AdsLogic getAdsLogic() {
        return adsLogic;
    }

    public void setAdsLogic(AdsLogic adsLogic) {
        this.adsLogic = adsLogic;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zendavex.free.QuietTimeChangeMessageReceiver.QuietTimeChangesListener#onQuietTimeChange()
     */
    @Override
    public void onQuietTimeChange() {
        // Only the quiet-time banner is updated; the contact list and speak-mode views are left as
        // they are.
        try {
            preferences = PreferencesHelper.readPreferences(getActivity());
            configureQuietScheduleText(preferences);
        } catch (Exception e) {
            // Do nothing
        }
    }

}
