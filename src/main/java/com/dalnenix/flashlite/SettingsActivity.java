package com.dalnenix.flashlite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

/**
 * Preference screen. It applies the stored colour theme, builds the list from XML blocks under
 * headers made in code, and returns to Torch on Back or Up.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SettingsActivity extends PreferenceActivity {



    /**
     * These strings are keys in the default SharedPreferences. Renaming one leaves values saved
     * under the old key unread, so the caller's default is used instead.
     */
    public final static String SHOW_NOTIFICATION = "com.dalnenix.flashlite.notification";
    public final static String PERSISTENT_NOTIFICATION = "com.dalnenix.flashlite.persistence";
    public final static String STAY_ON = "com.dalnenix.flashlite.stay";
    public final static String AUTO_START = "com.dalnenix.flashlite.auto";
    public final static String AUTO_SUB = "com.dalnenix.flashlite.autosub";
    public final static String ROTATE = "com.dalnenix.flashlite.rotate";
    public final static String TRANSLUCENT = "com.dalnenix.flashlite.trans";
    public final static String APP_STAT = "com.dalnenix.flashlite.appstat";
    public final static String APERTURE = "com.dalnenix.flashlite.aperture";

    public final static String AB_VIS = "com.dalnenix.flashlite.abVis";
    public final static String FAB_DELTA = "com.dalnenix.flashlite.fabdelta";
    public final static String CIRCLE_CROP = "com.dalnenix.flashlite.circlecrop";
    public final static String CONTROL_SURFACES = "com.dalnenix.flashlite.controlsurfaces";
    public final static String RANDOM = "com.dalnenix.flashlite.random";
    public final static String START_WINDOS = "com.dalnenix.flashlite.startWindos";
    public final static String AUTO_START_WINDOS = "com.dalnenix.flashlite.autoWindos";
    public final static String AUTO_SUB_WINDOS = "com.dalnenix.flashlite.autoSubWindos";
    public final static String APP_STAT_WINDOS = "com.dalnenix.flashlite.appStatWindos";

    public final static String THEMOS_LIGHT = "com.dalnenix.flashlite.themos";

    public  final static  String AUTO_START_WEAR = "com.dalnenix.flashlite.auto.wear";
    public  final static String APP_STAT_WEAR = "com.dalnenix.appStat.wear";

    public  final static  String HAS_ADS = "com.dalnenix.flashlite.ads";

    /**
     * Set true whenever this screen hands control back to Torch; nothing in this class sets it
     * false again.
     */
    public static boolean fromSettings = false;
    public final static String FROM_SETTINGS = "com.dalnenix.flashlite.desettings";
    public  final static String WAKELOCK = "com.dalnenix.flashlite.wakelock";
    public static final String SETTINGS_TRANSLUCENT = "com.dalnenix.flashlite.settingsTrans";
    public static final String BOO = "boo";

    /**
     * Accepts every change by returning true and only logs it; value.toString() throws if a null
     * value arrives.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            value.toString();
            Log.e("settingsActivity", preference + "");

            return true;
        }
    };

    /**
     * cbPlus, LightThemes and DarkThemes are parallel: one index picks the same colour in each, so
     * keep their order and length (9) in step.
     */
    int[] cbPlus = {R.color.aroura, R.color.sunrise, R.color.dew,  R.color.blackberry, R.color.pollux, R.color.apricot, R.color.palladium, R.color.solaris, R.color.oceana,} ;

    int[] LightThemes = {R.style.arouraL, R.style.sunriseL, R.style.dewL, R.style.blackberryL, R.style.polluxL, R.style.apricotL, R.style.palladiumL, R.style.solarisL, R.style.oceanaL,} ;
    int[] DarkThemes = {R.style.arouraD, R.style.sunriseD, R.style.dewD, R.style.blackberryD, R.style.polluxD, R.style.apricotD, R.style.palladiumD, R.style.solarisD, R.style.oceanaD,} ;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and reopens Torch; any other key returns false without calling
        // super.onKeyDown.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                //Registers back button
                Intent newevo = new Intent(this, Torch.class);
                fromSettings = true;
                startActivity(newevo);
                finish();
                break;

            default:
                ret = false;
                break;
        }
        return ret;
    }


    @SuppressLint("NewApi")
    public void themos() {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);


            // Only themosDos == 1 gives a light theme; a missing key (0) or any other value gives
            // dark. The lumma index must be 0 to 8 or the lookup throws.
            if (sp.getInt("com.dalnenix.flashlite.themosDos", 0) != 1) {
                setTheme(DarkThemes[sp.getInt("com.dalnenix.flashlite.lumma", 0)]);
            }

            else

                setTheme(LightThemes[sp.getInt("com.dalnenix.flashlite.lumma", 0)]);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme must be set before super.onCreate so the window is built with it.
        themos();


        super.onCreate(savedInstanceState);


        FontsOverride.setDefaultFont(this, "MONOSPACE", "myfont.ttf");
        //Set default font
        setupActionBar();


        Torch.inWindosState = false;
        //Resets windos state



    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Translucent navigation defaults to on when the key was never saved; the flag exists only
        // from KitKat (API 19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sp.getBoolean(SETTINGS_TRANSLUCENT, true)) {
            //Makes decision to enact translucency and enables it

            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Dark themes get the hdst action bar background only on API 14 to 19, and above that
            // the theme's own bar is kept. Light themes always get hl.
            if (!(sp.getInt("com.dalnenix.flashlite.themosDos", 0) == 1)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    Drawable background = getResources().getDrawable(R.drawable.hdst);
                    getActionBar().setBackgroundDrawable(background);


                }

            } else {


                    Drawable background = getResources().getDrawable(R.drawable.hl);
                    getActionBar().setBackgroundDrawable(background);

            }

        }

    }




    /**
     * Builds the tier label from purchase flags. && binds before ||, so supreme alone, or prime,
     * plus and extended together, wins. Pairs are checked before single flags, and with no flag
     * set the literal "LITE" is returned.
     */
    private String appStatManagement() {



        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String appStatus = "LITE";

        if(sp.getBoolean("com.dalnenix.flashlite.prime", false) && sp.getBoolean("com.dalnenix.flashlite.plus", false) && sp.getBoolean("com.dalnenix.flashlite.extended", false)  || (sp.getBoolean("com.dalnenix.flashlite.supreme", false)) ) {
            appStatus = this.getResources().getString(R.string.supreme); //Handles nomenclature
        }

        else if (sp.getBoolean("com.dalnenix.flashlite.prime", false) && sp.getBoolean("com.dalnenix.flashlite.extended", false)) {
            appStatus = this.getResources().getString(R.string.extendedX); //Handles nomenclature
        }

        else if (sp.getBoolean("com.dalnenix.flashlite.prime", false) && sp.getBoolean("com.dalnenix.flashlite.plus", false)) {
            appStatus = this.getResources().getString(R.string.plusX); //Handles nomenclature
        }

        else if (sp.getBoolean("com.dalnenix.flashlite.extended", false) && sp.getBoolean("com.dalnenix.flashlite.plus", false)) {
            appStatus = this.getResources().getString(R.string.superX); //Handles nomenclature
        }

        else if (sp.getBoolean("com.dalnenix.flashlite.extended", false) ) {
            appStatus = this.getResources().getString(R.string.extended); //Handles nomenclature
        }
        else if (sp.getBoolean("com.dalnenix.flashlite.plus", false)) {
            appStatus = this.getResources().getString(R.string.plus); //Handles nomenclature
        }

        else if(sp.getBoolean("com.dalnenix.flashlite.prime", false)) {
            appStatus = this.getResources().getString(R.string.prime); //Handles nomenclature
        }

        return appStatus;


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){


        // The remove-ads menu is inflated only for the "LITE" result; otherwise the menu stays
        // empty but is still reported as shown.
        if((appStatManagement()).equals("LITE")) {

           //Religate to free version
            getMenuInflater().inflate(R.menu.menu_settings_no_premium, menu);

        }
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up behaves like Back: flag the return, reopen Torch, finish.
            case android.R.id.home:
                Intent intentos = new Intent(this, Torch.class);
                fromSettings = true;
                startActivity(intentos);
                finish();
                break;


            // As the last case, control continues to super.onOptionsItemSelected, the same as
            // after home's break.
            case R.id.remove_ads:

                Intent intentodos = new Intent(this, PremiumActivity.class);
                intentodos.putExtra("com.dalnenix.flashlite.fromActivity", -10);
                startActivity(intentodos);



        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Preferences are added here, after onCreate has applied the theme and action bar.
        setupSimplePreferencesScreen();


    }



    private void setupSimplePreferencesScreen() {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);




        addPreferencesFromResource(R.xml.pref_data_sync);


        // pref_empt and pref_empttwo are added only together under this same test, at the top and
        // bottom of the list.
        if(sp.getBoolean(SETTINGS_TRANSLUCENT , true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ) {

            addPreferencesFromResource(R.xml.pref_empt);


        }




        // Each header is added just before its XML block, so the order of addition sets the
        // on-screen grouping; reordering these pairs moves the sections.
        PreferenceCategory giliHeader = new PreferenceCategory(this);
        giliHeader.setTitle("Flashlight X Function");

        PreferenceCategory giliHeader0 = new PreferenceCategory(this);
        giliHeader0.setTitle("Flashlight X UI");

        PreferenceCategory giliHeader2 = new PreferenceCategory(this);
        giliHeader2.setTitle("Windos");

        PreferenceCategory giliHeader3 = new PreferenceCategory(this);
        giliHeader3.setTitle("Wear");


        getPreferenceScreen().addPreference(giliHeader);
        addPreferencesFromResource(R.xml.pref_function);

        getPreferenceScreen().addPreference(giliHeader0);
        addPreferencesFromResource(R.xml.pref_form);

        getPreferenceScreen().addPreference(giliHeader2);
        addPreferencesFromResource(R.xml.pref_windos);


        getPreferenceScreen().addPreference(giliHeader3);
        addPreferencesFromResource(R.xml.pref_wear);




        if(sp.getBoolean(SETTINGS_TRANSLUCENT , true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ) {

            addPreferencesFromResource(R.xml.pref_empttwo);
        }


        // Both listeners sit on the root screen object, not on the child preferences. The click
        // listener returns false, so normal click handling still runs.
        getPreferenceScreen().setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        getPreferenceScreen().setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Log.e("settingsActivity", preference + "");
                return false;
            }
        });



    }




    @Override
    public void onConfigurationChanged(Configuration configuration) {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);



        System.out.println("Configuration Change");


        // Rotation follows the sensor again on every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Constant true, so the block below always runs.
        final boolean rotateToBool = true;


        if (rotateToBool) {
            //Allows rotation


            System.out.println("Rotate == true");



            // This applies only on API 19+ with an on-screen navigation bar (no hardware menu
            // key), and only if TRANSLUCENT and SETTINGS_TRANSLUCENT are both true (each defaults
            // to true). Portrait sets translucent navigation, and landscape clears it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!(ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey())) {
                    //Navigation bar

                    if (sp.getBoolean(TRANSLUCENT, true)) {
                        //Navigation bar transparency preference


                        if ((!(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) && (!(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE))) {


                            if ((getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                    && sp.getBoolean(SettingsActivity.SETTINGS_TRANSLUCENT, true)) {

                                Window w = getWindow();
                                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                            }


                        } else {
                            //Landscape


                            if ((getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                    && sp.getBoolean(SettingsActivity.SETTINGS_TRANSLUCENT, true)) {

                                Window w = getWindow();
                                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                            }
                        }


                    }

                }
            }
        }




        super.onConfigurationChanged(configuration);


    }



    /**
     * Maps display rotation to an ActivityInfo constant, taking the natural orientation from the
     * current width and height. Example: a 1080x1920 phone at ROTATION_0 gives PORTRAIT (1); at
     * ROTATION_90 it reports 1920x1080, so LANDSCAPE (0). A 1920x1200 tablet at ROTATION_0 gives
     * LANDSCAPE.
     */
    private int getScreenOrientation()
    {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height)
        {
            switch(rotation)
            {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e("SSX(Tricky)","Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else
        {
            // Square displays (width == height) land here and are treated as landscape-natural.
            switch(rotation)
            {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e("SSX(Tricky)","Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }


    @Override
    protected void onStop() {
        if(!fromSettings) {

        }
        super.onStop();
    }
}
