/*
 * Builds, posts and removes a persistent status-bar notification that shows the battery state.
 * showNotification keeps one static 64x32 bitmap between calls and has WidgetDrawing paint the
 * battery graph into it. It picks a numbered status icon for BatteryInfo.level through
 * getStatusIcon, then fills a custom RemoteViews layout with that image and a line of level,
 * temperature and remaining time. cancelNotification removes the notification with the same id 1
 * and recycles the shared bitmap, so the next showNotification call allocates a fresh one. Every
 * value displayed is read from static fields of BatteryInfo.
 */
package com.quavetor.isbattery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.quavetor.isbattery.widgets.WidgetDrawing;

public class NotificationHelper {
	/**
	 * Shared between showNotification and cancelNotification; null or recycled means it must be
	 * allocated again before anything draws into it.
	 */
	private static Bitmap iconBitmap = null;

	public static void showNotification(Context context) {
		// A recycled bitmap cannot back a Canvas, so it is replaced in that case as well as when
		// it is null.
		if (iconBitmap == null || iconBitmap.isRecycled()) {
			iconBitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		}
				
		Notification notifier = new Notification();
			
		// Draws into iconBitmap in place; the returned reference is the same bitmap, so it is not
		// stored.
		WidgetDrawing.DrawBatteryForNotification(context, iconBitmap);
		
		notifier.when = 0;
		// Picks a drawable matching the current level; see getStatusIcon for how out-of-range
		// levels are handled.
		notifier.icon = getStatusIcon(BatteryInfo.level);
		notifier.tickerText = "IS Battery";

		// get the NotificationManager service
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);

