/*
 * Draws battery state into home-screen widgets. onUpdate first reads the battery into
 * BatteryInfo's static fields and then draws, while the service broadcast only redraws from the
 * values already held. Both paths go through DrawWidgets, which draws into a new bitmap scaled by
 * size and sends one RemoteViews to every given id.
 */
package com.quavetor.isbattery.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.quavetor.isbattery.BatteryInfo;
import com.quavetor.isbattery.R;

/**
 * The 2x2 home-screen widget: the battery image with the remaining time. It is redrawn on the
 * "ACTION.WIDGET.UPDATE.FROM.SERVICE" broadcast that IsBatteryService and Alarm send.
 */
public class BatteryWidget1 extends AppWidgetProvider {

	/**
	 * The WidgetDrawing size: 0 draws on the 128x64 frame widget1fr_small, 1 on the 256x128
	 * frame widget1fr.
	 */
	protected int size = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// This runs first so the standard widget actions still reach onUpdate.
		super.onReceive(context, intent);
		if("ACTION.WIDGET.UPDATE.FROM.SERVICE".equals(intent.getAction())) {
			// The sender has just read the battery, so the widgets draw what BatteryInfo holds.
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// getClass() makes a BatteryWidget2 instance fetch its own ids, not those of
			// BatteryWidget1.
			DrawWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A widget placed in a new process reads the battery first, so it does not draw zeros.
		BatteryInfo.GetBatteryInformation(context.getApplicationContext());
		BatteryInfo.SetBatteryAnimValues(context.getApplicationContext());
		DrawWidgets(context, appWidgetManager, appWidgetIds);
	}

	private void DrawWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Shifting by size doubles both sides: 0 gives 128x64, and 1 gives 256x128.
		Bitmap bitmap = Bitmap.createBitmap(128 << size, 64 << size, Bitmap.Config.ARGB_8888);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget1layout);
		views.setImageViewBitmap(R.id.widgetImage, WidgetDrawing.DrawBattery(context, bitmap, size, true));
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
