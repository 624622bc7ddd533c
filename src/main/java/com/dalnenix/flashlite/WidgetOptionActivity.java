/*
 * Configures a single widget before it is placed. It reads the widget id from the launch extras
 * and lets the user choose one of nine themes and the windos or lumma image style, storing both
 * under keys that end in that id. On "add" it draws the widget and returns the id with RESULT_OK.
 * Theme taps pass through lummaClick, which without a premium flag lets only the first theme
 * through and opens PremiumActivity for the others; onResume then unlocks all themes once a
 * premium flag appears after that visit. A selection fades the tapped tile in and the previously
 * stored tile out using two shared animators.
 */
package com.dalnenix.flashlite;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

public class WidgetOptionActivity extends Activity {

    /**
     * These are the tile tags, in the same order as crystal and the drawable arrays; lummaSelector
     * finds a tapped view's index by matching its tag against this list.
     */
    String[] corrales = {"aroura", "sunrise", "dew", "blackberry", "pollux", "apricot", "palladium", "mars", "oceana"};
	public static final String DONATE = "com.dalnenix.flashlite.donate";
	/**
	 * mPremium caches whether themes are unlocked; aPremium records that PremiumActivity was
	 * opened from here, so onResume may set mPremium on return.
	 */
	boolean mPremium = false;
	boolean aPremium = false;
	View[] crystal;
	View[] wdwfm;
	View[] onlyOne;
	View[] tower;
	/**
	 * Stays 0 if the launch intent has no extras, and becomes INVALID_APPWIDGET_ID if extras exist
	 * without the id.
	 */
	private int mAppWidgetId;
	ObjectAnimator alphaUp;
	ObjectAnimator alphaDown;
	String TAG = "Flash Lite";
	
    private SharedPreferences mPreferences;

	private void initAnimation(){
		// Both animators fade "alpha" over 150 ms with deceleration; their real View targets are
		// set later with setTarget, before either one is started.
		alphaUp = ObjectAnimator.ofFloat("aroura_lumma", "alpha", 1.0f);					    
        alphaUp.setDuration(150);
        alphaUp.setInterpolator(new DecelerateInterpolator());
        alphaDown = ObjectAnimator.ofFloat("aroura_lumma", "alpha",  .0f);					    
        alphaDown.setDuration(150);
        alphaDown.setInterpolator(new DecelerateInterpolator());
    }
	
	/**
	 * view1 is faded to full opacity and view2 to transparent.
	 */
	private void initAnimation(View view1, View view2){
    	
    	alphaUp.setTarget(view1);
    	alphaDown.setTarget(view2);
    }

    private void startAnimation(){
    	alphaUp.start();
    	alphaDown.start();
    }

