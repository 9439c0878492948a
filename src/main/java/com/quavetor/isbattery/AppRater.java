/*
 * Counts launches in the private "apprater" preferences, stamps the first launch time once, and
 * shows a rating dialog once there have been at least seven launches and three days have passed
 * since the first. Rating or declining sets dontshowagain, which ends both the counting and the
 * dialog.
 */
package com.quavetor.isbattery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days, unless
 * the user has rated it or declined.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once set, this flag stops the count as well as the dialog.
		if(prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no launch was stored yet, so the first call stores now.
		if(firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();

		// Example: first launch at T; the seventh launch at T plus two days shows nothing, while
		// any launch at or after T plus 259,200,000 ms does.
		if(launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			ShowRateDialog(context, editor);
		}
	}

	/**
	 * The editor was already committed, so the buttons reuse it to add the flag. The neutral
	 * button stores nothing, so the dialog comes back on the next launch.
	 */
	private static void ShowRateDialog(final Context context, final SharedPreferences.Editor editor) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.rate_title)
			.setMessage(R.string.rate_message)
			.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editor.putBoolean("dontshowagain", true).commit();
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton(R.string.rate_later, null)
			.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editor.putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
