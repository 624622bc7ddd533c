/*
 * A settings screen for picking one of nine colours and one of three themes, each kept as an int
 * index in the default SharedPreferences ("lumma" and "themosDos"). Parallel arrays share that
 * index to link each colour's tag string, label id, drawable and preview view. Tapping a colour
 * fades its preview in and the old one out, saves the index, and closes the screen 300 ms later. A
 * touch outside the window also closes it. onCreate also starts in-app billing setup, and its
 * inventory query writes the plus and supreme flags into the same preferences.
 */
package com.dalnenix.flashlite;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnenix.flashlite.util.IabHelper;
import com.dalnenix.flashlite.util.IabResult;
import com.dalnenix.flashlite.util.Inventory;
import com.dalnenix.flashlite.util.Purchase;

public class Themos extends Activity {
    /* IN-APP BILLING */
    public static final String FIRST_TIME = "com.dalnenix.flashlite.themos.firstTime";
    static final String SKU_DONATE = "donate";

    /**
     * Static, so once onCreate has run it stays true for the rest of the process; nothing in this
     * class resets it.
     */
    public static boolean fromThemos = false;

    // request code for the purchase flow
    static final int RC_REQUEST = 65;

    // The helper object
    IabHelper mHelper;

    boolean mDonate;

    // Does the user have the Supreme upgrade?
    boolean mSupreme;

    /**
     * Snapshot of the random-mode preference taken in onCreate; onResume compares it with the live
     * value to decide whether the textosTres label needs refreshing.
     */
    boolean mRandom;

    boolean mPlus;

    boolean aPremium = false;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs on completion of the query started from the setup listener in onCreate; each flag
        // is both held in a field and committed to preferences.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                // On failure it returns before touching any field or preference, so flags stored
                // by an earlier successful query stay as they were.
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have the Plus upgrade?
            Purchase plusPurchase = inventory.getPurchase("plus");
            mPlus = plusPurchase != null && verifyDeveloperPayload(plusPurchase);
            Log.d(TAG, " " + (mPlus ? "User has gone Plus" : "User has not gone Plus"));
            // commit() writes synchronously, so the stored flag is current as soon as this line
            // returns.
            sp.edit().putBoolean("com.dalnenix.flashlite.plus", mPlus).commit();

            // Do we have the Supreme upgrade?
            Purchase supremePurchase = inventory.getPurchase("supreme");
            mSupreme = supremePurchase != null && verifyDeveloperPayload(supremePurchase);
            Log.d(TAG, " " + (mSupreme ? "User has gone –Supreme–" : "User has not gone –Supreme–"));
            sp.edit().putBoolean("com.dalnenix.flashlite.supreme", mSupreme).commit();

