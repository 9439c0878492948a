/*
 * Shows the battery screen: it draws a battery picture into a shared bitmap through WidgetDrawing
 * and fills text views from the static fields of BatteryInfo. onCreate finds the views, wires the
 * buttons, keeps the bitmap and both background drawables in static fields so later instances
 * reuse them, builds the refresh runnable and adds a banner ad. The runnable reposts itself every
 * second. onWindowFocusChanged starts and stops it, and onDestroy removes it. Buttons and menu
 * items log an analytics event, then open settings, the system power usage screen, the store
 * search or a share chooser.
 */
package com.quavetor.isbattery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.quavetor.isbattery.widgets.WidgetDrawing;

public class IsBatteryMainActivity extends Activity {


	Runnable runnable;
	
	Handler drawingHandler;

	ImageView imgBattery;

	/**
	 * Static, so it outlives a single activity instance. It is recreated only when it is null or
	 * has been recycled, at 512 by 256 ARGB_8888, which is four bytes per pixel, or 524288 bytes.
	 */
	static Bitmap bgBitmap = null;
	static Drawable activityBgDrawable = null;
	static Drawable activityLandBgDrawable = null;

	TextView txtHealth;
	TextView txtVoltage;
	TextView txtTechno;
	TextView txtTemperature;
	TextView txtRemain;
	
	LinearLayout layout;
	
	Button settingsBtn;
	Button shareBtn;
	Button usageBtn;
	
	private InterstitialAd interstailAdView;
	AdView adView;
	
	private static boolean showInterstail=true; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Started before anything else in onCreate, so failures in the later setup steps can be
		// reported.
		Crashlytics.start(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.isbatterymainactivitylayout);

