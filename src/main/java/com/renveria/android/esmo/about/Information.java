/*
 * Shows one string resource as padded text that fills the screen, and subclasses choose the string
 * by overriding textId, which onCreate reads once.
 */
package com.renveria.android.esmo.about;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renveria.android.esmo.R;

/**
 * Plain text screen opened by "more info" in the About tab.
 */
public class Information extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // The padding values are pixels, not dp.
        text.setPadding(32, 32, 32, 32);
        text.setText(textId());
        setContentView(text);
    }

    protected int textId() {
        return R.string.information_text;
    }
}
