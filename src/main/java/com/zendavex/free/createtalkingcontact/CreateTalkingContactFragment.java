/*
 * Edits a talking contact's nickname and speak-aloud setting, shows its name with a person or
 * group icon, and returns the result to the calling activity. State moves through a Bundle with
 * fixed keys. onCreateView reads the saved state, or the arguments on first creation, and
 * onSaveInstanceState writes the same keys back. A banner ad is managed through AdsLogic and
 * follows the fragment's resume, pause and destroy. Choosing the OK menu item builds a
 * TalkingContact from the views and finishes the activity with it.
 */
package com.zendavex.free.createtalkingcontact;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavex.free.R;
import com.zendavex.free.adds.AdsLogic;
import com.zendavex.free.model.TalkingContact;

public class CreateTalkingContactFragment extends Fragment implements View.OnClickListener {
	
	private static final String SHOW_BANNER_KEY = "show_banner";
	private static final String CONTACT_ID = "id";
	private static final String NICKNAME_KEY = "nickname";
	private static final String NAME_KEY = "name";
	private static final String SPEAK_ALOUD_CONTACT_KEY = "speak_aloud_contact";
	private static final String IS_GROUP_KEY = "is_group";

	
	private EditText contactNickname;
	private TextView contactName;
	private Switch speakAloudContact;
	private ImageView contactOrGroupImage;
	private boolean isGroup = false;
	/**
	 * Null for a contact with no id; stored in bundles as -1.
	 */
	private Long contactId = null;
	private static final int LAPSE_AVOID_DOUBLE_CLICK = 800;	
    private AdsLogic adsLogic;
	private long lastClickTime = 0;
	private boolean showBanner = false;	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed so the OK item from onCreateOptionsMenu is shown and reaches
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
	    super.onSaveInstanceState(bundle);
	    copyViewToBundle(bundle);
	    copyViewAddsConfigToBundle(bundle);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_create_contact, container, false);
		adsLogic = new AdsLogic();
		contactNickname = (EditText)rootView.findViewById(R.id.createContactNickname);
		contactName = (TextView)rootView.findViewById(R.id.createContactName);
		speakAloudContact = (Switch)rootView.findViewById(R.id.speakAloud);
		
		contactOrGroupImage = (ImageView)rootView.findViewById(R.id.createContactNameIcon);
		
		// A non-null saved state is used ahead of the arguments, so edits survive recreation. When
		// neither exists, the copies below fail on a null bundle, so the fragment needs arguments.
		Bundle recoveredBundle = savedInstanceState;
		if (savedInstanceState == null) {
			recoveredBundle = getArguments();
		}
		copyBundleToView(recoveredBundle);
		copyBundleToViewAddsConfig(recoveredBundle);
				
		// Runs after the banner flag is read, and never requests the interstitial.
		adsLogic.Init(getActivity(), rootView, showBanner, false);

		return rootView;
	}
	

	
	
	@Override
	public void onResume(){
		super.onResume();
		
		try{
			getAdsLogic().resumeAdd();
		}catch (Exception ex) {
		}	
		
		
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
		
		try{
			getAdsLogic().pauseAdd();
		}catch (Exception ex) {
		}	
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		try{
			getAdsLogic().destroyAdd();
		}catch (Exception ex) {
		}	
		
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    
	    inflater.inflate(R.menu.create_contact, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		if (item.getItemId() != R.id.create_contact_ok){
			return super.onOptionsItemSelected(item);
		}
			TalkingContact contactDTO = fillContactWithViewContents();
			
			Intent returnIntent = new Intent();
			// The caller reads the edited contact from the result under
			// TalkingContact.CONTACT_DTO.
			returnIntent.putExtra(TalkingContact.CONTACT_DTO, contactDTO);
			getActivity().setResult(getActivity().RESULT_OK, returnIntent);
			getActivity().finish();
			// Called right after finish so the app's own in and out animations replace the default
			// closing transition.
			getActivity().overridePendingTransition(R.anim.in, R.anim.out);
			
		
		return true;
	}
	
	public void copyAddsConfigToBundle(boolean showBanner, Bundle bundle){
	    // Booleans are stored as bytes, 1 for true and 0 for false. A missing key reads back as 0,
	    // which means false.
	    bundle.putByte(SHOW_BANNER_KEY, (byte) (showBanner ? 1 : 0));
	}

	public void copyViewAddsConfigToBundle(Bundle bundle){
		copyAddsConfigToBundle(showBanner, bundle);
	}
	
	private void copyBundleToViewAddsConfig(Bundle bundle){
	    showBanner = bundle.getByte(SHOW_BANNER_KEY) != 0;
	}
	
	/**
	 * Writes a contact in the same key format that copyBundleToView reads, so the bundle can serve
	 * as this fragment's arguments.
	 */
	public void copyContactToBundle(TalkingContact contact, Bundle bundle) {
	    if (contact.getId() == null){
	    	bundle.putLong(CONTACT_ID, -1L);
	    } else {
	    	bundle.putLong(CONTACT_ID, contact.getId());
	    }	    
	    bundle.putString(NAME_KEY, contact.getName());
	    bundle.putString(NICKNAME_KEY, contact.getNickName());
	    bundle.putByte(SPEAK_ALOUD_CONTACT_KEY, (byte) (contact.isSpeakAloud() ? 1 : 0));
	    bundle.putByte(IS_GROUP_KEY, (byte) (contact.isGroup() ? 1 : 0));
	}
		
	private void copyViewToBundle(Bundle bundle) {
	    if (contactId == null){
	    	bundle.putLong(CONTACT_ID, -1L);
	    } else {
	    	bundle.putLong(CONTACT_ID, contactId);
	    }	    
	    bundle.putString(NAME_KEY, contactName.getText().toString());
	    bundle.putString(NICKNAME_KEY, contactNickname.getText().toString());
	    bundle.putByte(SPEAK_ALOUD_CONTACT_KEY, (byte) (speakAloudContact.isChecked() ? 1 : 0));
	    bundle.putByte(IS_GROUP_KEY, (byte) (isGroup ? 1 : 0));
	}

	private void copyBundleToView(Bundle bundle) {
		contactId = null;
	    // -1 marks no id, so a saved id of -1 comes back as null. A bundle without the key yields
	    // 0, which becomes id 0.
	    if (bundle.getLong(CONTACT_ID) != -1){
	    	contactId = bundle.getLong(CONTACT_ID);
	    }
	    contactName.setText(bundle.getString(NAME_KEY));
	    contactNickname.setText(bundle.getString(NICKNAME_KEY));
	    speakAloudContact.setChecked(bundle.getByte(SPEAK_ALOUD_CONTACT_KEY) != 0);
	    isGroup = bundle.getByte(IS_GROUP_KEY) != 0;
	    // Group contacts get the group icon and all others get the person icon.
	    int resId = isGroup ? R.drawable.ic_group_black_36dp : R.drawable.ic_person_black_36dp;
	    contactOrGroupImage.setImageResource(resId);
	}
		
	@Override
	public void onClick(View view) {
		// Same 800 ms debounce; only the time of the last accepted tap is updated.
		if (SystemClock.elapsedRealtime() - lastClickTime < LAPSE_AVOID_DOUBLE_CLICK){
			return;
		}
		
		lastClickTime = SystemClock.elapsedRealtime();
		
	}

	/**
	 * The id comes from the field rather than a view, so it is returned unchanged, including null.
	 */
	public TalkingContact fillContactWithViewContents() {
		TalkingContact contactDTO = new TalkingContact();
		contactDTO.setId(contactId);
		contactDTO.setNickName(contactNickname.getText().toString());
		contactDTO.setName(contactName.getText().toString());
		contactDTO.setSpeakAloud(speakAloudContact.isChecked());
		contactDTO.setIsGroup(isGroup);
		return contactDTO;
	}

	public AdsLogic getAdsLogic() {
		return adsLogic;
	}	
}
