/*
 * Renders a PDF, named by the path of the launching intent's data Uri, as a vertical list of page
 * images. onCreate opens a read-only descriptor and a PdfRenderer over it, and the inner adapter
 * draws each page on demand from that shared renderer. onDestroy closes both. When the file cannot
 * be opened, the activity logs and finishes before any adapter is set.
 */
package org.lanreren.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;

/**
 * In-app PDF viewer: shows the pages of the file that the intent's data names, one under the
 * other, each drawn to the width of the screen.
 */
public class BaseViewerActivity extends Activity {

	private ParcelFileDescriptor descriptor;
	private PdfRenderer renderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView pages = new ListView(this);
		setContentView(pages);
		try {
			// Only the path of the data Uri is read, so it must name a local file.
			descriptor = ParcelFileDescriptor.open(new File(getIntent().getData().getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(descriptor);
		} catch (IOException e) {
			Log.e("BaseViewerActivity", "cannot open " + getIntent().getData(), e);
			finish();
			return;
		}
		pages.setAdapter(new PageAdapter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The renderer is closed before the descriptor it reads from, and either may be null
			// when opening failed.
			if (renderer != null) renderer.close();
			if (descriptor != null) descriptor.close();
		} catch (IOException e) {
			Log.e("BaseViewerActivity", "close", e);
		}
	}

	private class PageAdapter extends BaseAdapter {

		public int getCount() {
			return renderer.getPageCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView != null ? (ImageView) convertView : new ImageView(BaseViewerActivity.this);
			view.setAdjustViewBounds(true);
			int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
			PdfRenderer.Page page = renderer.openPage(position);
			// The height keeps the page's aspect ratio at the list width: a 612 by 792 page drawn
			// 1080 wide gives 1080*792/612 = 1397, because integer division drops the fraction.
			Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			// PdfRenderer allows one open page at a time, so the page is closed before the next
			// getView can open another.
			page.close();
			view.setImageBitmap(bitmap);
			return view;
		}
	}
}
