/*
 * Loads a book's cover bitmap for a list row, first from the app cache directory under the cover's
 * file name and otherwise from the ws_cover URL plus that name. On success the bitmap is shown in
 * the given ImageView, stored on the Book so later binds reuse it, and written to the cache as
 * PNG, while a null result leaves view, Book and cache untouched. isInCacheDir guards both the
 * cache read and the cache write against names that resolve outside the cache directory.
 */
package com.renveria.android.esmo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImage extends AsyncTask<String, Void, Bitmap> {

    private ImageView imv;
    private String name;
    private Context context;
    private Book book;

    public AsyncImage(ImageView imv, Context context, Book book){
        this.imv = imv;

        this.context = context;
        this.name = book.getCover();
        this.book = book;
    }

    protected Bitmap doInBackground(String... entries) {
        File file = new File(context.getCacheDir(), this.name);
        // A cached file that fails to decode gives null and falls through to the network fetch.
        if(isInCacheDir(file)){
            Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
            if(img != null){
                return img;
            }
        }
        try {
            String coverimage = context.getString(R.string.ws_cover)+this.name;
            Log.e("spawnInt",coverimage);

            URL url = new URL(coverimage);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the data isn't an image; that null reaches
            // onPostExecute, which then does nothing.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (MalformedURLException e) {
            Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " + entries[0]);
        } catch (IOException e) {
            Log.d("RemoteImageHandler", "fetchImage IO exception: " + e);
        }
        return null;
    }

    protected void onPostExecute(Bitmap result) {
        if(result == null) return;

        imv.setImageBitmap(result);


        // Storing the bitmap on the Book lets BookListAdapter skip a new task when the row is
        // bound again.
        this.book.setImg(result);
        try{
            File file = new File(context.getCacheDir(), this.name);
            // This also runs when the bitmap came from the cache, so the same file is rewritten.
            if(!isInCacheDir(file)) return;
            FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
            // PNG is lossless, so the quality value 90 has no effect on the output.
            result.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only when the canonical path lies inside the cache directory, e.g. "a.png" passes and
     * "../a.png" fails; a canonicalisation error counts as outside.
     */
    private boolean isInCacheDir(File file) {
        try {
            String base = context.getCacheDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