		// initialize the Expanded Notification
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.isbatterynorification);        
		contentView.setImageViewBitmap(R.id.notificationImage, iconBitmap);        
		contentView.setTextViewText(R.id.notificationTitle, "Battery Status");
		String unitstr = "\u00B0C";
		if(BatteryInfo.useFarenheit) unitstr = "\u00B0F";
		String rt = "";
		// The string "..." means no estimate is available yet, so the remaining time is left off
		// the line instead of printing the dots.
		if(!BatteryInfo.remainingTime.equals("...")) rt = BatteryInfo.remainingTime;
		// Example: level 57, temperature 31, Celsius and remainingTime "2h" produce "Level:%57
		// 31°C 2h"; with no estimate the same values end in a trailing space.
		contentView.setTextViewText(R.id.notificationText, "Level:%" + BatteryInfo.level + " " + BatteryInfo.temperature + unitstr + " " +rt);
		
		notifier.contentView = contentView;
		Intent notificationIntent = new Intent(context, IsBatteryMainActivity.class);

		// Tapping the notification opens the main activity; request code 0 and flags 0 mean the
		// PendingIntent is reused across calls rather than made unique.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
				notificationIntent,
				0);

		// what intent launches if you click the notification
		notifier.contentIntent = contentIntent;
		// FLAG_NO_CLEAR keeps the notification from being dismissed by the clear-all action, so in
		// the code shown only cancelNotification removes it.
		notifier.flags |= Notification.FLAG_NO_CLEAR;
		// the first parameter is the notification id
		mNotificationManager.notify(1, notifier);
	}

	public static void cancelNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Must use the same id 1 that showNotification posts under, or the notification stays up.
		mNotificationManager.cancel(1);

		// Frees the bitmap's pixel memory once the notification is gone; setting the field to null
		// makes the next showNotification allocate a new bitmap.
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
	}

	/**
	 * Maps a level of 1 to 100 to the drawable with the same number, i1 through i100. Level 0, any
	 * negative value and anything above 100 match no case and return the default i0.
	 */
	public static int getStatusIcon(int level) {
		int imageId = R.drawable.i0;

		switch (level) {
		case 1:
			imageId = R.drawable.i1;
			break;
		case 2:
			imageId = R.drawable.i2;
			break;
		case 3:
			imageId = R.drawable.i3;
			break;
		case 4:
			imageId = R.drawable.i4;
			break;
		case 5:
			imageId = R.drawable.i5;
			break;
		case 6:
			imageId = R.drawable.i6;
			break;
		case 7:
			imageId = R.drawable.i7;
			break;
		case 8:
			imageId = R.drawable.i8;
			break;
		case 9:
			imageId = R.drawable.i9;
			break;
		case 10:
			imageId = R.drawable.i10;
			break;
		case 11:
			imageId = R.drawable.i11;
			break;
		case 12:
			imageId = R.drawable.i12;
			break;
		case 13:
			imageId = R.drawable.i13;
			break;
		case 14:
			imageId = R.drawable.i14;
			break;
		case 15:
			imageId = R.drawable.i15;
			break;
		case 16:
			imageId = R.drawable.i16;
			break;
		case 17:
			imageId = R.drawable.i17;
			break;
		case 18:
			imageId = R.drawable.i18;
			break;
		case 19:
			imageId = R.drawable.i19;
			break;
		case 20:
			imageId = R.drawable.i20;
			break;
		case 21:
			imageId = R.drawable.i21;
			break;
		case 22:
			imageId = R.drawable.i22;
			break;
		case 23:
			imageId = R.drawable.i23;
			break;
		case 24:
			imageId = R.drawable.i24;
			break;
		case 25:
			imageId = R.drawable.i25;
			break;
		case 26:
			imageId = R.drawable.i26;
			break;
		case 27:
			imageId = R.drawable.i27;
			break;
		case 28:
			imageId = R.drawable.i28;
			break;
		case 29:
			imageId = R.drawable.i29;
			break;
		case 30:
			imageId = R.drawable.i30;
			break;
		case 31:
			imageId = R.drawable.i31;
			break;
		case 32:
			imageId = R.drawable.i32;
			break;
		case 33:
			imageId = R.drawable.i33;
			break;
		case 34:
			imageId = R.drawable.i34;
			break;
		case 35:
			imageId = R.drawable.i35;
			break;
		case 36:
			imageId = R.drawable.i36;
			break;
		case 37:
			imageId = R.drawable.i37;
			break;
		case 38:
			imageId = R.drawable.i38;
			break;
		case 39:
			imageId = R.drawable.i39;
			break;
		case 40:
			imageId = R.drawable.i40;
			break;
		case 41:
			imageId = R.drawable.i41;
			break;
		case 42:
			imageId = R.drawable.i42;
			break;
		case 43:
			imageId = R.drawable.i43;
			break;
		case 44:
			imageId = R.drawable.i44;
			break;
		case 45:
			imageId = R.drawable.i45;
			break;
		case 46:
			imageId = R.drawable.i46;
			break;
		case 47:
			imageId = R.drawable.i47;
			break;
		case 48:
			imageId = R.drawable.i48;
			break;
		case 49:
			imageId = R.drawable.i49;
			break;
		case 50:
			imageId = R.drawable.i50;
			break;
		case 51:
			imageId = R.drawable.i51;
			break;
		case 52:
			imageId = R.drawable.i52;
			break;
		case 53:
			imageId = R.drawable.i53;
			break;
		case 54:
			imageId = R.drawable.i54;
			break;
		case 55:
			imageId = R.drawable.i55;
			break;
		case 56:
			imageId = R.drawable.i56;
			break;
		case 57:
			imageId = R.drawable.i57;
			break;
		case 58:
			imageId = R.drawable.i58;
			break;
		case 59:
			imageId = R.drawable.i59;
			break;
		case 60:
			imageId = R.drawable.i60;
			break;
		case 61:
			imageId = R.drawable.i61;
			break;
		case 62:
			imageId = R.drawable.i62;
			break;
		case 63:
			imageId = R.drawable.i63;
			break;
		case 64:
			imageId = R.drawable.i64;
			break;
		case 65:
			imageId = R.drawable.i65;
			break;
		case 66:
			imageId = R.drawable.i66;
			break;
		case 67:
			imageId = R.drawable.i67;
			break;
		case 68:
			imageId = R.drawable.i68;
			break;
		case 69:
			imageId = R.drawable.i69;
			break;
		case 70:
			imageId = R.drawable.i70;
			break;
		case 71:
			imageId = R.drawable.i71;
			break;
		case 72:
			imageId = R.drawable.i72;
			break;
		case 73:
			imageId = R.drawable.i73;
			break;
		case 74:
			imageId = R.drawable.i74;
			break;
		case 75:
			imageId = R.drawable.i75;
			break;
		case 76:
			imageId = R.drawable.i76;
			break;
		case 77:
			imageId = R.drawable.i77;
			break;
		case 78:
			imageId = R.drawable.i78;
			break;
		case 79:
			imageId = R.drawable.i79;
			break;
		case 80:
			imageId = R.drawable.i80;
			break;
		case 81:
			imageId = R.drawable.i81;
			break;
		case 82:
			imageId = R.drawable.i82;
			break;
		case 83:
			imageId = R.drawable.i83;
			break;
		case 84:
			imageId = R.drawable.i84;
			break;
		case 85:
			imageId = R.drawable.i85;
			break;
		case 86:
			imageId = R.drawable.i86;
			break;
		case 87:
			imageId = R.drawable.i87;
			break;
		case 88:
			imageId = R.drawable.i88;
			break;
		case 89:
			imageId = R.drawable.i89;
			break;
		case 90:
			imageId = R.drawable.i90;
			break;
		case 91:
			imageId = R.drawable.i91;
			break;
		case 92:
			imageId = R.drawable.i92;
			break;
		case 93:
			imageId = R.drawable.i93;
			break;
		case 94:
			imageId = R.drawable.i94;
			break;
		case 95:
			imageId = R.drawable.i95;
			break;
		case 96:
			imageId = R.drawable.i96;
			break;
		case 97:
			imageId = R.drawable.i97;
			break;
		case 98:
			imageId = R.drawable.i98;
			break;
		case 99:
			imageId = R.drawable.i99;
			break;
		case 100:
			imageId = R.drawable.i100;
			break;
		}

		return imageId;
	}
}
