/*
 * Shows the books returned by BookBDD.getLibrary(false), whose PDF files sit in the
 * esmoApp/files/.esmo folder on public external storage, and lets the user read, flag or delete
 * them. onResume calls updateData, which refills the list the adapter was built on and starts an
 * AsyncDownload for each book whose file is absent. A tap logs a Flurry "Book_Read" event and
 * opens PDFViewActivity, falling back to a new download when the file is absent or the viewer
 * cannot start. A long press offers a dialog that calls setFavori or removeLibrary, each wrapped
 * in open and close.
 */
package com.renveria.android.esmo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LibraryActivity extends Activity {
	
	
	/**
	 * Receives the rows of the last getLibrary call; updateData replaces this reference each time.
	 */
	ArrayList<Book> booksTmp = new ArrayList<Book>();
	/**
	 * Shared with the adapter from onCreate on, so it is cleared and refilled in place; assigning
	 * a new list would leave the adapter on the old one.
	 */
	ArrayList<Book> booksCurrent = new ArrayList<Book>();
	BookBDD bookbdd = null;
	ListView listBook = null;
	SharedPreferences preferences = null;
	BookListAdapter adapter;
	File root = Environment.getExternalStoragePublicDirectory("esmoApp");
	/**
	 * Ebook names resolve under this folder; an ebook named book.pdf maps to
	 * esmoApp/files/.esmo/book.pdf.
	 */
	File dir = new File(root.getAbsolutePath()+"/files/.esmo/");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		
		//Initialisation
		bookbdd = new BookBDD(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this); 
		
		listBook = (ListView) findViewById(R.id.libraryList);
		adapter = new BookListAdapter(this, booksCurrent);
		// The list is empty until onResume runs updateData after onCreate.
		listBook.setAdapter(adapter);
		listBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			   Book book = (Book) listBook.getItemAtPosition(position);
			   if(book == null) return ;
			   //chemin du fichier pdf
			   File root = Environment.getExternalStoragePublicDirectory("esmoApp");
			   File dir = new File(root.getAbsolutePath()+"/files/.esmo/");
			   File file = new File(dir, book.getDefaultLang().getEbook());
			   //si fichier non trouvé on le re télécharge
			   if(!file.exists() || file.isDirectory()){
				   Toast.makeText(LibraryActivity.this,getString(R.string.file_corrupted), Toast.LENGTH_SHORT).show();
				   AsyncDownload dl = new AsyncDownload(book.getId(), book.getDefaultLang().getEbook(), book.getDefaultLang().getLocale(), LibraryActivity.this);
				   dl.execute();
			   } else {
				   //on lance la lecture du pdf
				   Uri uri = Uri.fromFile(file);

				   // The event records the book's title and the locale of its default language.
				   Map<String,String> eventParams = new HashMap<String,String>();
				   eventParams.put("title", book.getTitre() );  
				   eventParams.put("Lang", book.getDefaultLang().getLocale());  

				   FlurryAgent.logEvent("Book_Read", eventParams);


				   Intent intent = new Intent(LibraryActivity.this, PDFViewActivity.class);
				   // PDFViewActivity reads the file location as a string extra under "uri".
				   intent.putExtra("uri",uri.toString());
				   // If the viewer cannot be started, the error is logged, the user is told the
				   // file is corrupted and a new download of the same ebook begins.
				   try {
					   LibraryActivity.this.startActivity(intent);
				   } catch (Exception e) {
					   Log.d("debug lib", "erreur  " +e.toString());
					   Toast.makeText(LibraryActivity.this,getString(R.string.file_corrupted), Toast.LENGTH_SHORT).show();
					   AsyncDownload dl = new AsyncDownload(book.getId(), book.getDefaultLang().getEbook(), book.getDefaultLang().getLocale(),LibraryActivity.this);
					   dl.execute();
				   }
			   }
			}
		});
		
		//Suppression de la liste ou liste des favoris
		listBook.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				final Book book = (Book) listBook.getItemAtPosition(position);
				// Returning false leaves the long press unconsumed for an empty row.
				if(book == null) return false;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(LibraryActivity.this);
				builder.setTitle(book.getDefaultLang().getTitre());

				builder.setPositiveButton(R.string.book_favori, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Lang lang = book.getDefaultLang();
						bookbdd.open();
						// Only flags the book; the list is not reloaded, since flagging changes no
						// row's file.
						bookbdd.setFavori(book.getId(), lang.getLocale());
						bookbdd.close();
					}
				});
				
				builder.setNegativeButton(R.string.book_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Lang lang = book.getDefaultLang();
						bookbdd.open();
						// Deletes the database row, then the PDF file if it exists; updateData
						// runs before close and rebuilds the list from the database.
						bookbdd.removeLibrary(book.getId(), lang.getLocale());
						File file = new File(dir, lang.getEbook());
						if(file.exists()) file.delete();
						updateData();
						bookbdd.close();
					}
				});
				
				builder.show();
				
				
				// Returning true consumes the long press so it is not also delivered as a click.
				return true;
			}
		});
		
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	  super.onActivityResult(requestCode, resultCode, data);
	  //retour d'erreur de la lecture du fichier
	  if(requestCode == 1 && resultCode >= 0){
		  
		Log.d("debug lib", requestCode+ " " + resultCode);

		//on supprime le fichier et on relance son téléchargement sur le serveur
		Book book = (Book) listBook.getItemAtPosition(resultCode);
		File root = Environment.getExternalStoragePublicDirectory("esmoApp");
		File dir = new File(root.getAbsolutePath()+"/files/.esmo/");
		new File(dir,book.getDefaultLang().getEbook()).delete();
		Toast.makeText(LibraryActivity.this,getString(R.string.file_corrupted), Toast.LENGTH_SHORT).show();
		AsyncDownload dl = new AsyncDownload(book.getId(), book.getDefaultLang().getEbook(), book.getDefaultLang().getLocale(),this);
		dl.execute();
	  }
		
	}
	
	protected void onResume(){
		super.onResume();
		
		// Rebuilds the list each time the activity comes into view, so changes made from other
		// tabs appear here.
		updateData();
		
		FlurryAgent.onPageView();
	}
	
	
	// Mise à jour de la liste
	private void updateData(){
		bookbdd.open();
		booksCurrent.clear();
		// Passes false where FavoriActivity passes true; the two screens differ by this flag.
		booksTmp = bookbdd.getLibrary(false);

		for(Book book : booksTmp){
	    	String file = book.getDefaultLang().getEbook();
		   	// A book with no ebook file name is skipped and not listed.
		   	if(file==null) continue;
		   	File lib = new File(dir,file);
		   	// Both branches add the book, so a book whose download has just started is listed at
		   	// once.
		   	if(!lib.exists()){
		   		AsyncDownload dl = new AsyncDownload(book.getId(), book.getDefaultLang().getEbook(), book.getDefaultLang().getLocale(),this);
		   		dl.execute();
		   		booksCurrent.add(book);
		   	}else booksCurrent.add(book);
		}
		bookbdd.close();
		adapter.notifyDataSetChanged();
	}


}
