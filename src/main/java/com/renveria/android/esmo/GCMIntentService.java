/*
 * Handles push-registration callbacks and incoming push messages. On register or unregister,
 * setParams first fills the device fields. The service then sends an HTTP GET to the push server,
 * with a flag, the hashed Android ID, the registration id, OS version, language, country and model
 * encoded as path segments. Registration state is kept in default shared preferences under "regId"
 * and "registered". Each incoming message sets a "reload" preference and posts a notification that
 * reopens MainTabActivity with a loadData extra.
 */
package com.renveria.android.esmo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Shared by all callbacks and filled only by setParams, so they stay null until it has run.
	 */
	String OSVersion, deviceCountry, deviceLanguage, deviceModel, deviceID;
	
	@Override
	protected void onRegistered(Context ctx, String regId) {
		setParams(ctx);
		Log.d("debug GCM", "onMessage: " + regId);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.edit().putString("regId", regId).commit();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// hashCode gives a signed int, so this segment can start with a minus sign. Spaces in the
		// model become underscores, so "LGE_Nexus 5" is sent as "LGE_Nexus_5".
		String URL_GCM = getString(R.string.server_push) + "1/"+deviceID.hashCode()+"/"+regId+"/android/"+OSVersion+"/"+deviceLanguage+"/"+deviceCountry+"/"+deviceModel.replace(" ", "_")+"/2808";
		Log.d("spawnInt", "URL GCM : "+URL_GCM);
		HttpGet httpget = new HttpGet(URL_GCM);
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer result = new StringBuffer("");
			// Each line read is appended with the platform separator, so a one-line body "ok"
			// becomes "ok" plus separator, which is what the check below compares against.
			String NL = System.getProperty("line.separator");
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line + NL);
			}
			reader.close();
			String display = result.toString();
			Log.d("spawnInt", "result GCM : " + display);
			// Only an exact match sets "registered" to true; any other body leaves the stored flag
			// unchanged.
			if (display.equals("ok" + NL)) {
				Log.d("spawnInt", "result GCM : " + display);
				prefs.edit().putBoolean("registered", true).commit();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after either caught exception too, since neither catch rethrows.
		httpclient.getConnectionManager().shutdown();
	}

	@Override
	protected void onUnregistered(Context ctx, String regId) {
		setParams(ctx);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Same path layout as registration, but with a leading 0 segment and a different final
		// segment.
		HttpGet httpget = new HttpGet(getString(R.string.server_push) + "0/"+deviceID.hashCode()+"/"+regId+"/android/"+OSVersion+"/"+deviceLanguage+"/"+deviceCountry+"/"+deviceModel.replace(" ", "_")+"/1234");
		try {
			httpclient.execute(httpget);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both preferences are written whether or not the HTTP request succeeded.
		prefs.edit().putString("regId", regId).commit();
		prefs.edit().putBoolean("registered", false).commit();
	}

	@Override
	protected void onMessage(Context ctx, Intent intent) {
		Log.d("debug GCM", "onMessage");
		String msg = intent.getStringExtra("message");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		prefs.edit().putBoolean("reload", true).commit();
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = new Notification(R.drawable.puce_esmo,
				ctx.getString(R.string.app_name), System.currentTimeMillis());
		Intent intent2 = new Intent(ctx, MainTabActivity.class);
		intent2.putExtra("loadData", true);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainTabActivity in the task is brought to the
		// front and receives the intent instead of a new instance being created.
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent2, 0);
		note.setLatestEventInfo(ctx, ctx.getString(R.string.app_name), msg,
				pIntent);
		// The notification is new, so number goes from 0 to 1.
		note.number++;
		note.defaults |= Notification.DEFAULT_SOUND;
		note.defaults |= Notification.DEFAULT_VIBRATE;
		note.defaults |= Notification.DEFAULT_LIGHTS;
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is fixed at 0, so each new message replaces the previous notification rather than
		// stacking.
		mNotificationManager.notify(0, note);
	}

	@Override
	protected void onError(Context ctx, String errorId) {
		Log.d("debug GCM", "onError: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context ctx, String errorId) {
		Log.d("debug GCM", "onRecoverableError: " + errorId);
		// Returning false tells the GCM library not to retry after this error.
		return false;
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix check is case-sensitive. With manufacturer "LGE" and model "Nexus 5" the
		// result is "LGE_Nexus 5"; a model that already starts with "LGE" would be returned alone.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + "_" + model;
		}
	}

	/**
	 * Only the first character is changed: "htc" becomes "Htc", null or empty input gives "", and
	 * an already uppercase first letter returns s unchanged.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	private void setParams(Context ctx) {
		deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d("spawnInt", "deviceID : "+deviceID);
		OSVersion = Build.VERSION.RELEASE;
		Log.d("spawnInt", "OSVersion : " + OSVersion);
		// getISO3Language gives a three-letter code such as "eng". The country below comes from
		// the resource configuration and may be an empty string.
		deviceLanguage = Locale.getDefault().getISO3Language();
		Log.d("spawnInt", "deviceLanguage : " + deviceLanguage);
		deviceCountry = ctx.getResources().getConfiguration().locale.getCountry();
		Log.d("spawnInt", "deviceCountry : " + deviceCountry);
		deviceModel = getDeviceName();
		Log.d("spawnInt", "deviceModel : " + deviceModel);
	}
}
