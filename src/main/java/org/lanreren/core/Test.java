/*
 * On creation, immediately opens a fixed file, example.pdf in the download folder of external
 * storage, by sending an ACTION_VIEW intent to BaseViewerActivity.
 */
package org.lanreren.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

public class Test extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/download");
		File pdf = new File(dir, "example.pdf");

		Uri uri = Uri.fromFile(pdf);

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// setClass makes the intent explicit, so only BaseViewerActivity receives it rather than
		// any installed PDF viewer.
		intent.setClass(this, BaseViewerActivity.class);
		startActivity(intent);
	}
}
