/*
 * Abstract base for welcome screens. It inflates activity_welcome and binds the inherited stack
 * field to welcome_stack, using this activity's fragment manager. It hides the stack on pause and
 * empties it on every resume.
 */
package com.landeza.wholefoodsmarket;

import android.os.Bundle;
import android.view.View;

import com.landeza.wholefoodsmarket.authentication.InsecureActivity;
import com.landeza.wholefoodsmarket.smash.WFMSmashActivity;

public abstract class WelcomeActivity extends WFMSmashActivity implements InsecureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // stack is assigned only after setContentView, because findViewById needs the inflated
        // layout.
        stack = findViewById(R.id.welcome_stack);
        stack.setFragmentManager(getSupportFragmentManager());
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (stack != null) {
            stack.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen clears the stack, so the stack does not keep fragments from
        // the previous visit.
        stack.emptyStack();
    }
}