            // A donation also unlocks Supreme
            Purchase donatePurchase = inventory.getPurchase("donate");
            // mSupreme now holds the donate result alone, replacing the supreme result from the
            // lines above.
            mSupreme = donatePurchase != null && verifyDeveloperPayload(donatePurchase);
            Log.d(TAG, " " + (mSupreme ? "User has gone Donate–S" : "User has not gone Donate–S"));
            // The flag is written only when a donation is found, so a supreme flag already
            // committed above is never cleared here.
            if(mSupreme){
                sp.edit().putBoolean("com.dalnenix.flashlite.supreme", mSupreme).commit();
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    private final Handler handler = new Handler();

    /**
     * Tag strings of the nine colour views. Position i here matches heatwave[i], lummaDrawable[i],
     * crystal[i] and wdwfm[i], and i is the value stored under the lumma key.
     */
    String[] corrales = {"aroura", "sunrise", "dew", "blackberry", "pollux",
            "apricot", "palladium", "mars", "oceana"
    };

    // app ui

    int[] heatwave = {R.id.Textos1, R.id.Textos2, R.id.Textos3,
            R.id.Textos4, R.id.Textos5, R.id.Textos6, R.id.Textos7,
            R.id.Textos8, R.id.Textos9};

    /**
     * Label ids of the three theme options, in the same order as the virtualBoy tags and the
     * onlyOne views; the position is stored under the themosDos key.
     */
    int[] IamSu =
            {R.id.ThemosD, R.id.ThemosL, R.id.ThemosO};
    String[] virtualBoy =
            {"themosDark", "themosLight", "themosOnyx"};

    /**
     * One background per colour, in corrales order; deWindos draws lummaDrawable[i] behind
     * crystal[i].
     */
    int[] lummaDrawable =
            {R.drawable.windos, R.drawable.windos_sunrise, R.drawable.windos_dew,
                    R.drawable.windos_blackberry, R.drawable.windos_pollux, R.drawable.windos_apricot,
                    R.drawable.windos_palladium, R.drawable.windos_solaris, R.drawable.windos_oceana
            };

    /**
     * crystal holds the colour preview views, and only the stored one is left visible; onlyOne
     * holds the theme views, of which one is kept selected.
     */
    View[] crystal, wdwfm, tower, onlyOne;
    /**
     * onResume hands this view to lummaSelector, which reads its tag to choose the colour.
     */
    View toSet;

    ObjectAnimator alphaUp;
    ObjectAnimator alphaDown;

    SharedPreferences sp;

    Typeface tf;

    private void initAnimation() {
        // The string passed as the target is never animated. Each animator gets a real view
        // through setTarget before it starts: in onCreate for alphaUp, and in initAnimation(View,
        // View) for both.
        alphaDown = ObjectAnimator.ofFloat("aroura_lumma", "alpha", 0);
        alphaDown.setDuration(150);
        alphaDown.setInterpolator(new DecelerateInterpolator());

        alphaUp = ObjectAnimator.ofFloat("aroura_lumma", "alpha", 1);
        alphaUp.setDuration(150);
        alphaUp.setInterpolator(new DecelerateInterpolator());
    }

    /**
     * col is faded to full opacity and col1 to transparent.
     */
    private void initAnimation(View col, View col1) {
        alphaUp.setTarget(col);
        alphaDown.setTarget(col1);
    }

    /**
     * Both 150 ms fades run at the same time, so the new colour cross-fades with the old one.
     */
    private void startAnimation() {
        alphaUp.start();
        alphaDown.start();
    }

    /**
     * Hides every preview except the one at the stored index. That one keeps its layout alpha
     * until alphaUp in onCreate fades it to 1.
     */
    private void alphaOut() {
        for (int i = 0; i < crystal.length; i++) {
            if (i != sp.getInt("com.dalnenix.flashlite.lumma", 0)) {
                crystal[i].setAlpha(0);
            }
        }
    }

    /**
     * Relies on crystal and lummaDrawable both having nine entries, and on every crystal entry
     * being an ImageView.
     */
    private void deWindos() {
        for (int i = 0; i < crystal.length; i++) {
            ((ImageView) crystal[i]).setBackgroundResource(lummaDrawable[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are loaded first because mRandom and the rest of onCreate read them.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mRandom = sp.getBoolean("com.dalnenix.flashlite.random", false);
        super.onCreate(savedInstanceState);
        // Translucent bar flags are set here, before setContentView.
        actionBarManagement();
        // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        // WATCH_OUTSIDE_TOUCH makes Android also deliver ACTION_OUTSIDE, which onTouchEvent
        // answers by finishing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.themos);

        initAnimation();
        TextView textos = (TextView) findViewById(R.id.textos);

        Typeface font = Typeface.createFromAsset(getApplicationContext().
                getAssets(), "myfont_thin.ttf");
        textos.setTypeface(font);

        RelativeLayout themosContents = (RelativeLayout) findViewById(R.id.themosContentos);
        crystal = new View[]{findViewById(R.id.aroura_lumma),
                findViewById(R.id.sunrise_lumma),
                findViewById(R.id.dew_lumma),
                findViewById(R.id.blackberry_lumma),
                findViewById(R.id.pollux_lumma),
                findViewById(R.id.apricot_lumma),
                findViewById(R.id.palladium_lumma),
                findViewById(R.id.mars_lumma),
                findViewById(R.id.oceana_lumma)};

        wdwfm = new View[]{findViewById(R.id.aroura_led),
                findViewById(R.id.sunrise_led),
                findViewById(R.id.dew_led),
                findViewById(R.id.blackberry_led),
                findViewById(R.id.pollux_led),
                findViewById(R.id.apricot_led),
                findViewById(R.id.palladium_led),
                findViewById(R.id.mars_led),
                findViewById(R.id.oceana_led)};

        tower = new View[]{findViewById(R.id.aroura_frame),
                findViewById(R.id.sunrise_frame),
                findViewById(R.id.dew_frame),
                findViewById(R.id.blackberry_frame),
                findViewById(R.id.pollux_frame),
                findViewById(R.id.apricot_frame),
                findViewById(R.id.palladium_frame),
                findViewById(R.id.mars_frame),
                findViewById(R.id.oceana_frame)};

        toSet = findViewById(R.id.aroura_frame);

        onlyOne = new View[]{findViewById(R.id.themos_dark),
                findViewById(R.id.themos_light),
                findViewById(R.id.themos_onyx)};

        // The stored theme index picks one of three views; a stored value outside 0 to 2 would
        // throw here.
        onlyOne[sp.getInt("com.dalnenix.flashlite.themosDos", 0)].setSelected(true);

        initAnimation();
        // When Torch.inWindosState is set, the content container is hidden. The per-colour
        // backgrounds are drawn only if the aperture preference is on, which it is by default.
        if (Torch.inWindosState) {
            themosContents.setVisibility(View.GONE);

            if (sp.getBoolean("com.dalnenix.flashlite.aperture", true)) {
                // draw the background image for each colour
                deWindos();
            }
        }
        // With every other preview hidden, the stored colour fades in over 150 ms.
        alphaOut();
        alphaUp.setTarget(crystal[sp.getInt("com.dalnenix.flashlite.lumma", 0)]);
        alphaUp.start();

        tf = Typeface.createFromAsset(getApplicationContext().
                getAssets(), "myfont_regular.ttf");
        // Only the stored colour's label and the stored theme's label get caps and the regular
        // font; the other labels keep their layout style.
        TextView tx = (TextView) findViewById(heatwave[sp.getInt("com.dalnenix.flashlite.lumma", 0)]);
        tx.setAllCaps(true);
        tx.setTypeface(tf);
        TextView ts = ((TextView) findViewById(IamSu[sp.getInt("com.dalnenix.flashlite.themosDos", 0)]));
        ts.setAllCaps(true);
        ts.setTypeface(tf);
        TextView textosTres = (TextView) findViewById(R.id.textosTres);
        // textosTres is shown only while random mode is on.
        textosTres.setVisibility((sp.getBoolean("com.dalnenix.flashlite.random", false)) ?
                View.VISIBLE : View.GONE);
        fromThemos = true;

        // On Lollipop and later each led image is swapped for the ripple drawable; older versions
        // keep the layout image.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            for (View led : wdwfm) {
                ((ImageView) led).setImageResource(R.drawable.ripple);
            }
        }

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        // startSetup below is asynchronous, so the screen is usable before billing results arrive.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On a failed setup it only logs and never queries inventory, so the stored plus
                // and supreme flags stay unchanged.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Reads preferences on its own, so it does not depend on the sp field. When the API level is
     * 19 or higher and the trans preference is on (default true), it makes both the status bar and
     * the navigation bar translucent.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void actionBarManagement() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // On KitKat or higher, make the status and navigation bars translucent if enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && sp.getBoolean("com.dalnenix.flashlite.trans", true)) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager
                    .LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager
                    .LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Takes a single View, which is the signature a layout's android:onClick handler needs.
     */
    public void lummaClick(View view) {
        lummaSelector(view);
    }

    /**
     * A plain dialog whose OK button only dismisses it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * The dialog style follows the stored theme index: 1 gives Holo light and any other value
     * gives Holo dark. The title is always the themosWelcome string.
     */
    void alert(String message, String Title) {
        AlertDialog.Builder bld = new AlertDialog
                .Builder(this, (sp.getInt("com.dalnenix.flashlite.themosDos", 0) != 1) ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
        bld.setMessage(message);
        bld.setTitle(this.getText(R.string.themosWelcome) + "");
        bld.setNeutralButton(this.getText(R.string.neut_Dialog) + "", null);
        Log.d(TAG, "Showing alert dialouge: " + message);
        bld.create().show();
    }

    /**
     * The positive button turns random mode off and then applies the tapped colour. Because of
     * that, lummaSelector also closes the screen. If random mode was already off, the button does
     * nothing. Cancel only dismisses.
     */
    void questDialogue(String message, final View viewR) {
        AlertDialog.Builder bld = new AlertDialog
                .Builder(this, (sp.getInt("com.dalnenix.flashlite.themosDos", 0) != 1) ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
        bld.setMessage(message);
        bld.setPositiveButton(this.getText(R.string.neut_Dialog) + "", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int view) {
                if (sp.getBoolean("com.dalnenix.flashlite.random", false)) {
                    sp.edit().putBoolean("com.dalnenix.flashlite.random", false).commit();
                    TextView textosTres = (TextView) findViewById(R.id.textosTres);
                    // The value was committed just above, so this read returns false and the label
                    // is hidden.
                    textosTres.setVisibility((sp.getBoolean("com.dalnenix.flashlite.random", false)) ?
                            View.VISIBLE : View.GONE);
                    lummaSelector(viewR);
                }
            }
        });
        bld.setTitle(this.getText(R.string.randomDisableTitle) + "");
        bld.setNeutralButton(this.getText(R.string.cancel_Dialog) + "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int view) {
            }
        });
        Log.d(TAG, "Showing questDialogue dialog: " + message);
        bld.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("****************ON RESUME****************");
        // The label is refreshed only when random mode was off at creation and has been turned on
        // since, so it becomes visible.
        if (!mRandom && sp.getBoolean("com.dalnenix.flashlite.random", false)) {
            TextView textosTres = (TextView) findViewById(R.id.textosTres);
            textosTres.setVisibility((sp.getBoolean("com.dalnenix.flashlite.random", false)) ?
                    View.VISIBLE : View.GONE);
        }
        // Runs when the in-memory flags are not both true but a stored flag shows plus or supreme.
        // With random mode off, it re-applies the colour tagged on toSet, which then closes the
        // screen 300 ms later.
        if ((!mPlus || !mSupreme) && (sp.getBoolean("com.dalnenix.flashlite.plus", false) ||
                sp.getBoolean("com.dalnenix.flashlite.supreme", false))) {
            if (aPremium && !sp.getBoolean("com.dalnenix.flashlite.random", false)) {
                lummaSelector(toSet);
            }
        }
        // The first-time flag is cleared on the first resume; finish clears it too.
        if (sp.getBoolean(Themos.FIRST_TIME, true)) {
            sp.edit().putBoolean(Themos.FIRST_TIME, false).apply();
        }
    }

    /**
     * Accepts every purchase; the developer payload is not checked.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        /*
         * TODO: verify that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
         *
         * WARNING: Locally generating a random string when starting a purchase
         * and verifying it here might seem like a good approach, but this will
         * fail in the case where the user purchases an item on one device and
         * then uses your app on a different device, because on the other device
         * you will not have access to the random string you originally
         * generated.
         *
         * So a good developer payload has these characteristics:
         *
         * 1. If two different users purchase an item, the payload is different
         * between them, so that one user's purchase can't be replayed to
         * another user.
         *
         * 2. The payload must be such that you can verify it even when the app
         * wasn't the one who initiated the purchase flow (so that items
         * purchased by the user on one device work on other devices owned by
         * the user).
         *
         * Using your own server to store and verify developer payloads across
         * app installations is recommended.
         */

        return true;
    }

