/*
 * Dispatches a fetch by its first argument: "books" passes ws_book plus the second argument to
 * ContainerData with BookParseurXML; other keys yield null.
 */
package com.renveria.android.esmo;

import android.content.Context;

import java.util.ArrayList;

public class GestionWebservice {

	protected static ArrayList<?> get(String... param) {
		  Context ctx = BooksActivity.getAppContext();
		  if(param[0].equals("books"))
			return ContainerData.getDatas(ctx.getString(R.string.ws_book)+param[1], new BookParseurXML());
		  return null;
	}


}