		//Alarm For Service
		Alarm alarm = new Alarm();
		alarm.SetAlarm(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		txtHealth = (TextView)findViewById(R.id.txtHealth);
		txtVoltage = (TextView)findViewById(R.id.txtVoltage);
		txtTechno = (TextView)findViewById(R.id.txtTechno);
		txtTemperature = (TextView)findViewById(R.id.txtTemperature);
		txtRemain = (TextView)findViewById(R.id.txtRemaining);

		layout = (LinearLayout)findViewById(R.id.layout1);
		
		settingsBtn = (Button)findViewById(R.id.settingsBtn);
		settingsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowSettingsActivity();			
			}
		});
		
		usageBtn = (Button)findViewById(R.id.usageBtn);
		usageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen name is set only around the send, so this event carries it and later
				// hits do not.
				ISBatteryApplication.getTracker().setScreenName("ISBatteryMainActivity");
				ISBatteryApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ISBatteryMainActivity").setAction("Clicked").setLabel("UsageBtn").setValue(1).build());
				ISBatteryApplication.getTracker().setScreenName(null);
				
				ShowPowerUsageActivity();
			}
		});
		
		shareBtn = (Button)findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ISBatteryApplication.getTracker().setScreenName("ISBatteryMainActivity");
				ISBatteryApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ISBatteryMainActivity").setAction("Clicked").setLabel("ShareThisApp").setValue(1).build());
				ISBatteryApplication.getTracker().setScreenName(null);
			
				ShareThisApp();
			}
		});
		
		//Initaliaze Bitmaps
		if(bgBitmap==null || bgBitmap.isRecycled())
			bgBitmap = Bitmap.createBitmap(512,256, Config.ARGB_8888);
		
		// Both drawables load once per process and are shared by every later instance of this
		// activity.
		if(activityBgDrawable==null)
			activityBgDrawable = getResources().getDrawable(R.drawable.activitybg);

		if(activityLandBgDrawable==null)
			activityLandBgDrawable = getResources().getDrawable(R.drawable.activitylandbg);
		

		imgBattery = (ImageView)findViewById(R.id.imgBattery);
		
		//Draw Battery On ImageView
		try { imgBattery.setImageBitmap(WidgetDrawing.DrawBattery(IsBatteryMainActivity.this, bgBitmap, 2, false)); } catch(Exception err) { }
			
		// Any rotation other than ROTATION_0 counts as landscape. For example, ROTATION_90 picks
		// the landscape background.
		if(display.getOrientation()==Surface.ROTATION_0)
			layout.setBackgroundDrawable(activityBgDrawable);
		else //Landscape
			layout.setBackgroundDrawable(activityLandBgDrawable);


		// Always null at this point in a new instance, because the field is not static.
		if(drawingHandler==null)
			drawingHandler = new Handler();

		// Runs on the main thread through drawingHandler, so it may touch the views directly.
		runnable = new Runnable() {
			@Override
			public void run() {
				// Redraws into the shared bitmap only while it is still usable. After recycle()
				// the bitmap can no longer be drawn on.
				if(bgBitmap!=null && !bgBitmap.isRecycled())
					try { WidgetDrawing.DrawBattery(IsBatteryMainActivity.this, bgBitmap, 2, false); } catch(Exception err) { }

				// There is no default case, so a health value not listed here leaves the previous
				// text and colour in place.
				switch(BatteryInfo.health) {
					case BatteryManager.BATTERY_HEALTH_COLD:
						txtHealth.setText(R.string.cold);
						txtHealth.setTextColor(Color.BLUE);
						break;
					case BatteryManager.BATTERY_HEALTH_DEAD:
						txtHealth.setText(R.string.dead);
						txtHealth.setTextColor(Color.RED);
						break;
					case BatteryManager.BATTERY_HEALTH_GOOD:
						txtHealth.setText(R.string.good);
						txtHealth.setTextColor(Color.GREEN);
						break;
					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						txtHealth.setText(R.string.overheat);
						txtHealth.setTextColor(Color.RED);
						break;
					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						txtHealth.setText(R.string.over_voltage);
						txtHealth.setTextColor(Color.RED);
						break;
					case BatteryManager.BATTERY_HEALTH_UNKNOWN:
						txtHealth.setText(R.string.unknown);
						txtHealth.setTextColor(Color.WHITE);
						break;
					case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
						txtHealth.setText(R.string.unspecified_failure);
						txtHealth.setTextColor(Color.RED);
						break;
				}

				txtRemain.setText(BatteryInfo.remainingTime);
				// The reading is shown as stored, with only a suffix added. For example, 4100
				// becomes "4100mv".
				txtVoltage.setText(BatteryInfo.voltage + "mv");
				txtTechno.setText(BatteryInfo.technology);
				
				// The unit follows the setting, while the number is shown as stored. For example,
				// 31 with useFarenheit false shows "31°C".
				if(BatteryInfo.useFarenheit)
					txtTemperature.setText(BatteryInfo.temperature +"\u00B0F");
				else
					txtTemperature.setText(BatteryInfo.temperature +"\u00B0C");
				
				// The runnable reschedules itself one second later, which keeps the loop alive.
				// removeCallbacks in onWindowFocusChanged or onDestroy is the only thing that
				// stops it.
				drawingHandler.postDelayed(runnable, 1000);
			}
		};

		LinearLayout bannerLayout = (LinearLayout)findViewById(R.id.bannerlayout);
		adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        bannerLayout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		
		// Called on every onCreate, so it runs again each time the activity is recreated.
		AppRater.app_launched(this);
	}

	/**
	 * Sends only the subject and body strings from resources. The chooser lets the user pick the
	 * target app.
	 */
	private void ShareThisApp()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sharesubject));
		String shareMessage = getResources().getString(R.string.sharebody);
		
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
	}

	private void ShowPowerUsageActivity()
	{
		Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		// Checks that some activity can handle the intent before starting it. On a device without
		// the power usage screen the tap does nothing, instead of throwing
		// ActivityNotFoundException.
		ResolveInfo powerUsageResolve = getPackageManager().resolveActivity(powerUsageIntent, 0);


        if(powerUsageResolve != null)
		{
			startActivity(powerUsageIntent);
		}
	}
	
	private void ShowSettingsActivity()
	{
		Intent intent = new Intent(this,PrefActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics sees when the activity is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Returning true makes the inflated menu appear.
		menuInflater.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the once-a-second loop so it no longer posts work that touches this instance's
		// views. The ad view is then destroyed to release its resources.
		drawingHandler.removeCallbacks(runnable);
		adView.destroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus) 
		{
			// Gaining focus starts an immediate refresh, and losing focus removes the pending one.
			// The loop therefore runs only while the window has focus.
			drawingHandler.post(runnable);
		}
		else 
		{
			drawingHandler.removeCallbacks(runnable);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
			case R.id.menu_settings:
				ISBatteryApplication.getTracker().setScreenName("ISBatteryMainActivity");
				ISBatteryApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ISBatteryMainActivity").setAction("Clicked").setLabel("Settings").setValue(1).build());
				ISBatteryApplication.getTracker().setScreenName(null);
				
				ShowSettingsActivity();	
				retValue = true;
				break;
			case R.id.menu_otherapps:
				try {
					Intent iMarket = new Intent(Intent.ACTION_VIEW);
					ISBatteryApplication.getTracker().setScreenName("ISBatteryMainActivity");
					ISBatteryApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ISBatteryMainActivity").setAction("Clicked").setLabel("OtherApps").setValue(1).build());
					ISBatteryApplication.getTracker().setScreenName(null);
					
					iMarket.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
					startActivity(iMarket);
					retValue = true;
				} catch (Exception e) {
					retValue = true;
				}
				break;
			case R.id.menu_share:
				// The chooser is started before the event is logged, which is the reverse of the
				// share button's order.
				ShareThisApp();
				ISBatteryApplication.getTracker().setScreenName("ISBatteryMainActivity");
				ISBatteryApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("ISBatteryMainActivity").setAction("Clicked").setLabel("ShareThisApp").setValue(1).build());
				ISBatteryApplication.getTracker().setScreenName(null);
				
				retValue = true;
				break;
			default:
				// Items not listed here go to the framework, which decides the return value.
				retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}
}