    /**
     * Failures are only logged; the user sees no dialog.
     */
    void complain(String message) {
        Log.e(TAG, "**** FLash Lite Error: " + message);
    }

    /**
     * Theme choices stay on this screen: unlike lummaSelector, themosSelector does not finish the
     * activity.
     */
    public void themosClick(View view) {
        themosSelector(view);
    }

    String TAG = "ThemosActivity";

    /**
     * The clicked view must carry a tag. Example: with tag "dew" and stored index 0, position 2
     * matches. crystal[2] fades in, crystal[0] fades out, and 2 is saved. Every other label loses
     * its caps. If no tag matches, nothing is saved, but the screen still closes.
     */
    private void lummaSelector(View view) {
        String tag = view.getTag().toString();
        for (int i = 0; i < corrales.length; i++) {
            if (corrales[i].equals(tag)) {
                // The old index is read before the putInt below overwrites it. Otherwise the
                // fade-out would target the newly chosen preview.
                initAnimation(crystal[i], crystal[sp.getInt("com.dalnenix.flashlite.lumma", 0)]);
                startAnimation();
                ((TextView) findViewById(heatwave[i])).setAllCaps(true);
                sp.edit().putInt("com.dalnenix.flashlite.lumma", i).commit();
                System.out.println("setting view selected.");
            } else {
                TextView tx = (TextView) findViewById(heatwave[i]);
                tx.setAllCaps(false);
            }
        }
        // The 300 ms delay is longer than the 150 ms fades, so the cross-fade can finish before
        // the screen closes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 300);
    }

