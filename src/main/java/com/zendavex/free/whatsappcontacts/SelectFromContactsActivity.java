/*
 * Holds no state of its own. FragmentSelectFromContacts fills android.R.id.content and does the
 * picking, and it is added only on first creation so a recreated activity keeps a single copy.
 */
package com.zendavex.free.whatsappcontacts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user pick contacts seen in notifications; the choice comes back as this activity's result.
 */
public class SelectFromContactsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSelectFromContacts()).commit();
        }
    }
}
