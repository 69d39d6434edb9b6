/*
 * Builds and shows a modal error alert chosen by an integer code. Each known code gives a dialog
 * that cannot be dismissed by back or outside taps, and whose single button closes it and finishes
 * the hosting activity.
 */
package com.renveria.android.esmo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

public class EMDialogs {

	/**
	 * Codes accepted as the id argument of show; each selects one message string.
	 */
	static final int NOTCONNECTED = 0;
	static final int ERRORSERVER = 1;

	/**
	 * Convenience overload that passes a null message.
	 */
	public static void show(Context ctx, int id) {
		show(ctx, id, null);
	}

	public static void show(final Context ctx, int id, String msg) {
		Resources res = ctx.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// An id matching neither constant skips the switch, so an empty dialog is still created
		// and shown.
		switch (id) {
		case NOTCONNECTED:
			builder.setMessage(res.getString(R.string.notconnected))
					.setTitle(res.getString(R.string.error))
					.setCancelable(false)
					.setNeutralButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									((Activity) ctx).finish();
								}
							});
			break;
		case ERRORSERVER:
			builder.setMessage(res.getString(R.string.errorserver))
					.setTitle(res.getString(R.string.error))
					.setCancelable(false)
					.setNeutralButton(res.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									((Activity) ctx).finish();
								}
							});
			break;
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