    /**
     * Exactly one theme view ends up selected and stored. If the tag matches none, all three are
     * deselected and the stored index stays as it was.
     */
    private void themosSelector(View view) {
        String tag = view.getTag().toString();
        for (int i = 0; i < virtualBoy.length; i++) {
            if (virtualBoy[i].equals(tag)) {
                onlyOne[i].setSelected(true);
                TextView tx = (TextView) findViewById(IamSu[i]);
                tx.setAllCaps(true);
                sp.edit().putInt("com.dalnenix.flashlite.themosDos", i).commit();
                System.out.println("setting view selected.");
            } else {
                onlyOne[i].setSelected(false);
                TextView tx = (TextView) findViewById(IamSu[i]);
                tx.setAllCaps(false);
            }
        }
    }

    /**
     * The first-time flag is cleared on every exit path that goes through finish.
     */
    @Override
    public void finish() {
        super.finish();
        if (sp.getBoolean(Themos.FIRST_TIME, true)) {
            sp.edit().putBoolean(Themos.FIRST_TIME, false).apply();
        }
        // Called right after finish so the closing slide-out-right animation replaces the default
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventaction = event.getAction();
        switch (eventaction) {
            // ACTION_OUTSIDE arrives only because onCreate set WATCH_OUTSIDE_TOUCH, so tapping
            // outside the window closes the screen.
            case MotionEvent.ACTION_OUTSIDE:
                finish();
                return true;
            default:
                return super.onTouchEvent(event);

        }
    }
}
