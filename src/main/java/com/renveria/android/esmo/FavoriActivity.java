/*
 * Shows the books returned by BookBDD.getLibrary(true), whose PDF files sit in the
 * esmoApp/files/.esmo folder on public external storage, and lets the user open, unflag or delete
 * them. onResume calls updateData, which refills the list that backs the adapter and starts an
 * AsyncDownload for each book whose file is absent. A tap opens PDFViewActivity on the file, or
 * starts a download when the file cannot be opened. A long press offers a dialog whose buttons
 * call removeFavori or removeLibrary. Each database use is wrapped in open and close.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;

public class FavoriActivity extends Activity {
	/**
	 * Receives the rows of the last getLibrary call; updateData replaces this reference each time
	 * rather than editing the list.
	 */
	ArrayList<Book> booksTmp = new ArrayList<Book>();
	/**
	 * The adapter is built on this very list object, so updateData must clear and refill it in
	 * place; assigning a new list here would leave the adapter showing the old one.
	 */
	ArrayList<Book> booksCurrent = new ArrayList<Book>();
	BookBDD bookbdd = null;
	ListView listBook = null;
	SharedPreferences preferences = null;
	BookListAdapter adapter;
	File root = Environment.getExternalStoragePublicDirectory("esmoApp");
	/**
	 * Ebook file names are resolved under this folder; a book whose ebook is named book.pdf maps
	 * to esmoApp/files/.esmo/book.pdf.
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
		
		//affichage 
		adapter = new BookListAdapter(this, booksCurrent);
		// The list starts empty here and is first filled by updateData in onResume, which runs
		// after onCreate.
		listBook.setAdapter(adapter);
		
		//listener pour lire le livre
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
				   Toast.makeText(FavoriActivity.this,getString(R.string.file_corrupted), Toast.LENGTH_SHORT).show();
				   AsyncDownload dl = new AsyncDownload(book.getId(), book.getDefaultLang().getEbook(), book.getDefaultLang().getLocale(), FavoriActivity.this);
				   dl.execute();
			   } else {
				   //on lance la lecture du pdf
				   Uri uri = Uri.fromFile(file);
				   Intent intent = new Intent(FavoriActivity.this, PDFViewActivity.class);
				   // PDFViewActivity gets the file location as a string extra under the key "uri".
				   intent.putExtra("uri",uri.toString());
				   FavoriActivity.this.startActivity(intent);
			   }
			}
		});
		
		//Suppression de la liste ou liste des favoris
		listBook.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				final Book book = (Book) listBook.getItemAtPosition(position);
				// Returning false leaves the long press unconsumed, so no dialog is shown for an
				// empty row.
				if(book == null) return false;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(FavoriActivity.this);
				builder.setTitle(book.getDefaultLang().getTitre());

				builder.setPositiveButton(R.string.book_remove_favori, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Lang lang = book.getDefaultLang();
						bookbdd.open();
						// The row is unflagged in the database and updateData then reloads the
						// list, so the book disappears from this screen if the database no longer
						// returns it.
						bookbdd.removeFavori(book.getId(), lang.getLocale());
						bookbdd.close();
						updateData();
					}
				});
				
				builder.setNegativeButton(R.string.book_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Lang lang = book.getDefaultLang();
						bookbdd.open();
						// Deletes the database row, then the PDF file if present; updateData runs
						// before close and reloads the list from the database.
						bookbdd.removeLibrary(book.getId(), lang.getLocale());
						File file = new File(dir, lang.getEbook());
						if(file.exists()) file.delete();
						
						updateData();
						bookbdd.close();
					}
				});
				
				builder.show();
				
				
				// Returning true consumes the long press so it is not also handled as a normal
				// click.
				return true;
			}
		});
		
	}
	
	/**
	 * Runs after onCreate and each time the activity comes back into view, so the list is rebuilt
	 * from the database on every return.
	 */
	protected void onResume(){
		super.onResume();
		//Mise à jour de l'affichage
		updateData();
		//Status Flurry
		FlurryAgent.onPageView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  //retour d'erreur de la lecture du fichier
	  if(requestCode == 1 && resultCode >= 0){
		//on supprime le fichier et on relance son téléchargement sur le serveur
		Book book = (Book) listBook.getItemAtPosition(resultCode);
		File root = Environment.getExternalStoragePublicDirectory("esmoApp");
		File dir = new File(root.getAbsolutePath()+"/files/.esmo/");
		new File(dir,book.getDefaultLang().getEbook()).delete();
		Toast.makeText(FavoriActivity.this,getString(R.string.file_corrupted), Toast.LENGTH_SHORT).show();
		AsyncDownload dl = new AsyncDownload(book.getId(), book.getDefaultLang().getEbook(), book.getDefaultLang().getLocale(),this);
		dl.execute();
	  }
		
	}
	
	// Mise à jour de la liste
	private void updateData(){
		bookbdd.open();
		booksCurrent.clear();
		booksTmp = bookbdd.getLibrary(true);
		
		for(Book book : booksTmp){
	    	String file = book.getDefaultLang().getEbook();
		   	// A book with no ebook file name is skipped and never shown.
		   	if(file==null) continue;
		   	File lib = new File(dir,file);
		   	// Both branches add the book, so a book whose file is still downloading is listed
		   	// right away.
		   	if(!lib.exists()){
		   		AsyncDownload dl = new AsyncDownload(book.getId(), book.getDefaultLang().getEbook(), book.getDefaultLang().getLocale(),this);
		   		dl.execute();
		   		booksCurrent.add(book);
		   	}else booksCurrent.add(book);
		}
		bookbdd.close();
		
		//actualise l'affichage
		adapter.notifyDataSetChanged();
	}
}
