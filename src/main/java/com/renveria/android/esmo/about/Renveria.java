package com.renveria.android.esmo.about;

import com.renveria.android.esmo.R;

/**
 * Credits screen opened by "credits" in the About tab.
 */
public class Renveria extends Information {

    @Override
    protected int textId() {
        return R.string.credits_text;
    }
}
