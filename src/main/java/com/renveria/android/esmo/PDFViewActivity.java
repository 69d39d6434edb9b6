package com.renveria.android.esmo;

import android.net.Uri;
import android.os.Bundle;

import org.lanreren.core.BaseViewerActivity;

/**
 * The library's reader: the in-app viewer, given the file Uri of the "uri" extra.
 */
public class PDFViewActivity extends BaseViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().setData(Uri.parse(getIntent().getStringExtra("uri")));
        super.onCreate(savedInstanceState);
    }
}
