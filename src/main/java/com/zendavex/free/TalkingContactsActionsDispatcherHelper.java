package com.zendavex.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zendavex.free.createtalkingcontact.CreateTalkingContactActivity;
import com.zendavex.free.groups.SelectFromGroupsActivity;
import com.zendavex.free.model.TalkingContact;
import com.zendavex.free.model.TalkingContactBusiness;
import com.zendavex.free.seechat.SeeChatActivity;
import com.zendavex.free.whatsappcontacts.SelectFromContactsActivity;

import java.util.ArrayList;

/**
 * Starts pickers and screens through the fragment, so results return to the fragment's
 * onActivityResult with the request codes below. Every method that uses business needs setBusiness
 * first; otherwise the exception is swallowed and it gives false, null or nothing.
 */
public class TalkingContactsActionsDispatcherHelper {
    /**
     * Request codes must stay distinct, since the fragment tells results apart by them.
     */
    public static final int SELECT_WHATSAPP_CONTACT = 6;
    public static final int CREATE_CONTACT_FROM_SCRATCH = 5;
    public static final int SELECT_GROUP = 7;

    private final Fragment fragment;
    private TalkingContactBusiness business;

    public TalkingContactsActionsDispatcherHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Redirects user to Whatsapp contact picker
     */
    public void selectFromWhatsAppContacts() {
        try {
            // A detached fragment makes this throw. The exception is swallowed, so the action does
            // nothing.
            Intent selectFromContactsIntent = new Intent(this.fragment.getActivity(), SelectFromContactsActivity.class);
            this.fragment.startActivityForResult(selectFromContactsIntent, SELECT_WHATSAPP_CONTACT);
        }catch (Exception e) {
            //Eat it
        }
    }
    /**
     * Redirects user to Whatsapp groups picker
     */
    public void selectFromGroups() {
        try {
            Intent selectFromGroupsIntent = new Intent(this.fragment.getActivity(), SelectFromGroupsActivity.class);
            this.fragment.startActivityForResult(selectFromGroupsIntent, SELECT_GROUP);
        }catch (Exception e) {
            //Eat it
        }
    }


    /**
     * Create contact
     *
     * @param newContact
     */
    public void createContact(TalkingContact newContact) {
        try {
            Intent createTalkingContactIntent = new Intent(this.fragment.getActivity(), CreateTalkingContactActivity.class);
            // The "CONTACT_DTO" key must match the one read back in createdContact.
            createTalkingContactIntent.putExtra(TalkingContact.CONTACT_DTO, newContact);
            this.fragment.startActivityForResult(createTalkingContactIntent, CREATE_CONTACT_FROM_SCRATCH);
        }catch (Exception e) {
            //Eat it
        }
    }

    /**
     * Gets user selected whatsapp contacts
     * @param resultCode
     * @param data
     * @return
     */
    public ArrayList<String> selectedWhatsappContacts(int resultCode, Intent data) {
        // Gives an empty list when the picker is cancelled. With RESULT_OK but no "CONTACT_NAMES"
        // extra, getStringArrayListExtra returns null.
        ArrayList<String> selectedWhatsappContacts = new ArrayList<String>();
        if (resultCode == Activity.RESULT_OK) {
            try {
                selectedWhatsappContacts = data.getStringArrayListExtra("CONTACT_NAMES");
            }catch (Exception e) {
                //eat it
            }
        }
        return selectedWhatsappContacts;
    }

    /**
     * Gets user selected whatsapp groups
     * @param resultCode
     * @param data
     * @return
     */
    public ArrayList<String> selectedGroups(int resultCode, Intent data) {
        // Same rules as selectedWhatsappContacts, with the "GROUPS_NAMES" key.
        ArrayList<String> selectedWhatsappGroups = new ArrayList<String>();
        if (resultCode == Activity.RESULT_OK) {
            try {
                selectedWhatsappGroups = data.getStringArrayListExtra("GROUPS_NAMES");
            }catch (Exception e) {
                //eat it
            }
        }
        return selectedWhatsappGroups;
    }

    /**
     * Stores in db a created contact
     * @param resultCode
     * @param data
     * @param context
     * @return
     */
    public boolean createdContact(int resultCode, Intent data, Context context) {
        if (resultCode == Activity.RESULT_OK) {
            try {

                TalkingContact newContact = data.getParcelableExtra(TalkingContact.CONTACT_DTO);
                this.business.insertOrUpdate(newContact, context);
                // True only when the read and insertOrUpdate both finish without throwing.
                return true;
            }catch (Exception e) {
                //eat it
            }
        }
        return false;
    }

    /**
     * Removes a contact from the db if exists.
     *
     * @param contact
     * @param context
     */
    public void deleteContact(TalkingContact contact, Context context) {
        try {
            this.business.deleteContact(contact, context);
        }catch (Exception e) {
            //eat it
        }

    }

    /**
     * Creates a contact from a certain name. Does not store it in database
     *
     * @param name
     * @return
     */
    public TalkingContact createContactFromName(String name, Context context, boolean isGroup) {
        // Returns the stored contact when the name exists. Otherwise it gives a new unsaved one
        // with speakAloud on, or null if the lookup throws.
        TalkingContact newContact=null;
        try {
            newContact = this.business.findByName(name, context);
            if (newContact == null) {
                newContact = new TalkingContact();
                newContact.setName(name);
                newContact.setIsGroup(isGroup);
                newContact.setSpeakAloud(true);

            }
        } catch(Exception e) {
            //eat it
        }
        return newContact;
    }
    /**
     * Creates a contact from a certain name if it does not exist. Does not store it in database
     *
     * @param name
     * @return
     */
    public TalkingContact createContactIfDoesNotExist(String name, Context context, boolean isGroup) {
        // Returns null both when the name already exists and when the lookup throws. A non-null
        // result is always new and unsaved.
        TalkingContact newContact=null;
        try{
            //we check just in case
            TalkingContact existingContact = this.business.findByName(name, context);
            if (existingContact == null) {
                newContact = new TalkingContact();
                newContact.setName(name);
                newContact.setIsGroup(isGroup);
                newContact.setSpeakAloud(true);
            }
        } catch(Exception e) {
            //eat it
        }
        return newContact;
    }

    /**
     * Display chat details
     */
    public void seeChatMessages() {
        try {
            Intent seeChatIntent = new Intent(this.fragment.getActivity(), SeeChatActivity.class);
            // Plain start: no request code, so no result comes back.
            this.fragment.startActivity(seeChatIntent);
        }catch (Exception e) {
            //eat it
        }
    }

    public void setBusiness(TalkingContactBusiness business) {
        this.business = business;
    }
}
