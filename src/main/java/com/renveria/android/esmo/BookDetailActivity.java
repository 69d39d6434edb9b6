/*
 * Shows one book's title, description and optional cover from intent extras and lets the user
 * download or share it. Its languages are read from the lang table by the "id" extra. When the
 * "nbLang" extra is 1 the download button starts AsyncDownload at once for the "pdf" extra and the
 * first language's locale; otherwise it opens a dialog listing the languages by display name and
 * downloads the ebook of the chosen one. Sharing sends a plain-text message built from the title
 * and string resources through a chooser.
 */
package com.renveria.android.esmo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Locale;

public class BookDetailActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.book_detail);
        FlurryAgent.onPageView();
        // The extras must be present, since b is used without a null check; missing keys give null
        // strings.
        final Bundle b = getIntent().getExtras();

        TextView titre = (TextView)findViewById(R.id.titre_detail);
        TextView desc = (TextView)findViewById(R.id.desc_detail);

        titre.setText(b.getString("titre"));
        desc.setText(b.getString("desc"));
        // When no cover bitmap is passed the cover view is hidden rather than left empty.
        Bitmap img = b.getParcelable("img");
        if(img != null){
            ((ImageView)findViewById(R.id.cover_detail)).setImageBitmap(img);
        }else{
            findViewById(R.id.cover_detail).setVisibility(View.GONE);
        }

        BookBDD bdd = new BookBDD(this);
        bdd.open();
        // The database is opened only for this read and closed before the views are wired.
        final ArrayList<Lang> langues = bdd.getAllLangs(b.getString("id"),b.getString("cover"));
        bdd.close();

        // langNames[i] names langues.get(i), so the dialog's index maps straight back into
        // langues.
        final String[] langNames = new String[langues.size()];



        Locale lc;
        Log.d("spawnInt", "debug : "+langues);
        for(int i=0;i<langues.size();i++){
            // The display name follows the device's default locale, e.g. code "fr" gives "French"
            // on an English device.
            lc = new Locale(langues.get(i).getLocale());
            String localeName = lc.getDisplayName();
            // Uppercases only the first character, e.g. "français" becomes "Français".
            localeName = localeName.substring(0,1).toUpperCase()+localeName.substring(1);
            langNames[i] = localeName;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_lang));
        builder.setItems(langNames, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row, and since langNames follows langues it selects the same
                // Lang; the book id still comes from the extras.
                AsyncDownload dwl = new AsyncDownload(b.getString("id"), langues.get(which).getEbook(), langues.get(which).getLocale(), BookDetailActivity.this);
                dwl.execute();
            }
        });
        // The dialog is built once here and shown again on each later click.
        final AlertDialog alert = builder.create();

        findViewById(R.id.dl_detail).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This tests the caller's "nbLang" extra, not langues.size(); the direct path
                // needs at least one lang row for langues.get(0).
                if(b.getInt("nbLang") == 1){
                    Toast.makeText(BookDetailActivity.this, BookDetailActivity.this.getString(R.string.download_started), Toast.LENGTH_SHORT).show();
                    String pdf = b.getString("pdf");
                    String id = b.getString("id");
                    AsyncDownload dwl = new AsyncDownload(id, pdf, langues.get(0).getLocale(), BookDetailActivity.this);
                    dwl.execute();

                }
                else {
                    alert.show();
                }
            }
        });

        findViewById(R.id.share_detail).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                // Add data to the intent, the receiving app will decide what to do with it.
                share.putExtra(Intent.EXTRA_SUBJECT, BookDetailActivity.this.getString(R.string.title_share_book));
                // Produces "<title>. <message> <share url>" from the extras and string resources.
                share.putExtra(Intent.EXTRA_TEXT, b.getString("titre")+ ". " + BookDetailActivity.this.getString(R.string.message_share_book)+" "+BookDetailActivity.this.getString(R.string.share_url));
                BookDetailActivity.this.startActivity(Intent.createChooser(share, BookDetailActivity.this.getString(R.string.share_with)));

            }
        });
    }
}