    /**
     * Hides every tile except the stored theme, so on opening only the saved choice looks
     * selected; onCreate fades that one in right after.
     */
    private void alphaOut(){
    	for(int i = 0; i < crystal.length; i++){
    		if(i == mPreferences.getInt("WIDGETTHEMOS" + mAppWidgetId, 0)){continue;}
    		else{
    			crystal[i].setAlpha(0);
    		}
    	}
    }
    /**
     * Swaps each tile's background by index between the two style sets, so the previews match the
     * style the widget will use.
     */
    private void deWindos(boolean windos) {
		for (int i = 0; i < crystal.length; i++) {
			((ImageView)crystal[i]).setBackgroundResource(windos?windosDrawable[i]:lummaDrawable[i]);
			}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FontsOverride.setDefaultFont(this, "MONOSPACE", "myfont.ttf");        
        setContentView(R.layout.widget_themos);
        
        crystal = new View[]{findViewById(R.id.aroura_lumma),
        findViewById(R.id.sunrise_lumma),
        findViewById(R.id.dew_lumma),
        findViewById(R.id.blackberry_lumma),
        findViewById(R.id.pollux_lumma),
        findViewById(R.id.apricot_lumma),
        findViewById(R.id.palladium_lumma),
        findViewById(R.id.mars_lumma),
        findViewById(R.id.oceana_lumma)
        };
        
        wdwfm = new View[]{findViewById(R.id.aroura_led),
        findViewById(R.id.sunrise_led),
        findViewById(R.id.dew_led),
        findViewById(R.id.blackberry_led),
        findViewById(R.id.pollux_led),
        findViewById(R.id.apricot_led),
        findViewById(R.id.palladium_led),
        findViewById(R.id.mars_led),
        findViewById(R.id.oceana_led)
        };
        
		 onlyOne = new View[]{
		findViewById(R.id.themos_dark),
        findViewById(R.id.themos_light),
    	
        findViewById(R.id.themos_onyx)
        };
		TextView textos = (TextView)findViewById(R.id.textos);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "myfont_thin.ttf");
        textos.setTypeface(font);
        // These arrays must line up with TorchWidget's arrays, because both are indexed by the
        // same stored preference.
        lummaDrawable = new int[]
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
    	windosDrawable = new int[]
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
    		backDrawable = new int[]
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
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	mAppWidgetId = extras.getInt(
        			AppWidgetManager.EXTRA_APPWIDGET_ID, 
    	    		AppWidgetManager.INVALID_APPWIDGET_ID);
	    	}	
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        initAnimation();
        alphaOut();
        // This has to run after mPreferences and the animators exist; a stored index of 2, for
        // example, fades in crystal[2], the dew tile.
        alphaUp.setTarget(crystal[mPreferences.getInt("WIDGETTHEMOS" + mAppWidgetId, 0)]);
        alphaUp.start();
        
        final CheckBox check = (CheckBox)findViewById(R.id.checkBox);
        // The style checkbox stays usable only when the "prime" or "supreme" flag is set; without
        // either it is disabled.
        if  (mPreferences.getBoolean("com.dalnenix.flashlite.prime", false)||
        mPreferences.getBoolean("com.dalnenix.flashlite.supreme", false)){}
        else  {
        check.setEnabled(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        for(View v : wdwfm){
        	((ImageView)v).setImageResource(R.drawable.ripple);
        }
        }
        check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// commit writes the flag at once; addWidget and TorchWidget.updateState read it
				// later to choose the indicator set.
				mPreferences.edit().putBoolean("WIDGETWINDOS"+mAppWidgetId,isChecked).commit();
				deWindos(isChecked);
			}
		});
        
        Button addWidget = (Button)findViewById(R.id.add_widget);
        addWidget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addWidget();
				
			}
		});
        
	}
	
	public void lummaClick(View view) {
		// Any of these three conditions unlocks every theme. Without one, only the tile tagged
		// corrales[0] can be selected, and any other tile opens PremiumActivity with the extra -7.
		if(mPreferences.getBoolean("com.dalnenix.flashlite.supreme", false)||
				mPreferences.getBoolean("com.dalnenix.flashlite.plus", false) ||
				mPremium){
			lummaSelector(view);
			System.out.println("lummaClick");
		}
		else{
			if(view.getTag().toString().equals(corrales[0])){
				lummaSelector(view);
			}
			else{
				Intent intent = new Intent(this,PremiumActivity.class);
				intent.putExtra("com.dalnenix.flashlite.fromActivity", -7);
				startActivity(intent);
				// These flags are read as they stand when the premium screen is launched; onResume
				// checks them again when the user returns.
				mPremium = mPreferences.getBoolean("com.dalnenix.flashlite.supreme", false)||
					mPreferences.getBoolean("com.dalnenix.flashlite.plus", false);
				aPremium = true;
			}


		}
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Unlocks only when a premium flag is set and aPremium shows the premium screen was opened
		// from this activity.
		if (!mPremium) {

			if (mPreferences.getBoolean("com.dalnenix.flashlite.supreme", false)
					|| mPreferences.getBoolean("com.dalnenix.flashlite.plus", false)) {
				if(aPremium) {
					aPremium = false;
					mPremium = true;
					}
				}
			}
		}
	 
	void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

	int [] lummaDrawable; 
    int [] windosDrawable; 
    int [] backDrawable; 
/**
 * The stored index is read before it is overwritten. Tapping "pollux" while 0 is stored fades
 * crystal[4] in and crystal[0] out, then stores 4; tapping the stored tile targets the same view
 * with both animators.
 */
private void lummaSelector(View view) {
System.out.println("lummaSelector");
		
		String tag = view.getTag().toString();
			
		
			for( int i = 0; i < crystal.length; i++){
					if(corrales[i].equals(tag)){
						initAnimation(crystal[i],
								crystal[mPreferences.getInt("WIDGETTHEMOS" + mAppWidgetId, 0)]);
						
								startAnimation();
								mPreferences.edit().putInt("WIDGETTHEMOS" + mAppWidgetId, i).commit();
								
				System.out.println("setting view selected.");
							
						
					} else {
						System.out.println("welp.");
					}
				
			}
}


void addWidget() {
		mPreferences.edit().commit();
			Context context = getApplicationContext();
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

	        Intent launchIntent = new Intent();
	        launchIntent.setClass(context, TorchWidget.class);
	        launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	        // Uses the same URI format as TorchWidget.getLaunchPendingIntent, so
	        // TorchWidget.onReceive parses taps on this first drawing as well.
	        launchIntent.setData(Uri.parse("custom:" + mAppWidgetId + "/" + 0));
	        PendingIntent pi = PendingIntent.getBroadcast(context, 0, launchIntent,0);
	        views.setOnClickPendingIntent(R.id.btn, pi);
			// This first drawing sets the theme images and the click intent but no visibility;
			// later redraws come from TorchWidget.updateState.
			views.setImageViewResource(R.id.bkdrp, backDrawable[mPreferences.getInt("WIDGETTHEMOS"+mAppWidgetId,0)]);
			
			if (mPreferences.getBoolean("WIDGETWINDOS"+mAppWidgetId, false)) {
				views.setImageViewResource(R.id.ind_torch, windosDrawable[mPreferences.getInt("WIDGETTHEMOS"+mAppWidgetId,0)]);
			} else {
				views.setImageViewResource(R.id.ind_torch, lummaDrawable[mPreferences.getInt("WIDGETTHEMOS"+mAppWidgetId,0)]);
			}

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetManager.updateAppWidget(mAppWidgetId, views);
			// Returning RESULT_OK with the widget id confirms the configuration to the widget
			// host.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
	}
	
}
