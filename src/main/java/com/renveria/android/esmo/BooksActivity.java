/*
 * Shows the book catalogue as a list or as a tile mosaic inside a tab of MainTabActivity. onCreate
 * loads stored books from the local database into booksCurrent, the same list instance the list
 * adapter reads, and borrows the header button, refresh button and loader from the parent
 * activity. Pull-to-refresh, the refresh button and a pending "reload" preference all start
 * UpdateBook, which fetches books in the background for the patient or professional audience, then
 * replaces booksCurrent in place, redraws both views and stores the books in the database. The
 * "list" preference decides which view is visible and is flipped by the header button.
 */
package com.renveria.android.esmo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class BooksActivity extends Activity {

    BookListAdapter adapter;
    ImageView btnHeader;
    ImageView btnRefresh;
    Boolean list;
    View loader;
    /**
     * Written by the background fetch and read in onPostExecute on the UI thread.
     */
    ArrayList<Book> booksTmp = null;
    /**
     * Replaced by the database content in onCreate before the adapter is built; afterwards it is
     * only cleared and refilled so the adapter keeps seeing the same instance.
     */
    ArrayList<Book> booksCurrent = new ArrayList<>();
    RefreshableListView listBook = null;
    SharedPreferences preferences = null;
    BookBDD bookbdd = null;
    StateListDrawable selectorList = new StateListDrawable();
    StateListDrawable selectorMosaique = new StateListDrawable();
    /**
     * Application context saved in onCreate and exposed through getAppContext; null until the
     * first onCreate.
     */
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_books);

        BooksActivity.context = getApplicationContext();

        // Stored books fill the screen before any network fetch.
        bookbdd = new BookBDD(this);
        bookbdd.open();
        booksCurrent = bookbdd.getAllBook();
        bookbdd.close();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The activity must run as a child of MainTabActivity; any other parent makes this cast
        // fail.
        btnHeader = ((MainTabActivity) getParent()).btnHeader;
        btnRefresh = ((MainTabActivity) getParent()).btnRefresh;
        loader = ((MainTabActivity) getParent()).loader;

        // Defaults to the list view when the preference was never saved.
        list = preferences.getBoolean("list", true);
        listBook = (RefreshableListView) findViewById(R.id.listBook);
        adapter = new BookListAdapter(this, booksCurrent);

        listBook.setAdapter(adapter);

        listBook
                .setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

                    @Override
                    public void onRefresh(RefreshableListView listView) {
                        // When offline the pull ends at once with a toast; otherwise UpdateBook's
                        // onPostExecute ends it.
                        if (Tools.IsOnline(BooksActivity.this)) {
                            new UpdateBook().execute();
                        }
                        else {
                            listBook.completeRefreshing();
                            Toast.makeText(getApplicationContext(), getString(R.string.notconnected), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        listBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Book book = (Book) listBook.getItemAtPosition(position);
                if (book == null)
                    return;
                // Title, description and ebook come from the book's default language, while
                // category, date, cover and id come from the book itself.
                Lang bookLang = book.getDefaultLang();
                Intent i = new Intent(BooksActivity.this, BookDetailActivity.class);
                i.putExtra("titre", bookLang.getTitre());
                i.putExtra("desc", bookLang.getDesc());
                i.putExtra("cat", book.getCat());
                i.putExtra("date", book.getDate());
                i.putExtra("img", book.getImg());
                i.putExtra("cover", book.getCover());
                i.putExtra("id", book.getId());
                i.putExtra("pdf", bookLang.getEbook());
                i.putExtra("nbLang", book.langues.size());
                i.putExtra("url", book.getUrl());

                startActivity(i);
            }
        });

        updateMosaique();
        // A negative state means "not pressed"; the mosaic selector shows the list icon because
        // the button switches to the other view.
        selectorMosaique.addState(new int[]{-android.R.attr.state_pressed},
                getResources().getDrawable(R.drawable.bt_list));
        selectorMosaique.addState(new int[]{android.R.attr.state_pressed},
                getResources().getDrawable(R.drawable.bt_list_on));

        selectorList.addState(new int[]{-android.R.attr.state_pressed},
                getResources().getDrawable(R.drawable.bt_mosaic));
        selectorList.addState(new int[]{android.R.attr.state_pressed},
                getResources().getDrawable(R.drawable.bt_mosaic_on));

        btnHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifAffichage();
            }
        });

        // The loader is hidden when the fetch ends.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                new UpdateBook().execute();
            }
        });

        if (list) {
            (findViewById(R.id.listBook)).setVisibility(View.VISIBLE);
            (findViewById(R.id.mosaiqueview)).setVisibility(View.GONE);
        } else {
            (findViewById(R.id.listBook)).setVisibility(View.GONE);
            (findViewById(R.id.mosaiqueview)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.onPageView();

        // onPause hides the shared header buttons, so they are shown again here; the refresh
        // button only appears in mosaic mode.
        if (list)
            btnHeader.setImageDrawable(selectorList);
        else {
            btnRefresh.setVisibility(View.VISIBLE);
            btnHeader.setImageDrawable(selectorMosaique);
        }
        btnHeader.setVisibility(View.VISIBLE);

        if (booksCurrent.size() == 0)
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.empty).setVisibility(View.GONE);

        // The flag is cleared before fetching so the reload runs once even if the fetch fails;
        // when offline it stays set and is retried on the next resume.
        if (preferences.getBoolean("reload", false) && Tools.IsOnline(this)) {
            preferences.edit().putBoolean("reload", false).apply();
            new UpdateBook().execute();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The header buttons belong to the parent activity and are shared by its tabs, so this
        // screen hides them when leaving.
        btnHeader.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.GONE);
    }

    // Update layout for mosaic
    public void updateMosaique() {
        // Hides the empty placeholder when books exist but never shows it; every call rebuilds all
        // tiles from scratch.
        if (booksCurrent.size() != 0)
            findViewById(R.id.empty).setVisibility(View.GONE);
        RowLayout mosaiqueLayout = (RowLayout) findViewById(R.id.mosaiquelayout);
        mosaiqueLayout.removeAllViews();

        for (Book book : booksCurrent) {
            RelativeLayout tile = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.book_mosaique_view,
                    null);
            // Relies on the tile layout's child order: cover at index 0, badge at 1, touch overlay
            // at 2.
            ImageView cover = (ImageView) tile.getChildAt(0);
            // A book without a bitmap has its cover loaded asynchronously into the tile.
            if (book.getImg() == null) {
                AsyncImage async = new AsyncImage(cover, this, book);
                async.execute();
            } else {
                cover.setImageBitmap(book.getImg());
            }
            ImageView badge = (ImageView) tile.getChildAt(1);
            // The downloaded badge takes precedence over the new badge when both apply.
            if (book.isLocal()) {
                badge.setImageDrawable(getResources().getDrawable(R.drawable.tongue_downloaded_list));
                badge.setVisibility(View.VISIBLE);
            } else if (book.isNew()) {
                badge.setImageDrawable(getResources().getDrawable(R.drawable.tongue_new_list));
                badge.setVisibility(View.VISIBLE);
            } else
                badge.setVisibility(View.GONE);
            tile.setTag(book);
            // The book is read from the clicked view's tag, so the same listener serves both the
            // tile and its overlay; unlike the list click it sends no "url" extra.
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Book book = (Book) v.getTag();
                    Lang bookLang = book.getDefaultLang();
                    Intent i = new Intent(BooksActivity.this,
                            BookDetailActivity.class);
                    i.putExtra("titre", bookLang.getTitre());
                    i.putExtra("desc", bookLang.getDesc());
                    i.putExtra("cat", book.getCat());
                    i.putExtra("date", book.getDate());
                    i.putExtra("img", book.getImg());
                    i.putExtra("cover", book.getCover());
                    i.putExtra("id", book.getId());
                    i.putExtra("pdf", bookLang.getEbook());
                    i.putExtra("nbLang", book.langues.size());
                    startActivity(i);

                }
            };

            tile.setOnClickListener(clickListener);
            View touch = tile.getChildAt(2);
            touch.setTag(book);
            touch.setOnClickListener(clickListener);

            mosaiqueLayout.addView(tile);
        }

    }

    /**
     * Switches between list and mosaic, saves the choice and shows the refresh button only for the
     * mosaic.
     */
    protected void modifAffichage() {
        if (list) {
            list = false;
            preferences.edit().putBoolean("list", false).apply();
            btnHeader.setImageDrawable(selectorMosaique);
            (findViewById(R.id.listBook)).setVisibility(View.GONE);
            (findViewById(R.id.mosaiqueview)).setVisibility(View.VISIBLE);
            btnRefresh.setVisibility(View.VISIBLE);
        } else {
            list = true;
            preferences.edit().putBoolean("list", true).apply();
            btnHeader.setImageDrawable(selectorList);
            (findViewById(R.id.listBook)).setVisibility(View.VISIBLE);
            (findViewById(R.id.mosaiqueview)).setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
        }
    }

    private class UpdateBook extends AsyncTask<Void, Void, Void> {

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... arg0) {
            // Returns without touching booksTmp, so onPostExecute sees whatever an earlier run
            // left there, or null on the first run.
            if (!Tools.IsOnline(BooksActivity.this))
                return null;
            String query = "";
            // The audience comes from the "patient" preference, defaulting to professional.
            if (preferences.getBoolean("patient", false))
                query = "patient";
            else
                query = "professional";

            Log.d("spawnInt", "TEST DE LOG AVANT!!!");

            booksTmp = (ArrayList<Book>) GestionWebservice
                    .get("books", query);

            Log.d("spawnInt", "FIN TEST DE LOG!!!");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A failed fetch leaves the shown books and the database unchanged, and ends the
            // pull-to-refresh and the loader.
            if (booksTmp == null) {
                listBook.completeRefreshing();
                loader.setVisibility(View.GONE);
                return;
            }

            // Refilled in place so the adapter, which holds this instance, sees the new books.
            booksCurrent.clear();
            booksCurrent.addAll(booksTmp);

            listBook.completeRefreshing();
            adapter.notifyDataSetChanged();

            updateMosaique();
            loader.setVisibility(View.GONE);

            // The database is written after the screen is updated, with the same books now shown.
            bookbdd.insertAllBook(booksCurrent);

        }

    }

    public static Context getAppContext() {
        return BooksActivity.context;
    }

}
