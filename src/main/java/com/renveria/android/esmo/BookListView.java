/*
 * Holds one list row's views so BookListAdapter avoids repeated lookups.
 */
package com.renveria.android.esmo;

import android.widget.ImageView;
import android.widget.TextView;

public class BookListView {
    public ImageView image;
    public ImageView etiquette;
    public TextView titre;
    public TextView desc;
}
