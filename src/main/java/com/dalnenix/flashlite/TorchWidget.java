/*
 * Draws each home-screen flashlight widget and turns taps into toggle broadcasts. Each widget's
 * button holds a broadcast back to this provider whose data URI "custom:<id>/<action>" carries the
 * widget id. onReceive parses that URI, sends "togglos" with that widget's bright, strobe and
 * period settings, waits 50 ms and redraws every widget. updateState picks drawables using the
 * per-widget theme index "WIDGETTHEMOS"+id and the style flag "WIDGETWINDOS"+id, then shows either
 * the indicator or the shader depending on Torch.getLightOn().
 */
package com.dalnenix.flashlite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

public class TorchWidget extends AppWidgetProvider {

	// Variable assignments
	private static TorchWidget sInstance;
	/**
	 * Overwritten on every updateState call, so it only reflects the most recent redraw.
	 */
	boolean on;
	boolean widgetNew = true;

	/**
	 * All three arrays are indexed by the same stored theme index from 0 to 8, so they must keep
	 * the same length and order as each other and as the tiles in WidgetOptionActivity; an index
	 * outside that range throws ArrayIndexOutOfBoundsException.
	 */
	int [] lummaDrawable = 
		{
			R.drawable.lumma,
			R.drawable.lumma_sunrise,
			R.drawable.lumma_dew,
			R.drawable.lumma_blackberry,
			R.drawable.lumma_pollux,
			R.drawable.lumma_apricot,
			R.drawable.lumma_palladium,
			R.drawable.lumma_mars,
			R.drawable.lumma_oceana
			
			
		};
	
	int [] windosDrawable = 
		{
			R.drawable.windos,
			R.drawable.windos_sunrise,
			R.drawable.windos_dew,
			R.drawable.windos_blackberry,
			R.drawable.windos_pollux,
			R.drawable.windos_apricot,
			R.drawable.windos_palladium,
			R.drawable.windos_solaris,
			R.drawable.windos_oceana
			
			
		};
		int [] backDrawable = 
			{
				R.drawable.back,
				R.drawable.back_sunrise,
				R.drawable.back_dew,
				R.drawable.back_blackberry,
				R.drawable.back_pollux,
				R.drawable.back_apricot,
				R.drawable.back_palladium,
				R.drawable.back_mars,
				R.drawable.back_oceana
				
				
			};
		
		
	static synchronized TorchWidget getInstance() {
		if (sInstance == null) {
			sInstance = new TorchWidget();
		}

		return sInstance;
	}

	// Refresh every widget being updated.
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateState(context, appWidgetId);
		}
	}

	private static PendingIntent getLaunchPendingIntent(Context context,
			int appWidgetId) {
		Intent launchIntent = new Intent();

		launchIntent.setClass(context, TorchWidget.class);
		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// PendingIntent matching compares intent data, so although every widget uses request code
		// 0, each id still gets its own PendingIntent; widget 42, for example, gets "custom:42/0".
		launchIntent.setData(Uri.parse("custom:" + appWidgetId + "/" + 0));
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, launchIntent,
				0);

		return pi;
	}

    // A widget click broadcasts a toggle with that widget's settings; toggle
    // and state broadcasts refresh all widgets.
	@Override
	public void onReceive(Context context, final Intent intent) {

		// The base class dispatches standard widget broadcasts, such as updates, to onUpdate.
		super.onReceive(context, intent);

		final SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
		
		// Tap intents built by getLaunchPendingIntent and by WidgetOptionActivity.addWidget carry
		// this category, which separates them from the named broadcasts below.
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			Uri data = intent.getData();
			// The scheme-specific part of "custom:42/0" is "42/0", which gives widgetId 42 and
			// action 0; a part that is not a number throws NumberFormatException.
			String[] intentString = data.getSchemeSpecificPart().split("/");
			int widgetId = Integer.parseInt(intentString[0]);
			int action = Integer.parseInt(intentString[1]);
			if (action == 0) {
				Intent intento = new Intent("com.dalnenix.flashlite.togglos");
				// Settings are read under keys ending in the widget id and default to bright
				// false, strobe false and a period of 200 when the widget has none stored.
				intento.putExtra("bright", mPrefs.getBoolean("widget_bright_" + widgetId, false));
				intento.putExtra("strobe", mPrefs.getBoolean("widget_strobe_" + widgetId, false));
				intento.putExtra("period", mPrefs.getInt("widget_strobe_freq_" + widgetId, 200));
				context.sendBroadcast(intento);
			}
            // The redraw runs 50 ms after the toggle broadcast is sent, on this same thread, so
            // the light state it reads is the one that stands after that pause.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            updateAllStates(context);
        } else if (intent.getAction().equals("com.dalnenix.flashlite.togglos")) {
            System.out.println("Word. *Drops Mic*");
            updateAllStates(context);
        } else if (intent.getAction().equals("com.dalnenix.flashlite.cesped")) {
            System.out.println("Black Moth Super Rainbow");
            updateAllStates(context);
        }
    }

	public void updateAllStates(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// Asks for every id bound to this provider class, so all placed widgets are redrawn, not
		// only the one that was tapped.
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context, getClass()));
		for (int appWidgetId : appWidgetIds) {
			updateState(context, appWidgetId);
		}
	}

	// Sets the visual elements based on camera state and preferences.
	void updateState(Context context, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		if (widgetNew) {
			widgetNew = false;
			System.out.println("WidgetNew is now " + widgetNew);
		}

		// Toggle widget graphics between 'on' and 'off' states
		on = !Torch.getLightOn();
		
		// A widget that was never configured has no stored index, so it defaults to 0 and uses the
		// first entry of each array.
		views.setImageViewResource(R.id.bkdrp, backDrawable[prefs.getInt("WIDGETTHEMOS"+appWidgetId,0)]);
		
		if (prefs.getBoolean("WIDGETWINDOS"+appWidgetId, false)) {
			views.setImageViewResource(R.id.ind_torch, windosDrawable[prefs.getInt("WIDGETTHEMOS"+appWidgetId,0)]);
		} else {
			views.setImageViewResource(R.id.ind_torch, lummaDrawable[prefs.getInt("WIDGETTHEMOS"+appWidgetId,0)]);
		}
		
		
		views.setViewVisibility(R.id.ind_torch, View.INVISIBLE);

		System.out.println(on);

		// The click intent is attached again on each redraw because updateAppWidget replaces the
		// widget's whole RemoteViews.
		views.setOnClickPendingIntent(R.id.btn,
				getLaunchPendingIntent(context, appWidgetId));
		// When on is true, meaning Torch.getLightOn() returned false, the themed indicator is
		// shown and the shader removed; otherwise the shader is shown and the indicator removed.
		if (on) {
			views.setViewVisibility(R.id.ind_torch, View.VISIBLE);
			views.setViewVisibility(R.id.img_shader, View.GONE);

		} else {
			views.setViewVisibility(R.id.ind_torch, View.GONE);
			views.setViewVisibility(R.id.img_shader, View.VISIBLE);

		}

		// Apply changes to widget
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
