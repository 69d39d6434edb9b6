/*
 * Shows the about screen, hides the library-type chooser and mirrors the stored "patient" flag in
 * a toggle button, while two buttons open the Information and Renveria screens. Each toggle click
 * writes the new "patient" value to the default shared preferences and also sets "reload" to true,
 * the same flag BddSQLite.onUpgrade sets.
 */
package com.renveria.android.esmo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import com.renveria.android.esmo.about.Renveria;
import com.renveria.android.esmo.about.Information;
import com.flurry.android.FlurryAgent;

public class AboutActivity extends Activity {
    SharedPreferences preferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.onPageView();
        this.setContentView(R.layout.about);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.LibTypeChoice).setVisibility(View.GONE);

        ToggleButton btnToggle = (ToggleButton)findViewById(R.id.patient);

        // The contains check means the default of true never applies: the toggle is checked only
        // when "patient" was stored as true, and a missing key leaves the layout's own initial
        // state.
        if(preferences.contains("patient") && preferences.getBoolean("patient",true)){
            btnToggle.setChecked(true);
        }
        findViewById(R.id.more_info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, Information.class);
                AboutActivity.this.startActivity(intent);
            }
        });

        findViewById(R.id.credits).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, Renveria.class);
                AboutActivity.this.startActivity(intent);
            }
        });
    }


    /**
     * Expects the clicked view to be a ToggleButton, since the cast throws for any other view.
     */
    public void onToggleClicked(View view) {
        boolean on = ((ToggleButton) view).isChecked();


        // "reload" is set on every click, before "patient", as its own apply.
        preferences.edit().putBoolean("reload",true).apply();



        // Both branches store the checked state, so "patient" always equals the toggle after a
        // click.
        if (on) {
            preferences.edit().putBoolean("patient",true).apply();
        } else {
            preferences.edit().putBoolean("patient",false).apply();
        }
    }
}
