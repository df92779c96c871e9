/*
 * Hosts FragmentSeeChat as the whole window content and adds it only on first creation. Listing,
 * searching and replying all live in that fragment.
 */
package com.zendavex.free.seechat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the stored messages, newest first, with search and a reply box.
 */
public class SeeChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSeeChat()).commit();
        }
    }
}
