/*
 * Hosts four tabs, Books, Library, Favourites and About, each showing its own activity. onCreate
 * initialises Flurry with the flurry_key string, inflates the layout, then builds each tab through
 * setupTab, which takes its indicator view from createTabView. A "loadData" flag from the
 * launching intent is forwarded to the Books tab. onStart and onStop open and close a Flurry
 * session around the visible lifetime, and onCreate asks for push registration unless the
 * "registered" preference is true.
 */
package com.renveria.android.esmo;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

public class MainTabActivity extends TabActivity {

	private TabHost tabHost;
	protected ImageView btnHeader = null, btnRefresh;
	protected View loader;
	
    @Override
    protected void onStart()
    {
       super.onStart();
       FlurryAgent.onStartSession(this);
    }
    @Override
    protected void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Flurry is configured here with logging off; onStart runs after onCreate, so the session
        // starts only once this setup is done.
        new FlurryAgent.Builder().withLogEnabled(false).build(this,getString(R.string.flurry_key));

        setContentView(R.layout.main_tab);
        
        btnHeader = (ImageView) findViewById(R.id.btn_header);
        btnRefresh = (ImageView) findViewById(R.id.btn_refresh_header);
        loader = findViewById(R.id.loader_book);
        
        tabHost = getTabHost();
         
        Bundle extras = getIntent().getExtras();
        
        Intent intent = new Intent(this, BooksActivity.class);
        // When the launching intent has extras but no "loadData" key, false is forwarded; with no
        // extras at all, no flag is added.
        if(extras!= null)
            intent.putExtra("loadData",extras.getBoolean("loadData",false));
        setupTab("Books","tab1",R.drawable.selector_book,intent);
        setupTab("Library","tab2", R.drawable.library, new Intent().setClass(this, LibraryActivity.class));
        setupTab("Favourites","tab3", R.drawable.favourites, new Intent().setClass(this, FavoriActivity.class));
        setupTab("About","tab4", R.drawable.about, new Intent().setClass(this, AboutActivity.class));

        // Asks for a push registration until GCMIntentService has stored "registered".
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("registered", false))
            GCMRegistrar.register(this, getString(R.string.gcm_sender_id));
         
    }
    
    /**
     * tabId becomes the spec's tag, while tag is only the label text shown on the indicator.
     */
    private void setupTab(String tag, String tabId, int imageId, Intent target) {
        tabHost.addTab(tabHost.newTabSpec(tabId).setIndicator(createTabView(tabHost.getContext(), tag, imageId)).setContent(target));
    }
     
    /**
     * Inflates one tab_item layout per call and fills its text and image, so each tab gets its own
     * indicator view.
     */
    private static View createTabView(final Context context, final String text, final int imageId) {
          LayoutInflater inflater = LayoutInflater.from(context);
          final View view = inflater.inflate(R.layout.tab_item, null);
          final TextView tv = (TextView) view.findViewById(R.id.tabsText);
          tv.setText(text);
          Drawable drawable = context.getResources().getDrawable(imageId);
          final ImageView img = (ImageView) view.findViewById(R.id.tabsImg);
          img.setImageDrawable(drawable);
          return view;
    }
}
