/*
 * Holds no state of its own. A single FragmentSelectFromGroups fills android.R.id.content, and it
 * is added only on first creation so a recreated activity does not stack a second copy.
 */
package com.zendavex.free.groups;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user pick groups seen in notifications; the choice comes back as this activity's result.
 */
public class SelectFromGroupsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSelectFromGroups()).commit();
        }
    }
}
