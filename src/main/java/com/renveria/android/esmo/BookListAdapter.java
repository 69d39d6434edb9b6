/*
 * Turns a list of Book objects into rows of the book_list_view layout, reusing recycled rows
 * through a BookListView holder kept as the view's tag. Each row shows the title and short
 * description of the book's default language, a label marking downloaded or new books, and the
 * cover. The cover comes from the Book when it is already loaded; otherwise an AsyncImage task
 * fetches it and later fills both the row and the Book.
 */
package com.renveria.android.esmo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter  {
    /**
     * The list is kept by reference, so the rows reflect whatever it holds when the list view next
     * asks.
     */
    private ArrayList<Book> datas;
    private LayoutInflater inflater;
    Context context;

    public BookListAdapter(Context c, ArrayList<Book> ebooks) {
        this.inflater = LayoutInflater.from(c);
        this.context = c;
        this.datas = ebooks;
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        // Row ids are the books' real ids, not their positions.
        return datas.get(position).getRealId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BookListView holder = null;
        if (convertView == null) {
            holder = new BookListView();

            // On indique qu'il faut étendre le champ de notre ligne avec le modèle que l'on a créé
            convertView = inflater.inflate(R.layout.book_list_view, null);

            // puis ajouter un holder avec nos éléments graphiques
            holder.titre = (TextView)convertView.findViewById(R.id.titre_actu);
            holder.desc = (TextView)convertView.findViewById(R.id.desc_actu);
            holder.image = (ImageView)convertView.findViewById(R.id.img_actu);
            holder.etiquette = (ImageView)convertView.findViewById(R.id.img_etiquette_list);

            convertView.setTag(holder);

        } else {
            holder = (BookListView) convertView.getTag();
            // Clears the recycled row's old cover so the previous book's image isn't shown while
            // the new one loads.
            holder.image.setImageBitmap(null);
        }

        Book book = datas.get(position);
        Lang lng = book.getDefaultLang();

        // The downloaded label takes priority when a book is both local and new.
        if(book.isLocal()){
            holder.etiquette.setImageDrawable(context.getResources().getDrawable(R.drawable.tongue_downloaded_list));
            holder.etiquette.setVisibility(View.VISIBLE);
        }else if(book.isNew()){
            holder.etiquette.setImageDrawable(context.getResources().getDrawable(R.drawable.tongue_new_list));
            holder.etiquette.setVisibility(View.VISIBLE);
        }else{
            holder.etiquette.setVisibility(View.GONE);
        }

        holder.titre.setText(lng.getTitre());
        holder.desc.setText(lng.getShortDesc());

        if(book.getImg() == null){
            // A new task starts on every bind while the Book has no bitmap, setting it on this
            // ImageView and on the Book when done.
            AsyncImage async = new AsyncImage(holder.image, this.context, book);
            async.execute();
        }else {
            holder.image.setImageBitmap(book.getImg());
        }

        return convertView;
    }






}
