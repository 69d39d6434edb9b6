/*
 * Downloads one ebook file in the background into the esmoApp/files/.esmo folder of external
 * public storage, then reports the outcome with a toast and records the book in the library table.
 * doInBackground returns a status code: 1 for a fresh download, -1 when the file is already there,
 * -2 when the folder can't be made and 0 for any other failure. onPostExecute maps each code to a
 * message and, for 1 and -1, inserts the (id, locale) pair through BookBDD, which ignores a pair
 * it already holds. The source URL is the ws_pdf string resource followed by the file name.
 */
package com.renveria.android.esmo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncDownload extends AsyncTask<String, Void, Integer> {

    private String id;
    private String name;
    private String urlEbook;
    private String locale;
    private Context context;

    /**
     * The name serves both as the URL suffix and as the local file name; context is used later on
     * the UI thread for toasts and the database.
     */
    public AsyncDownload(String id, String name, String locale, Context context){
        this.id = id;
        this.name = name;
        this.context = context;
        this.locale = locale;
        this.urlEbook = context.getString(R.string.ws_pdf)+name;
    }

    protected Integer doInBackground(String... entries) {
        // A null or empty name skips all work and returns 0, which the user sees as "file not
        // found".
        if(name != null && !name.equals("")) {
            File file = null;
            InputStream input = null;
            FileOutputStream ostream = null;
            try{
                File myDir = Environment.getExternalStoragePublicDirectory("esmoApp");

                SecurityManager checker = new SecurityManager();
                checker.checkWrite(myDir.getAbsolutePath());

                // This is the same folder BookBDD builds in its constructor to decide whether a
                // language's ebook counts as local.
                File dir = new File(myDir.getAbsolutePath() + "/files/.esmo/");
                if(!dir.exists() && !dir.mkdirs()){
                    return -2;
                }

                file = new File(dir, name);
                // Rejects names that resolve outside the folder, e.g. "../x.pdf", returning 0
                // before any network access.
                if(!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) return 0;
                // An existing file is not downloaded again; -1 still leads to the library insert.
                if(file.exists()) return -1;
                URL url = new URL(urlEbook);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                ostream = new FileOutputStream(file);
                long total = 0, last = 0;
                int newValue = 0, count, length = connection.getContentLength();
                byte data[] = new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // progress percentage, computed but not published
                    newValue = (int)total*100/length;
                    // Fires once per ten-percent step: at 30 percent last becomes 30, and later
                    // reads that still give 30 leave it unchanged.
                    if(newValue%10 == 0 && last != newValue){
                        last = newValue;
                    }
                    ostream.write(data, 0, count);
                }
                input.close();
                ostream.close();
                // 1 is returned only after the whole stream is written and both streams are
                // closed.
                return 1;

            } catch (MalformedURLException e) {
                // MalformedURLException is a subclass of IOException, so it must be caught first;
                // both paths fall through to return 0.
                Log.d("RemoteImageHandler", "AsyncDownload passed invalid URL: " + name + e);
            } catch (IOException e) {
                Log.d("RemoteImageHandler", "fetchImage IO exception: " + e);
                // A transfer that breaks midway leaves no partial file, so the next try fetches it
                // again.
                if(ostream != null) file.delete();
            } finally {
                // Each close has its own try so a failure closing the input can't stop the output
                // from being closed.
                try { if(input != null) input.close(); } catch (IOException e) {}
                try { if(ostream != null) ostream.close(); } catch (IOException e) {}
            }
        }
        return 0;
    }

    /**
     * Runs on the UI thread; every code doInBackground returns has a branch here.
     */
    protected void onPostExecute(Integer result) {

        boolean libraryInsert = false;
        if(result == 1){
            libraryInsert = true;
            Toast.makeText(context, context.getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
        }else if(result == -2){
            Toast.makeText(context, "error : directory", Toast.LENGTH_SHORT).show();
        }else if(result == -1){
            libraryInsert = true;
            Toast.makeText(context, context.getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show();
        }else if(result == 0){
            Toast.makeText(context, "error : file not found", Toast.LENGTH_SHORT).show();
        }
        // Opens and closes its own BookBDD, because insertLibrary needs an open handle.
        if(libraryInsert){
            BookBDD bdd = new BookBDD(context);
            bdd.open();
            bdd.insertLibrary(id, locale);
            bdd.close();
        }
    }
}
