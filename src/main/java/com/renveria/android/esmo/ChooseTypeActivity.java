package com.renveria.android.esmo;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;

/**
 * L'activité correspondant à l'écran de choix entre patient et professionnel
 *
 */
public class ChooseTypeActivity extends Activity {
    /**
     * Create the activity
     *
     * @param savedInstanceState
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose);
    }

    /**
     * @param view Le view sur lequel on a cliqué
     * @see View.OnClickListener#onClick(View)
     */
    public void onClickPatient(View view) {
        chooseType(true);
    }

    /**
     * @param view Le view sur lequel on a cliqué
     * @see View.OnClickListener#onClick(View)
     */
    public void onClickPro(View view) {
        chooseType(false);
    }

    /**
     * Selectionne le type, enregistre ce dernier dans les préférences et lance l'application principale
     *
     * @param patient Le type selectionné
     */
    private void chooseType(boolean patient) {
        // On Android M and later, the type is stored only when storage write permission is
        // granted. The main screen opens either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setPreferences(patient);
            }
        } else {
            setPreferences(patient);
        }

        Intent intent = new Intent(ChooseTypeActivity.this, MainTabActivity.class);
        startActivity(intent);
    }

    private void setPreferences(boolean patient) {
        File dir = Environment.getExternalStoragePublicDirectory("esmoApp");

        File dirDownloadFile = new File(dir.getAbsolutePath() + "/files/.esmo/");

        // Ebooks downloaded under the previous type are deleted when a type is chosen.
        if (dirDownloadFile.exists()) {
            String[] children = dirDownloadFile.list();

            for (int i = 0; i < children.length; i++) {
                new File(dirDownloadFile, children[i]).delete();
            }
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChooseTypeActivity.this);

        // "reload" makes BooksActivity fetch the catalogue for the new type on its next resume.
        preferences
                .edit()
                .putBoolean("patient", patient)
                .putBoolean("reload", true)
                .apply();
    }
}
