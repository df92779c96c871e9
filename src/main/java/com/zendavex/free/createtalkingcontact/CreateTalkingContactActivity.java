/*
 * Starts the contact editor. On first creation it reads the TalkingContact from the launching
 * intent and fills a fresh arguments Bundle through the fragment's copyContactToBundle, then
 * copyAddsConfigToBundle with true. It then adds the fragment as the whole window content.
 */
package com.zendavex.free.createtalkingcontact;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavex.free.model.TalkingContact;

/**
 * Hosts the editor for the TalkingContact passed in the "CONTACT_DTO" extra. The fragment hands
 * the edited contact back as this activity's result.
 */
public class CreateTalkingContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment with its own saved state.
        if (savedInstanceState == null) {
            CreateTalkingContactFragment fragment = new CreateTalkingContactFragment();
            // The extra may be absent, so contact can be null here; it is passed to
            // copyContactToBundle either way.
            TalkingContact contact = getIntent().getParcelableExtra(TalkingContact.CONTACT_DTO);

            Bundle arguments = new Bundle();
            fragment.copyContactToBundle(contact, arguments);
            fragment.copyAddsConfigToBundle(true, arguments);
            // Arguments are set before the commit, so the fragment has them when it is created,
            // and they are restored with it after recreation.
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
