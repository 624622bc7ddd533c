/*
 * Runs a one-screen flashlight: it switches the camera flash through the camera owned by a
 * VideoRecordingManager and animates the glow, background and shader views to match. Around the
 * main button sit three slide-out controls: a theme screen, a live camera-preview window that
 * clips the layout, and a bottom panel for strobe and sound-reactive modes. The static lightOn
 * flag is the shared light state; changeState writes it together with the flash mode, while the
 * two animate methods only reuse and restart the animators built by initAnimations. The in-app
 * billing inventory fills static purchase flags and preferences, and these decide the ads, the
 * status label and the DELTA_AD offset that most layout math subtracts. A Wearable API client
 * connects in onStart, resolves a node and receives colour, status and on/off messages.
 */
package com.dalnenix.flashlite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnenix.flashlite.util.IabHelper;
import com.dalnenix.flashlite.util.IabResult;
import com.dalnenix.flashlite.util.Inventory;
import com.dalnenix.flashlite.util.Purchase;
import com.dalnenix.flashlite.util.StorageUtils;
import com.dalnenix.ui.CircleButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.skd.androidrecording.audio.AudioRecordingHandler;
import com.skd.androidrecording.audio.AudioRecordingThread;
import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.CameraHelper;
import com.skd.androidrecording.video.VideoRecordingHandler;
import com.skd.androidrecording.video.VideoRecordingManager;
import com.skd.androidrecording.visualizer.AudioData;

import java.util.List;
import java.util.Random;

public class Torch extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Most constants below are SharedPreferences keys or broadcast actions shared with other
	 * screens and receivers. Renaming a key leaves the values already stored under the old name
	 * unread, and their defaults take over.
	 */
	public static final String AB_VIS = "com.dalnenix.flashlite.abVis";
	private static final String ACTIVE = "ACTIVE";
	public static final String AGS = "com.dalnenix.flashlite.agregateControlButtonEnablity";
	private static final int ANIMATION_TIME_ID = android.R.integer.config_mediumAnimTime;
	public static final String APP_STAT = "com.dalnenix.flashlite.appstat";
	public static final String AUTO_START = "com.dalnenix.flashlite.auto";
	public static final String AUTO_START_WEAR = "com.dalnenix.flashlite.auto.wear";
	public static final String AUTO_SUB = "com.dalnenix.flashlite.autosub";
	protected static final String A_CLASSE = "/start/Classe";
	public static final String CESPED = "com.dalnenix.flashlite.cesped";
	public static final String COLORIZE = "c.ez.flx.color";
	public static final String COLOROMETRIC_INTENT = "c.ez.flx.colorometric";
	public static final String CONTROL_SURFACES = "com.dalnenix.flashlite.controlsurfaces";
	public static final String DONATE = "com.dalnenix.flashlite.donate";
	public static final String EXTENDED = "com.dalnenix.flashlite.extended";
	public static final String FLASHOS = "com.dalnenix.flashlite.flashos";
	private static final float FLASHOS_HEIGHT = 265.0f;
	public static final String FROM_SETTINGS = "com.dalnenix.flashlite.desettings";
	public static final String FROM_WEAR = "com.dalnenix.flashlite.deWear";
	public static final String HAS_ADS = "com.dalnenix.flashlite.ads";
	private static final String INACTIVE = "INACTIVE";
	private static final String INITIAL = "INITIAL";
	public static final String LUMMA = "com.dalnenix.flashlite.lumma";
	private static final float MAIN_TRANSLATION = -132.0f;
	public static final String PLUS = "com.dalnenix.flashlite.plus";
	public static final String PRIME = "com.dalnenix.flashlite.prime";
	public static final String RANDOM = "com.dalnenix.flashlite.random";
	/**
	 * Request code passed to every launchPurchaseFlow call started from this activity.
	 */
	static final int RC_REQUEST = 65;
	public static final String ROTATE = "com.dalnenix.flashlite.rotate";
	/**
	 * Product IDs looked up in the billing inventory and passed to launchPurchaseFlow; they must
	 * match the store's product IDs exactly.
	 */
	static final String SKU_DONATE = "donate";
	static final String SKU_EXTENDED = "extended";
	static final String SKU_PLUS = "plus";
	static final String SKU_PRIME = "prime";
	static final String SKU_SUPER = "extended_plus_bundle";
	static final String SKU_SUPREME = "supreme";
	public static final String SONOS = "com.dalnenix.flashlite.sonos";
	public static final String STATUS = "com.dalnenix.flashlite.status";
	public static final String STAY_ON = "com.dalnenix.flashlite.stay";
	public static final String SUPREME = "com.dalnenix.flashlite.supreme";
	public static final String THEMOS = "com.dalnenix.flashlite.themosDos";
	public static final String THEMOS_LIGHT = "com.dalnenix.flashlite.themos";
	public static final String TOGGLOS = "com.dalnenix.flashlite.togglos";
	public static final String TOGGLR_INTENT = "c.ez.flx.toggleS";
	public static final String TRANSLUCENT = "com.dalnenix.flashlite.trans";
	public static final String WAKELOCK = "com.dalnenix.flashlite.wakelock";
	private static final String WAKE_LOCK_TAG = "TORCH_WAKE_LOCK";

	/**
	 * Filled in onCreate from the recording manager. The preview task in previewManagement fills
	 * it again if it is still null. changeState and windosArrival read the camera from the manager
	 * into locals instead.
	 */
	public static Camera mCamera;
	public static boolean mExtended;
	public static boolean mPlus;
	public static boolean mPrime;
	public static boolean mSuper;
	public static boolean mSupreme;
	public static VideoRecordingManager recordingManager;
	public static boolean stayOn;

	/**
	 * statInt assigns this only when some flag is set, so with no flag it returns whatever an
	 * earlier call left, starting from 0.
	 */
	private static int STATUS_INTEGER = 0;
	private static final String TAG = Torch.class.getSimpleName();
	/**
	 * Shared light flag: the animate methods read it to choose the on or off animation, and
	 * getLightOn exposes it to other classes. changeState sets it together with the flash mode,
	 * and a delayed task in onCreate can set it on its own.
	 */
	private static boolean lightOn = false;
	/**
	 * True while the camera-preview window is open. deltaRect sets it, and the animate methods and
	 * alphaB change their timing or skip the background fade while it is true.
	 */
	static boolean inWindosState = false;
	private static String fileName = null;

	TranslateAnimation In;
	TranslateAnimation Out;

	// Rotate the lumma and fade in and out the shader
	ObjectAnimator rotateL, alphaS, scaleLX, scaleLY, scaleBY, scaleBX,
			alphaL, alphaB, OpX, OpXS, TrX, TrXS, InX, OutX, controlY, lummaY, backY,
			ledY, shadY, Xanimator, Yanimator, flashosY, viewY, viewYY;

	/**
	 * Clip rectangle for the main layout during deltaRect. The top-edge listener replaces it each
	 * frame and the bottom-edge listener mutates its bottom, so both edges end up combined.
	 */
	Rect Rectos;

	// appStat
	TextView appStat;

	// Background
	ImageView back;

	/**
	 * Set in onPause when the background scale animation is still running, so that animator's end
	 * listener plays the off animation once and then clears the flag.
	 */
	boolean booRad;
	/**
	 * Bottom of the root view's drawing rect and the display height in pixels. deltaRect compares
	 * them to decide whether software navigation buttons take space.
	 */
	float bottomDisplay;
	float bottomWindow;

	// OnOff image
	View button;

	/**
	 * Main floating button. Its first press fans out the three satellite buttons, and a press
	 * while they are out opens settings (see its click listener in onCreate).
	 */
	CircleButton cb;

	// profiles
	View control;

	/**
	 * True while the strobe switch is on. Each strobe tick passes the current value to the next
	 * tick, so clearing it winds the chain down.
	 */
	boolean deadmau5;
	ImageView flashos;
	RelativeLayout flashosHolder;
	Button flashosS;
	/**
	 * True while the bottom strobe/sound panel is slid up. values() and bValues read it, so it
	 * must be updated before the position animators that depend on it run.
	 */
	boolean flashosState;
	Switch flashosSwitch;
	TextView flashosTextos;
	CircleButton flashos_cb;
	RelativeLayout flashos_x;
	ImageView flashos_xs;
	ImageView hintBacking;
	/**
	 * Launch counter loaded from and saved under HAS_ADS by ads().
	 */
	private int i;

	// Led light monitor
	ImageView led;

	/**
	 * Delay in ms between two strobe flips, computed as 1000 divided by the frequency setting. For
	 * example, 5 gives 200 ms, so the flash changes state five times a second.
	 */
	int strobePeriod;

	// Lumma
	ImageView lumma;

	/**
	 * Index into the four drawable arrays and cbPlus below. With nine entries per array, it must
	 * stay within 0 to 8.
	 */
	int lummaColor;
	protected float[] mFFTPoints;
	GoogleApiClient mGoogleApiClient;
	IabHelper mHelper;

	// the connected device to send the message to
	Node mNode;

	protected float[] mPoints;
	RelativeLayout mainHolder;
	AnimatorSet mainSet;
	AnimatorSet offSet;
	Drawable oldBackground;
	Drawable oldLumma;
	AnimatorSet onSet;
	RelativeLayout parentMajor;
	ImageView premium;
	Button premiumS;
	ImageView rate;
	Button rateS;
	private AudioRecordingThread recordingThread;
	ImageView rotatr;
	RotateAnimation rotatrOn, rotatrOff;
	ImageView rotatx;
	SeekBar seekHz;
	SeekBar seekSense;
	AnimatorSet setSupreme;
	ImageView settings;
	Button settingsS;

	// Holo blue background
	ImageView shader;

	/**
	 * Camera video sizes from CameraHelper. previewManagement later reads indices 1 and 0, so at
	 * least two entries are expected.
	 */
	List<Camera.Size> sizes;
	/**
	 * True when the drawing rect bottom differs from the display height. Several animators then
	 * add or drop a 48 dp term for the navigation bar.
	 */
	boolean softwareButtons;
	/**
	 * Sound threshold compared with the absolute FFT byte in the recording callback. Values above
	 * it turn the flash on, and values at or below it turn it off.
	 */
	int sonos;
	boolean sonosOn;
	Switch sonosSwitch;
	TextView sonosTextos;
	/**
	 * Default shared preferences, assigned first thing in onCreate. Most handlers read the
	 * purchase and option keys from it.
	 */
	SharedPreferences sp;
	ImageView themos;
	ImageView themosBacking;
	int themosColor;
	Button themosS;
	CircleButton themos_cb;
	RelativeLayout themos_x;
	ImageView themos_xs;
	/**
	 * Set when leaving for settings or the theme screen, so that onPause keeps the light instead
	 * of treating the move as leaving the app.
	 */
	boolean toSettings;
	boolean toThemos;
	RelativeLayout viewHolder;
	private PowerManager.WakeLock wakeLock;
	AdaptiveSurfaceView windo;
	boolean windosState;
	CircleButton windos_cb;
	RelativeLayout windos_x;
	ImageView windos_xs;

	private boolean mResolvingError = false;
	private boolean debug = false;
	private final String TURN_OFF = "c.ez.flx.turnOff";
	private final String TURN_ON = "c.ez.flx.turnOn";
	private final Handler handler = new Handler();

	/**
	 * Parallel colour-theme tables indexed by lummaColor. lummaChange and the preview-window code
	 * read them with the same index, so all four arrays, and cbPlus, must keep the same length and
	 * order.
	 */
	int[] hintInts = {R.drawable.hint, R.drawable.hint_sunrise, R.drawable.hint_dew, R.drawable.hint_blackberry, R.drawable.hint_pollux, R.drawable.hint_apricot, R.drawable.hint_palladium, R.drawable.hint_mars, R.drawable.hint_oceana};
	int[] lummaDrawable = {R.drawable.lumma, R.drawable.lumma_sunrise, R.drawable.lumma_dew, R.drawable.lumma_blackberry, R.drawable.lumma_pollux, R.drawable.lumma_apricot, R.drawable.lumma_palladium, R.drawable.lumma_mars, R.drawable.lumma_oceana};
	int[] windosLummaDrawable = {R.drawable.windos, R.drawable.windos_sunrise, R.drawable.windos_dew, R.drawable.windos_blackberry, R.drawable.windos_pollux, R.drawable.windos_apricot, R.drawable.windos_palladium, R.drawable.windos_solaris, R.drawable.windos_oceana};
	int[] backDrawable = {R.drawable.back, R.drawable.back_sunrise, R.drawable.back_dew, R.drawable.back_blackberry, R.drawable.back_pollux, R.drawable.back_apricot, R.drawable.back_palladium, R.drawable.back_mars, R.drawable.back_oceana};

	/**
	 * True while the satellite buttons are fanned out. cbPress flips it, and cbHider clears it
	 * only when it is set.
	 */
	boolean mSuperState = false;
	boolean mHiderState = false;

	int[] cbPlus = {R.color.arouraxs, R.color.sunrisexs, R.color.dewxs, R.color.blackberryxs, R.color.polluxxs, R.color.apricotxs, R.color.palladiumxs, R.color.solarisxs, R.color.oceanaxs};

	/**
	 * Replaced by new instances in cbInitialize, which uses the durr_long-based durations.
	 */
	AlphaAnimation Opaque = new AlphaAnimation(0.0f, 1.0f);
	AlphaAnimation Transparent = new AlphaAnimation(1.0f, 0.0f);

	/**
	 * Multipliers for animateX: each satellite slides 75 dp times this value along X. For example,
	 * -3 at density 3 gives -675 px, so the buttons fan out at increasing distances.
	 */
	private float closeAway = -1;
	private float farAway = -2;
	private float farfarAway = -3;
	private float farfarfarAway = -5.8f;
	private float galaxyAway = -7.2f;

	/**
	 * Duration in ms of both edge animations of the preview window clip, and of the main views'
	 * slide that goes with it.
	 */
	long deltaRectDurration = 600;

	/**
	 * Both actions only replay the animation through toggleLights. The camera flash mode and
	 * lightOn are left unchanged.
	 */
	private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent i) {
			if (i.getAction().equals(TOGGLOS)) {
				System.out.println("UpdateUi reciever");
				toggleLights();
				if (sp.getBoolean("com.dalnenix.flashlite.persistence", false)) {
				}
			}
			if (i.getAction().equals("com.dalnenix.flashlite.changeos")) {
				System.out.println("UpdateUi //CHANGEOS");
				toggleLights();
			}
		}
	};

	/**
	 * Shared animation durations in ms. cbInitialize and initAnimations derive from durr_long and
	 * durr_stand (for example durr_long - 250 = 450).
	 */
	int none = 0;
	int durr_short = 300;
	int durr_stand = 500;
	int durr_long = 700;

	float mainP = -132;
	float mainL = -92.6f;
	float flashosP = 0;
	float flashosL = 0;
	float flashosPT = -48;
	float flashosLT = 0;
	float flashosDLT = -32;

	float viewP = -8;
	float viewL = -8;
	float viewPT = -56;
	float viewLT = 0;

	float viewPF = -235;
	float viewLF = -8;
	float viewPFT = -265;
	float viewLFT = 0;

	float viewPI = -12;

	float windosP = 215;
	float windosL = 125;

	/**
	 * Background alpha: 0.7 when the panel is open with the light on, 1.0 otherwise (see values
	 * and bValues).
	 */
	float backAF = 0.7f;
	float backA = 1.0f;

	/**
	 * appStat shifts down 25 dp under a translucent status bar (KitKat and later), and 0
	 * otherwise.
	 */
	float appStatT = 25;
	float appStatt = 0;

	// Ad banner height in dp; 0 once any premium status is owned
	int DELTA_AD = 50;

	boolean hasRan = false;
	public boolean agControlSurfaces = true;
	/**
	 * Toggle read by record(): true means the next call starts audio capture, and false means it
	 * stops it.
	 */
	private boolean startRecording = true;
	private Camera.Size videoSize = null;

	/**
	 * Supplies the preview size and display rotation to the recording manager. onPrepareRecording
	 * picks the first supported size the first time, and returns true only on that call.
	 */
	private VideoRecordingHandler recordingHandler = new VideoRecordingHandler() {

		@Override
		public boolean onPrepareRecording() {

			boolean prepared = false;

			if (videoSize == null) {
				initVideoSizeSpinner();
				prepared = true;
			}

			return prepared;
		}

		@Override
		public Camera.Size getVideoSize() {

			return videoSize;
		}

		@Override
		public int getDisplayRotation() {
			return Torch.this.getWindowManager().getDefaultDisplay().getRotation();
		}
	};

	/**
	 * Makes the delayed auto-start in previewManagement set the flash at most once per activity
	 * instance.
	 */
	boolean once = true;
	/**
	 * Recorded by previewManagement when the camera lists continuous-video focus. The tap-to-meter
	 * handler then returns to that mode after a 200 ms auto-focus pass.
	 */
	boolean contVidCapable = false;

	// is initialization complete?
	boolean initializationComplete = false;

	/**
	 * Created lazily by the first FFT callback and reused for every later frame.
	 */
	private AudioData mAudioData = null;
	/**
	 * Step used when laying out mFFTPoints: each point covers this many FFT bytes.
	 */
	private int mDivisions = 64;
	/**
	 * Light state captured when the strobe or sound mode starts, so that turning the mode off can
	 * restore it.
	 */
	boolean wasOn = false;

	/**
	 * For each product it sets the static flag from the inventory and persists it. Only after all
	 * writes does it refresh ads and the label, then save the label text as STATUS for the next
	 * launch.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// On a failed query the flags and preferences keep their previous values, and the
			// label stays as loaded from STATUS.
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// A product counts as owned when the inventory holds a purchase for it and
			// verifyDeveloperPayload accepts it.
			Purchase plusPurchase = inventory.getPurchase(SKU_PLUS);
			mPlus = plusPurchase != null && verifyDeveloperPayload(plusPurchase);
			Log.d(TAG, " " + (mPlus ? "User has aquired Themos" : "User has not aquired Themos"));
			sp.edit().putBoolean(PLUS, mPlus).apply();

			Purchase extendedPurchase = inventory.getPurchase(SKU_EXTENDED);
			mExtended = extendedPurchase != null && verifyDeveloperPayload(extendedPurchase);
			Log.d(TAG, " " + (mExtended ? "User has aquired Flashos" : "User has not aquired Flashos"));
			sp.edit().putBoolean(EXTENDED, mExtended).apply();

			Purchase supremePurchase = inventory.getPurchase(SKU_SUPREME);
			mSupreme = supremePurchase != null && verifyDeveloperPayload(supremePurchase);
			Log.d(TAG, " " + (mSupreme ? "Application status Flash Lite \u2013Supreme\u2013"
					: "User has not upgraded to \u2013Supreme\u2013"));
			sp.edit().putBoolean(SUPREME, mSupreme).apply();

			// The donate product also sets the Supreme flag. The preference is written only when
			// it is true, so a true saved from the supreme product above is kept.
			Purchase donatePurchase = inventory.getPurchase(SKU_DONATE);
			mSupreme = donatePurchase != null && verifyDeveloperPayload(donatePurchase);
			Log.d(TAG, " " + (mSupreme ? "Application status Flash Lite \u2013Supreme\u2013"
					: "User has not upgraded to \u2013Supreme\u2013"));
			if (mSupreme)
				sp.edit().putBoolean(SUPREME, mSupreme).apply();

			// The bundle grants both PLUS and EXTENDED in preferences. Only true values are
			// written, so the single-product results saved above are not cleared.
			Purchase superPurchase = inventory.getPurchase(SKU_SUPER);
			mSuper = superPurchase != null && verifyDeveloperPayload(superPurchase);
			Log.d(TAG, " " + (mSuper ? "Application status Flash Lite -Super-" : "User has not upgraded to -Super-"));
			if (mSuper) {
				sp.edit().putBoolean(PLUS, mSuper).apply();
				sp.edit().putBoolean(EXTENDED, mSuper).apply();
			}

			Purchase primePurchase = inventory.getPurchase(SKU_PRIME);
			mPrime = primePurchase != null && verifyDeveloperPayload(primePurchase);
			Log.d(TAG, " " + (mPrime ? "Application status: Flashlight X" : "User has not upgraded to Flashlight X"));
			sp.edit().putBoolean(PRIME, mPrime).apply();

			// Must follow the preference writes above, since monetizationManagement and
			// appStatManagement read them. If nothing is owned, appStatManagement leaves the text
			// unchanged.
			monetizationManagement();
			appStatManagement();
			sp.edit().putString(STATUS, "" + appStat.getText()).apply();

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	boolean aPremium = false;

	/**
	 * Runs after a purchase flow launched with RC_REQUEST. Plus, extended and supreme purchases
	 * set their flag and persist it at once; the extended and supreme cases also show a dialog.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			// A purchase that fails this check is logged and no flag or preference changes.
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");
			Intent intent = new Intent(Torch.this, PremiumActivity.class);

			// Each product is checked separately, so exactly one block matches a given purchase.
			// Other product IDs change nothing here and are picked up by the inventory query at
			// the next onCreate.
			if (purchase.getSku().equals(SKU_PLUS)) {
				Log.d(TAG, "Purchase is donate. Congratulating user");
				intent.putExtra("com.dalnenix.flashlite.congratulations", 1);
				mPlus = true;
				sp.edit().putBoolean(PLUS, mPlus).apply();
			}
			if (purchase.getSku().equals(SKU_EXTENDED)) {
				Log.d(TAG, "Purchase is extended. Congratulating user");
				intent.putExtra("com.dalnenix.flashlite.congratulations", 0);
				alert(getString(R.string.goneExtended));
				mExtended = true;
				sp.edit().putBoolean(EXTENDED, mExtended).apply();
			}
			if (purchase.getSku().equals(SKU_SUPREME)) {
				Log.d(TAG, "Purchase is Supreme. Congratulating user");
				intent.putExtra("com.dalnenix.flashlite.congratulations", 63);
				alert(getString(R.string.goneSupreme), getString(R.string.supremeTitle));
				mSupreme = true;
				sp.edit().putBoolean(SUPREME, mSupreme).apply();
			}
		}
	};

	/**
	 * Flips the satellite menu state and animates to match it.
	 */
	public void cbPress() {
		mSuperState = !mSuperState;
		cbAnimate(mSuperState);
	}

	/**
	 * Does nothing when the menu is already closed, so any tap handler can call it without first
	 * checking the state.
	 */
	public void cbHider() {
		if (mSuperState) {
			mSuperState = !mSuperState;
			cbAnimate(false);
		}
	}

	/**
	 * Starts a default-duration fade of the view to transparent. Used at startup so the satellite
	 * shadows begin hidden.
	 */
	public void initFade(ImageView shadow) {
		TrX = ObjectAnimator.ofFloat(
				shadow, "alpha", 0);
		TrX.start();
	}

	/**
	 * Fades the given circle button to transparent. onCreate uses it so the satellite buttons
	 * start invisible until animateX shows them.
	 */
	public void initBlackd(CircleButton view) {
		TrXS = ObjectAnimator.ofFloat(
				view, "alpha", 0);
		TrXS.start();
	}

	/**
	 * Turns the menu icon and moves all three satellites. Their offsets of -1, -2 and -3 units put
	 * them 75, 150 and 225 dp to the left.
	 */
	public void cbAnimate(boolean toState) {

		animateR(rotatr, rotatrOn, rotatrOff, toState);

		animateX(themos_x, Out, In, themos_xs, Opaque, Transparent, themos_cb, toState, closeAway);
		animateX(windos_x, Out, In, windos_xs, Opaque, Transparent, windos_cb, toState, farAway);
		animateX(flashos_x, Out, In, flashos_xs, Opaque, Transparent, flashos_cb, toState, farfarAway);
	}

	/**
	 * Builds the In/Out translate and Opaque/Transparent alpha animations. offSet is a fraction of
	 * each view's own width, and fill-after keeps the end position once an animation finishes.
	 */
	public void cbInitialize(float offSet) {

		// Out runs 500 ms (durr_long - 200) and In 450 ms, with a stronger deceleration on the way
		// out.
		Out = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, offSet,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		Out.setDuration(durr_long - 200);
		Out.setFillAfter(true);
		Out.setInterpolator(new DecelerateInterpolator(4));
		In = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, offSet,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		In.setDuration(durr_long - 250);
		In.setFillAfter(true);
		In.setInterpolator(new DecelerateInterpolator(3));

		Opaque = new AlphaAnimation(0.0f, 1.0f);
		Opaque.setDuration(durr_long - 250);
		Opaque.setFillAfter(true);
		Transparent = new AlphaAnimation(1.0f, 0.0f);
		Transparent.setDuration(durr_long - 200);
		Transparent.setFillAfter(true);
	}

	/**
	 * Cancels the chosen animation before starting it, so a repeated tap restarts it instead of
	 * letting two runs overlap.
	 */
	private void animate(View view, Animation animationOn, Animation animationOff, boolean boo) {
		if (boo) {
			animationOn.cancel();
			view.startAnimation(animationOn);
		} else {
			animationOff.cancel();
			view.startAnimation(animationOff);
		}
	}

	/**
	 * Fades the icon out over 225 ms and back in from 225 to 450 ms. The bitmap swap is posted at
	 * 225 ms, when the view is near transparent, so the switch is hidden. The icon rotates to -60
	 * degrees when opening and back to 0 when closing.
	 */
	private void animateR(final ImageView view, Animation rotateOn, Animation rotateOff, boolean boo) {

		// Both bitmaps are decoded from resources on every call.
		final Bitmap check = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ctrl);
		final Bitmap settings = BitmapFactory.decodeResource(getResources(), R.drawable.settings_xs);

		ObjectAnimator Out_1 = ObjectAnimator.ofFloat(
				view, "alpha", 1.0f, 0.0f);
		Out_1.setDuration(225);

		ObjectAnimator In_1 = ObjectAnimator.ofFloat(
				view, "alpha", 0.0f, 1.0f);
		In_1.setDuration(225);
		In_1.setStartDelay(225);

		ObjectAnimator rotatR;
		// Opening shows the settings icon and closing restores the control icon.
		if (boo) {
			rotatR = ObjectAnimator.ofFloat(view, "rotation", -60);

			// Swap the icon halfway through the fade
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					view.setImageBitmap(settings);
				}
			}, 225);
		} else {
			rotatR = ObjectAnimator.ofFloat(view, "rotation", 0);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					view.setImageBitmap(check);
				}
			}, 225);
		}
		rotatR.setDuration(durr_long - 250);
		rotatR.setInterpolator(new DecelerateInterpolator(3));
		rotatR.start();

		Out_1.start();

		In_1.start();
	}

	/**
	 * Drives one satellite with ObjectAnimators. Opening slides x to 75 * offSet dp over 450 ms
	 * and fades its shadow in; closing returns x to 0 over 500 ms and fades the shadow out.
	 */
	public void animateX(RelativeLayout x, Animation Out, Animation In, ImageView shadow, Animation alphaIn, Animation alphaOut, final CircleButton xs, boolean boo, float offSet) {

		// Target is in pixels: for example windos at -2 and density 2 gives -300 px.
		OutX = ObjectAnimator.ofFloat(
				x, "translationX",
				75 * offSet * densityCoefficient());
		OutX.setDuration(450);
		OutX.setInterpolator(new DecelerateInterpolator(4));

		InX = ObjectAnimator.ofFloat(
				x, "translationX",
				0);
		InX.setDuration(500);
		InX.setInterpolator(new DecelerateInterpolator(3));

		OpX = ObjectAnimator.ofFloat(
				shadow, "alpha", 1);
		OpX.setDuration(450);
		TrX = ObjectAnimator.ofFloat(
				shadow, "alpha", 0);
		TrX.setDuration(400);

		TrXS = ObjectAnimator.ofFloat(
				xs, "alpha", 0);

		// Keeps the circle button opaque for the whole outward slide.
		OutX.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				xs.setAlpha(1.0f);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				xs.setAlpha(1.0f);
			}
		});

		// The button stays visible while sliding back and is hidden only when it reaches 0, so a
		// closed satellite cannot be seen.
		InX.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				xs.setAlpha(0.0f);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				xs.setAlpha(1.0f);
			}
		});

		// Each call builds new animators and stores them in the shared fields, so only the most
		// recent satellite's animators are kept in OutX, InX, OpX and TrX.
		if (boo) {
			OutX.start();
			OpX.start();
		} else {
			InX.start();
			TrX.start();
		}
	}

	/**
	 * True when either the Plus or Supreme flag is set in this process, whichever code set it.
	 */
	public static boolean getDonate() {
		return mPlus || mSupreme;
	}

	/**
	 * Scale factor for the background when the light turns on, in whole screen-density units.
	 * Example for 1080x1920 at 480 dpi with translucent bars: height becomes 1920 + 48*3 = 2064,
	 * so width = 1080/480 = 2 and height = 2064/480 = 4 in integer division. Those give 9 and 13,
	 * so the method returns 13.
	 */
	public int scalar() {
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(this);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		int density = displayMetrics.densityDpi;

		// The density ratio uses integer division, so 240 dpi adds 48 * 1 px rather than 72.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sp.getBoolean(TRANSLUCENT, true))
			height = height + (48 * (density / DisplayMetrics.DENSITY_DEFAULT));

		// Integer division by densityDpi, so both values are truncated to whole units.
		width = width / density;
		height = height / density;

		// Adds a margin so the scaled circle covers the corners; the larger of the two results is
		// returned.
		width = (width + 1) * 2 + 3;
		height = (height + 1) * 2 + 3;

		if (height <= width)
			height = width;

		return height;
	}

	/**
	 * Off-animation duration for the background scale, in ms.
	 */
	public int scalarDurr() {

		return 1235;
	}

	/**
	 * On-animation duration for the background scale. It also sets the shader's fade-in delay
	 * (1135 - 500 = 635 ms) when turning off.
	 */
	public int scalarDurrD() {

		return 1135;
	}

	/**
	 * The activity handles configuration changes here itself. With rotation enabled it re-runs the
	 * panel, view and main animators with the current flashosState, so positions are recomputed
	 * for the new orientation; otherwise it locks to portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("Configuration Change");
		// Defaults to false, so rotation stays locked unless the preference has been turned on.
		if (sp.getBoolean(ROTATE, false)) {

			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			System.out.println("Rotate == true");

			flashosAnimator(flashosHolder, flashosState, 700);
			viewAnimator(viewHolder, flashosState, 700);
			mainAnimator(mainHolder, flashosState, 500);
			// Under translucent bars the view holder needs an extra X shift: 0 in portrait and -32
			// dp in landscape. The shift is skipped when the fabdelta preference is set.
			if (sp.getBoolean(TRANSLUCENT, true)) {
				if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					deltaZDirect();
					Xanimator = ObjectAnimator.ofFloat(
							viewHolder, "translationX", 0 * densityCoefficient());
					Xanimator.setDuration(500);
					Xanimator.setInterpolator(new DecelerateInterpolator(3));
				}
				if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {

					Yanimator = ObjectAnimator.ofFloat(
							viewHolder, "translationY",
							values(viewHolder) * densityCoefficient());
					Yanimator.setDuration(500);
					Yanimator.setInterpolator(new DecelerateInterpolator(3));
					Xanimator =
							ObjectAnimator.ofFloat(
									viewHolder, "translationX",
									viewHolder.getTranslationX(),
									-32 * densityCoefficient());
					Xanimator.setDuration(500);
					Xanimator.setInterpolator(new DecelerateInterpolator(3));
				}

				if (!sp.getBoolean("com.dalnenix.flashlite.fabdelta", false))
					Xanimator.start();
			}
		} else {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			System.out.println("Rotate == false");
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Pixels per dp from the default display, for example 3.0 on xxhdpi, so 75 dp becomes 225 px.
	 * Every dp constant in this class passes through it.
	 */
	private float densityCoefficient() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.density;
	}

	// Retries until the layout has been measured.
	private void deltaZloop() {
		if (parentMajor.getHeight() == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					deltaZloop();
				}
			}, 100);
		} else
			deltaZDirect();
	}

	/**
	 * Places the view holder right away at display height minus 85 dp minus the ad height.
	 * Example: 1920 px, density 3, ads shown gives 1920 - 255 - 150 = 1515 px. It also refreshes
	 * softwareButtons from the root view.
	 */
	private void deltaZDirect() {
		viewHolder.setY(getHeight() -
				((75 * densityCoefficient()) + (10 * densityCoefficient())) - DELTA_AD * densityCoefficient());
		Rect recta = new Rect();
		parentMajor.getDrawingRect(recta);
		float bottomDisplay = recta.bottom;
		float bottomWindow = getHeight();
		// The root view ends above the navigation bar when software buttons take space, so its
		// bottom no longer equals the display height.
		softwareButtons = bottomDisplay != bottomWindow;
		ValueAnimator.ofFloat(0,
				getHeight() - (112 - (softwareButtons ? 0 : 48)) * densityCoefficient());

		Log.e(TAG, "DIRECT//Softwarebuttons:" + softwareButtons);
		Log.e(TAG, "DIRECT//Viewholder Y:" + viewHolder.getY() + " post.");
	}

	/**
	 * Animates the view holder to the same Y as deltaZDirect over 100 ms, starting from its
	 * current Y. Long-pressing the panel button triggers it.
	 */
	private void deltaZ() {

		ValueAnimator animator;

		animator =
				ValueAnimator.ofFloat(viewHolder.getY(),
						getHeight() -
								((75 * densityCoefficient()) + (10 * densityCoefficient())) - DELTA_AD * densityCoefficient());

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				viewHolder.setY((Float) valueAnimator.getAnimatedValue());
			}
		});
		animator.setDuration(100);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}

	/**
	 * Slides the view holder and, when ads are shown, the ad container as the preview window opens
	 * or closes. Each hasPremium call also refreshes DELTA_AD, after viewY has already used the
	 * stored value.
	 */
	public void windosFabAnimator(boolean visible) {
		if (visible) {
			// Example: portrait, translucent, panel closed gives values = -56 dp; minus 50 dp of
			// ad gives -106 dp, which is -318 px at density 3.
			viewY = ObjectAnimator.ofFloat(
					viewHolder, "translationY",
					values(viewHolder, INACTIVE) * densityCoefficient()
							+ ((softwareButtons ? 0 : 0) * densityCoefficient())
							- DELTA_AD * densityCoefficient());
			// With ads shown the banner container also moves up 48 dp, so it stays above the
			// window's bottom edge.
			if (!hasPremium())
				viewYY = ObjectAnimator.ofFloat(findViewById(R.id.adContainer), "translationY", -48 * densityCoefficient());
		} else {
			// Closing returns to 0, plus -48 dp when software buttons take space, minus the ad
			// height.
			viewY = ObjectAnimator.ofFloat(
					viewHolder, "translationY",
					densityCoefficient() * 0
							+ ((softwareButtons ? -48 : 0) * densityCoefficient())
							- DELTA_AD * densityCoefficient());

			if (!hasPremium())
				viewYY = ObjectAnimator.ofFloat(findViewById(R.id.adContainer), "translationY", (softwareButtons ? -48 : 0) * densityCoefficient());
		}

		viewY.setDuration(600);
		viewY.setInterpolator(visible ? new DecelerateInterpolator(5)
				: new DecelerateInterpolator(4));

		if (!hasPremium()) {
			viewYY.setDuration(600);
			viewYY.setInterpolator(visible ? new DecelerateInterpolator(5)
					: new DecelerateInterpolator(4));
			viewYY.start();
		}
		viewY.start();
	}

	/**
	 * Opens or closes the camera-preview window. The root layout's clip rectangle is animated
	 * between full screen and a band along the bottom, and the background, glow drawable, buttons
	 * and panel are updated to match.
	 */
	private void deltaRect(boolean toWindosState) {

		Log.e(TAG, "DeltaRect: " + (toWindosState ? "toWindosState" : "fromWindosState"));

		// Set before any animation starts, so the alphaB calls and animate calls made meanwhile
		// already use the window timings.
		inWindosState = toWindosState;

		// The bottom of the R.id.parent_sprx view's drawing rect becomes bottomDisplay, and the
		// display height becomes bottomWindow.
		Rect recta = new Rect();
		findViewById(R.id.parent_sprx).getDrawingRect(recta);
		bottomDisplay = recta.bottom;

		parentMajor.getDrawingRect(recta);
		bottomWindow = getHeight();

		// A difference means software navigation buttons take space, which removes the 48 dp terms
		// below.
		softwareButtons = bottomDisplay != bottomWindow;
		ValueAnimator top, bottom;

		// Opening example at 1920 px, density 3, no software buttons, ads shown: the top edge goes
		// 0 to 1920 - 160*3 - 150 = 1290, and the bottom goes bottomDisplay to 1920 - 144 - 150 =
		// 1626.
		if (toWindosState) {
			top = ValueAnimator.ofFloat(0,
					getHeight() - (112 + (softwareButtons ? 0 : 48)) * densityCoefficient()
							- DELTA_AD * densityCoefficient());

			bottom = ValueAnimator.ofFloat(bottomDisplay,
					getHeight() - (softwareButtons ? 0 : 48) * densityCoefficient()
							- DELTA_AD * densityCoefficient());

			// Starting rectangle for the first frame, so the listeners have a rect to apply and
			// mutate.
			Rectos = new Rect(0, 0,
					(int) getWidth(), (int) getHeight());
		} else {

			// Closing runs the edges back, from the open-window values to the full top and bottom.
			top = ValueAnimator.ofFloat(
					getHeight() - (112 + (softwareButtons ? 0 : 48)) * densityCoefficient(),
					0);

			bottom = ValueAnimator.ofFloat(
					getHeight() - (softwareButtons ? 0 : 48)
							* densityCoefficient(),
					bottomDisplay);
		}

		// Clips the main layout to the animated window rectangle.
		top.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// setClipBounds exists from API 18; on older versions no clip is applied and only
				// the other animations run.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					parentMajor.setClipBounds(Rectos);
				}
				// A new rect is built each frame with the animated top and a bottom at
				// bottomDisplay; the bottom listener then moves the bottom edge.
				Rectos = new Rect(0,
						(int) ((Float) valueAnimator.getAnimatedValue()).floatValue(),
						(int) getWidth(), (int) bottomDisplay);
			}
		});

		bottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Mutates the rect the top listener built, so both animated edges end up in one
				// clip.
				Rectos.set(0, Rectos.top,
						(int) getWidth(),
						(int) ((Float) valueAnimator.getAnimatedValue()).floatValue());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					parentMajor.setClipBounds(Rectos);
			}
		});

		// Both edges share one duration and interpolator, so they start and finish together.
		AnimatorSet majorRect = new AnimatorSet();

		top.setDuration(deltaRectDurration);
		bottom.setDuration(deltaRectDurration);

		top.setInterpolator(new DecelerateInterpolator(4));
		bottom.setInterpolator(new DecelerateInterpolator(4));

		majorRect.play(top).with(bottom);

		majorRect.start();

		windosBackgroundManagement(toWindosState);

		// The nested tests reduce to "opening, or closing with the panel closed": in those cases
		// the main views slide to or from the window position. Closing with the panel open leaves
		// them to the panel animators.
		if (!flashosState || toWindosState) {
			if (!flashosState && !toWindosState)
				toWindosAnimator(toWindosState, flashosState, deltaRectDurration);
			else if (toWindosState) {
				toWindosAnimator(toWindosState, flashosState, deltaRectDurration);
			}
		}

		// Opening the window while the panel is up slides the panel away over 350 ms and marks it
		// closed.
		if (flashosState && toWindosState) {
			flashosAnimator(flashosHolder, false, 350);
			flashosState = false;
		}
		windosFabAnimator(toWindosState);

		// While the window is open the glow uses the window drawable set, at the same colour
		// index.
		lumma.setImageDrawable(getResources().getDrawable(toWindosState ? windosLummaDrawable[lummaColor] : lummaDrawable[lummaColor]));

		fromWindosAlpha(toWindosState);

		// While the window is open, taps go to the expand area, which closes it, and the main
		// button is hidden and ignores clicks.
		findViewById(R.id.expandRect).setClickable(toWindosState);
		findViewById(R.id.button).setClickable(!toWindosState);
		findViewById(R.id.button).setVisibility(toWindosState ? View.GONE : View.VISIBLE);
	}

	/**
	 * Fades the expand area in after 200 ms when opening, or out at once when closing. The
	 * background dims to 0.31 while the window is open.
	 */
	private void fromWindosAlpha(boolean toWindos) {

		ObjectAnimator alphastate = ObjectAnimator.ofFloat(findViewById(R.id.expandRect), "alpha", toWindos ? 1 : 0);
		alphastate.setDuration(300);
		alphastate.setStartDelay(toWindos ? 200 : 0);
		alphastate.start();

		ObjectAnimator backAlphaState = ObjectAnimator.ofFloat(findViewById(R.id.back), "alpha", toWindos ? 0.31f : 1);
		backAlphaState.setDuration(600);
		backAlphaState.setInterpolator(new DecelerateInterpolator(4));
		backAlphaState.setStartDelay(0);
		backAlphaState.start();
	}

	/**
	 * Full display height in pixels from the default display, including any area a software
	 * navigation bar covers on devices that report it that way.
	 */
	private float getHeight() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * Display width in pixels. deltaRect uses it as the right edge of the clip rect.
	 */
	private float getWidth() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * Turns the display rotation into an ActivityInfo orientation, and takes the device's natural
	 * orientation from the current width and height. Example: a phone at ROTATION_90 reports width
	 * > height, so it takes the first branch and returns LANDSCAPE. A tablet at ROTATION_0 with
	 * width > height falls to the else branch and also returns LANDSCAPE.
	 */
	private int getScreenOrientation() {
		int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width ||
				(rotation == Surface.ROTATION_90
						|| rotation == Surface.ROTATION_270) && width > height) {
			// Natural portrait: ROTATION_0 is portrait, and each quarter turn moves one step
			// through landscape, reverse portrait and reverse landscape.
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					Log.e(TAG, "Unknown screen orientation. Defaulting to " +
							"portrait.");
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			// Natural landscape, or a square display: ROTATION_0 is landscape, and the mapping
			// shifts by one quarter turn.
			switch (rotation) {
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
					Log.e(TAG, "Unknown screen orientation. Defaulting to " +
							"landscape.");
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}
		}

		return orientation;
	}

	/**
	 * Plays the on/off animation for the current lightOn without changing the flash or lightOn.
	 */
	public void toggleLight(View view) {

		animate(0);
	}

	/**
	 * Used by the broadcast receiver. Like the View overload, it only animates.
	 */
	public void toggleLights() {

		animate(0);
	}

	/**
	 * Full toggle. animate reads lightOn before changeState flips it, so it plays the transition
	 * from the old state. The order of these two calls must not be swapped.
	 */
	public void toggleLight() {

		animate(0);

		changeState(!lightOn);

		// Tells the watch the new state. Before a node is resolved, nothing is sent.
		if (mNode != null)
			sendMensaje(lightOn ? TURN_ON : TURN_OFF);
	}

	/**
	 * The target alpha comes from bValues, 0.7 only when turning on with the panel open. The fade
	 * is skipped while the preview window is open.
	 */
	private void alphaB(boolean boo) {

		alphaB.setFloatValues(bValues(boo));
		if (!inWindosState)
			alphaB.start();
	}

	/**
	 * Plays the full on or off transition that lightOn selects. It only changes views: lightOn and
	 * the flash are left to the caller. Every animator is reconfigured in place, cancelled, given
	 * the delay and restarted, so a second call mid-animation restarts it instead of running two
	 * at once.
	 */
	private void animate(long delay) {

		// Any tap that toggles the light also folds the satellite menu away.
		cbHider();

		// Resets alpha, which lummaChange leaves at 0, so the glow is visible for the animation.
		lumma.setAlpha(1.0f);

		setSupreme = new AnimatorSet();

		// Off to on: the glow grows from 0 with overshoot, the background scales up to scalar(),
		// and the shader fades out in 100 ms.
		if (!lightOn) {
			lumma.setScaleX(0);
			lumma.setScaleY(0);

			//LUMMA
			scaleLX.setFloatValues(1.0f);
			scaleLX.setDuration(700);
			scaleLX.setInterpolator(new OvershootInterpolator());
			scaleLY.setFloatValues(1.0f);
			scaleLY.setDuration(700);
			scaleLY.setInterpolator(new OvershootInterpolator());
			//BACK
			scaleBX.setFloatValues(back.getScaleX(), scalar());
			// Background growth takes 1135 ms, and its shrink on the off path takes 1235 ms.
			scaleBX.setDuration(scalarDurrD());
			scaleBX.setInterpolator(new DecelerateInterpolator(3));
			scaleBY.setFloatValues(back.getScaleY(), scalar());
			scaleBY.setDuration(scalarDurrD());
			scaleBY.setInterpolator(new DecelerateInterpolator(3));
			//SHADER
			rotateL.setFloatValues(new float[] { -180.0f, 0.0f });
			rotateL.setDuration(700);
			rotateL.setInterpolator(new OvershootInterpolator(2));
			alphaL.setFloatValues(1);
			alphaL.setDuration(500);
			alphaL.setInterpolator(new OvershootInterpolator(2));
			alphaB.setFloatValues(values(back));
			alphaB.setDuration(1000);
			alphaB.setInterpolator(new DecelerateInterpolator());
			alphaS.setFloatValues(0);
			alphaS.setDuration(100);
			alphaS.setStartDelay(0);

		} else {
			//LUMMA
			scaleLX.setFloatValues(0.0f);
			scaleLX.setDuration(1000);
			scaleLX.setInterpolator(new DecelerateInterpolator());
			scaleLY.setFloatValues(0.0f);
			scaleLY.setDuration(1000);
			scaleLY.setInterpolator(new DecelerateInterpolator());
			//BACK
			scaleBX.setFloatValues(back.getScaleX(), 1.0f);
			scaleBX.setDuration(scalarDurr());
			scaleBX.setInterpolator(new DecelerateInterpolator(4));
			scaleBY.setFloatValues(back.getScaleY(), 1.0f);
			scaleBY.setDuration(scalarDurr());
			scaleBY.setInterpolator(new DecelerateInterpolator(4));
			//SHADER
			rotateL.setFloatValues(new float[] { 0.0f, -360.0f });
			rotateL.setDuration(inWindosState ? 1500 : 1200);
			rotateL.setInterpolator(new DecelerateInterpolator());
			alphaL.setFloatValues(0);
			alphaL.setDuration(750);
			alphaL.setInterpolator(new OvershootInterpolator(2));
			alphaB.setFloatValues(1);
			alphaB.setDuration(1000);
			alphaB.setInterpolator(new DecelerateInterpolator());
			// On to off: the shader fades back in over 300 ms, starting 635 ms in, as the
			// background nears normal size.
			alphaS.setFloatValues(1);
			alphaS.setDuration(300);
			alphaS.setStartDelay(scalarDurrD() - 500);
		}
		// Cancel comes before setStartDelay and start, so a running animator starts over from its
		// new values.
		scaleLX.cancel();
		scaleLY.cancel();
		rotateL.cancel();
		alphaL.cancel();
		scaleBY.cancel();
		scaleBX.cancel();
		alphaB.cancel();
		alphaS.cancel();

		// Every animator waits the given delay. The shader adds it to its own delay: for example
		// 635 + 700 = 1335 ms.
		alphaB.setStartDelay(delay);
		scaleLX.setStartDelay(delay);
		scaleLY.setStartDelay(delay);
		rotateL.setStartDelay(delay);
		alphaL.setStartDelay(delay);
		scaleBY.setStartDelay(delay);
		scaleBX.setStartDelay(delay);
		alphaS.setStartDelay(alphaS.getStartDelay() + delay);

		scaleLX.start();
		scaleLY.start();
		rotateL.start();
		alphaL.start();
		scaleBY.start();
		scaleBX.start();
		alphaS.start();

		// Called with the target state (the inverse of lightOn) so bValues sees the direction of
		// the change. It resets alphaB's values, overriding the ones set above.
		alphaB(!lightOn);
	}

	/**
	 * Same transition, but the caller chooses the direction, so it does not depend on lightOn. The
	 * strobe and sound switches, the preview window and onPause use it. Scale and rotation run
	 * shorter while the preview window is open, and the background fade is skipped there.
	 */
	private void animate(long delay, boolean boo) {

		lumma.setAlpha(1.0f);

		setSupreme = new AnimatorSet();

		if (boo) {
			lumma.setScaleX(0);
			lumma.setScaleY(0);

			//LUMMA
			scaleLX.setFloatValues(1.0f);
			// 600 ms while the window is open, 700 ms otherwise.
			scaleLX.setDuration(inWindosState ? 600 : 700);
			scaleLX.setInterpolator(new OvershootInterpolator());
			scaleLY.setFloatValues(1.0f);
			scaleLY.setDuration(inWindosState ? 600 : 700);
			scaleLY.setInterpolator(new OvershootInterpolator());
			//BACK
			scaleBX.setFloatValues(back.getScaleX(), scalar());
			scaleBX.setDuration(scalarDurrD());
			scaleBX.setInterpolator(new DecelerateInterpolator(4));
			scaleBY.setFloatValues(back.getScaleY(), scalar());
			scaleBY.setDuration(scalarDurrD());
			scaleBY.setInterpolator(new DecelerateInterpolator(4));
			//SHADER
			rotateL.setFloatValues(new float[] { -180.0f, 0.0f });
			rotateL.setDuration(inWindosState ? 600 : 700);
			rotateL.setInterpolator(new OvershootInterpolator(2));
			alphaL.setFloatValues(1);
			alphaL.setDuration(500);
			alphaL.setInterpolator(new OvershootInterpolator(2));
			alphaB.setFloatValues(values(back));
			alphaB.setDuration(1000);
			alphaB.setInterpolator(new DecelerateInterpolator());
			alphaS.setFloatValues(0);
			alphaS.setDuration(100);
			alphaS.setStartDelay(0);

		} else {
			//LUMMA
			scaleLX.setFloatValues(0.0f);
			scaleLX.setDuration(inWindosState ? 700 : 1000);
			scaleLX.setInterpolator(new DecelerateInterpolator());
			scaleLY.setFloatValues(0.0f);
			scaleLY.setDuration(inWindosState ? 700 : 1000);
			scaleLY.setInterpolator(new DecelerateInterpolator());
			//BACK
			scaleBX.setFloatValues(back.getScaleX(), 1.0f);
			scaleBX.setDuration(scalarDurr());
			scaleBX.setInterpolator(new DecelerateInterpolator(4));
			scaleBY.setFloatValues(back.getScaleY(), 1.0f);
			scaleBY.setDuration(scalarDurr());
			scaleBY.setInterpolator(new DecelerateInterpolator(4));
			//SHADER
			rotateL.setFloatValues(new float[] { 0.0f, -360.0f });
			rotateL.setDuration(inWindosState ? 1500 : 1200);
			rotateL.setInterpolator(new DecelerateInterpolator());
			alphaL.setFloatValues(0);
			alphaL.setDuration(750);
			alphaL.setInterpolator(new OvershootInterpolator(2));
			alphaB.setFloatValues(1);
			alphaB.setDuration(1000);
			alphaB.setInterpolator(new DecelerateInterpolator());
			alphaS.setFloatValues(1);
			alphaS.setDuration(300);
			alphaS.setStartDelay(scalarDurrD() - 500);
		}
		// alphaB is not cancelled here; alphaB() below restarts it with its new values.
		scaleLX.cancel();
		scaleLY.cancel();
		rotateL.cancel();
		alphaL.cancel();
		scaleBY.cancel();
		scaleBX.cancel();
		alphaS.cancel();

		// Same delay handling as animate(long): the shader's delay is added to its own start
		// delay.
		alphaB.setStartDelay(delay);
		scaleLX.setStartDelay(delay);
		scaleLY.setStartDelay(delay);
		rotateL.setStartDelay(delay);
		alphaL.setStartDelay(delay);
		scaleBY.setStartDelay(delay);
		scaleBX.setStartDelay(delay);
		alphaS.setStartDelay(alphaS.getStartDelay() + delay);

		scaleLX.start();
		scaleLY.start();
		rotateL.start();
		alphaL.start();
		scaleBY.start();
		scaleBX.start();
		alphaS.start();

		// alphaB() also checks inWindosState, so the background fade is skipped in window mode
		// either way.
		if (!inWindosState)
			alphaB(boo);
	}

	/**
	 * Rebuilds the glow, background and shader animators from the views' current scale and alpha.
	 * It must run after those views are found and before any animate call, and again after
	 * flashosState changes, because values(back) reads that state.
	 */
	public void initAnimations() {
		// The start values come from the views' current values, so a rebuilt animator starts where
		// the view is.
		scaleLX = ObjectAnimator.ofFloat(lumma, "scaleX", lumma.getScaleX(),
				1.0f);
		scaleLY = ObjectAnimator.ofFloat(lumma, "scaleY", lumma.getScaleY(),
				1.0f);
		scaleBX = ObjectAnimator.ofFloat(back, "scaleX", back.getScaleX(),
				scalar());
		scaleBY = ObjectAnimator.ofFloat(back, "scaleY", back.getScaleY(),
				scalar());
		rotateL = ObjectAnimator.ofFloat(lumma, "rotation", -180.0f, 0.0f);

		// Glow fades to 1, shader to 0, and background to values(back), which is 0.7 with the
		// panel open and the light on and 1 otherwise.
		alphaL = ObjectAnimator.ofFloat(lumma, "alpha", lumma.getAlpha(), 1.0f);
		alphaS = ObjectAnimator.ofFloat(shader, "alpha", shader.getAlpha(), 0.0f);
		alphaB = ObjectAnimator.ofFloat(back, "alpha", back.getAlpha(), values(back));

		// Rotations about the view centre, 0 to -45 degrees and back over 450 ms, held after
		// finishing.
		rotatrOn = new RotateAnimation(0.0f, -45.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		rotatrOn.setDuration(durr_stand - 50);
		rotatrOn.setInterpolator(new DecelerateInterpolator(3));
		rotatrOn.setFillAfter(true);

		rotatrOff = new RotateAnimation(-45.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		rotatrOff.setDuration(durr_stand - 50);
		rotatrOff.setInterpolator(new DecelerateInterpolator(3));
		rotatrOff.setFillAfter(true);
	}

	/**
	 * Marks the move to the theme screen so onPause keeps the light. From Jelly Bean on it opens
	 * with a slide-in transition.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void toThemos() {
		toThemos = true;
		Intent intent = new Intent(this, Themos.class);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Bundle translateBundle = ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_right).toBundle();

			startActivity(intent, translateBundle);
		} else
			startActivity(intent);
	}

	public static boolean getLightOn() {
		return lightOn;
	}

	/**
	 * Runs before setContentView, because requestFeature must be called before content is added.
	 * The action bar is shown only when the AB_VIS preference is set. On KitKat and later it also
	 * makes the status and navigation bars translucent unless TRANSLUCENT is off (it defaults to
	 * on).
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void actionBarManagement() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// From Honeycomb on, the overlay feature is requested before the background is set, so the
		// action bar draws over the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (sp.getBoolean(AB_VIS, false)) {
				getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY); //Must go before next line.
				Drawable background = getResources().getDrawable(R.drawable.bkd);
				getActionBar().setBackgroundDrawable(background);

				getActionBar().setTitle("Flash Lite");
			} else getActionBar().hide();
		}

		// From Ice Cream Sandwich on, the visible action bar gets the LED icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (sp.getBoolean(AB_VIS, false))
				getActionBar().setIcon(R.drawable.lednc);
			else
				getActionBar().hide();
		}
		// These flags let the layout draw under the bars. The dp offsets ending in T assume this
		// mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sp.getBoolean(TRANSLUCENT, true)) {
			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * Returns a dp offset for a known view from orientation, translucent bars and panel state;
	 * unknown views give 0. Compared with values(View), here the fabdelta preference picks the
	 * panel's portrait offset, the view holder ignores that preference, and windos_x is not
	 * handled. Example: view holder, portrait, translucent, panel open gives viewPFT = -265.
	 */
	public float values(View view, String status) {

		boolean portosV;
		boolean transV;

		// Only the two portrait orientations count as portrait; both landscapes use the L offsets.
		if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
			portosV = true;
		else
			portosV = false;

		// The translucent variants apply only on KitKat or later, without a hardware menu key, and
		// with TRANSLUCENT enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey() && sp.getBoolean(TRANSLUCENT, true))
			transV = true;
		else
			transV = false;

		// The status label moves 25 dp in translucent mode and 0 otherwise.
		if (view.equals(appStat)) {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sp.getBoolean(TRANSLUCENT, true) ? appStatT : appStatt;
		}

		// Background alpha: 0.7 only with the panel open and the light on, otherwise 1.0.
		if (view.equals(back)) {
			if (!flashosState)
				return backA;
			else if (lightOn) return backAF;
			else if (!lightOn) return backA;
		}

		return view.equals(mainHolder) ? (portosV ? mainP : mainL)
				: view.equals(flashosHolder) ? (portosV ? (transV ? (!sp.getBoolean("com.dalnenix.flashlite.fabdelta", false) ? flashosP : flashosPT) : flashosP) : (transV ? flashosLT : flashosL))
				: view.equals(viewHolder) ? (portosV ? (transV ? (flashosState ? viewPFT : viewPT) : (flashosState ? viewPF : viewP)) : (transV ? (flashosState ? viewLFT : viewLT) : (flashosState ? viewLF : viewL)))
				: 0;
	}

	/**
	 * Returns offsets like values(View, String), but fabdelta selects the view holder's closed
	 * portrait offset (-8 or -56), and windos_x has an entry. Example: windos_x in portrait with
	 * ads gives 215 - 50 = 165 dp.
	 */
	public float values(View view) {

		boolean portosV;
		boolean transV;

		if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
			portosV = true;
		else
			portosV = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey() && sp.getBoolean(TRANSLUCENT, true))
			transV = true;
		else
			transV = false;

		if (view.equals(appStat)) {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sp.getBoolean(TRANSLUCENT, true) ? appStatT : appStatt;
		}
		if (view.equals(back)) {
			if (!flashosState)
				return backA;
			else if (lightOn) return backAF;
			else if (!lightOn) return backA;
		}
		return view.equals(mainHolder) ? (portosV ? mainP : mainL)
				: view.equals(flashosHolder) ? (portosV ? (transV ? flashosPT : flashosP) : (transV ? flashosLT : flashosL))
				: view.equals(viewHolder) ? (portosV ? (transV ? (flashosState ? viewPFT : (!sp.getBoolean("com.dalnenix.flashlite.fabdelta", false) ? viewP : viewPT)) : (flashosState ? viewPF : viewP)) : (transV ? (flashosState ? viewLFT : viewLT) : (flashosState ? viewLF : viewL)))
				: view.equals(windos_x) ? (portosV ? (windosP - DELTA_AD) : (windosL - DELTA_AD))
				: 0;
	}

	/**
	 * 0.7 only when the change is towards on and the panel is open; every other case gives full
	 * opacity.
	 */
	public float bValues(boolean toState) {
		return toState && flashosState ? 0.7f : 1.0f;
	}

	/**
	 * Moves the control, glow, background, shader and LED together by the main offset when the
	 * panel opens, for example -132 dp portrait, which is -396 px at density 3. They return to 0
	 * when it closes.
	 */
	public void mainAnimator(View v, boolean visible, int durration) {
		if (visible) {
			controlY = ObjectAnimator.ofFloat(
					control, "translationY",
					values(mainHolder)
							* densityCoefficient());
			lummaY = ObjectAnimator.ofFloat(
					lumma, "translationY",
					values(mainHolder)
							* densityCoefficient());
			backY = ObjectAnimator.ofFloat(
					back, "translationY",
					values(mainHolder)
							* densityCoefficient());
			shadY = ObjectAnimator.ofFloat(
					shader, "translationY",
					values(mainHolder)
							* densityCoefficient());
			ledY = ObjectAnimator.ofFloat(
					led, "translationY",
					values(mainHolder)
							* densityCoefficient());
		} else {
			controlY = ObjectAnimator.ofFloat(
					control, "translationY",
					densityCoefficient() * 0);
			lummaY = ObjectAnimator.ofFloat(
					lumma, "translationY",
					densityCoefficient() * 0);
			backY = ObjectAnimator.ofFloat(
					back, "translationY",
					densityCoefficient() * 0);
			shadY = ObjectAnimator.ofFloat(
					shader, "translationY",
					densityCoefficient() * 0);
			ledY = ObjectAnimator.ofFloat(
					led, "translationY",
					densityCoefficient() * 0);
		}

		// A new AnimatorSet each call. Sets started earlier are not cancelled here and may overlap
		// the new one.
		mainSet = new AnimatorSet();
		mainSet.setDuration(durration);
		mainSet.setInterpolator(new DecelerateInterpolator(2));
		mainSet.playTogether(controlY, lummaY, backY, ledY, shadY);
		mainSet.start();
		mainSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
	}

	/**
	 * Any owned status other than the plain one counts as premium. As a side effect DELTA_AD
	 * becomes 0 or 50, and offset code computed after this call uses that value.
	 */
	private boolean hasPremium() {
		boolean premRet = hasPremiumInternal().equals("LITE") ? false : true;

		if (premRet) DELTA_AD = 0;
		else DELTA_AD = 50;

		return premRet;
	}

	/**
	 * Reads the persisted flags rather than the static fields, in priority order. Prime, Plus and
	 * Extended together, or Supreme, give the top label; then Prime with Extended, Prime with
	 * Plus, Extended with Plus, then each single flag, and "LITE" when none is set.
	 */
	private String hasPremiumInternal() {

		// does the user have the premium license?
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		return sp.getBoolean(PRIME, false) && sp.getBoolean(PLUS, false) && sp.getBoolean(EXTENDED, false) || sp.getBoolean(SUPREME, false)
				? getResources().getString(R.string.supreme)
				: sp.getBoolean(PRIME, false) && sp.getBoolean(EXTENDED, false) ? getResources().getString(R.string.extendedX)
				: sp.getBoolean(PRIME, false) && sp.getBoolean(PLUS, false) ? getResources().getString(R.string.plusX)
				: sp.getBoolean(EXTENDED, false) && sp.getBoolean(PLUS, false) ? getResources().getString(R.string.superX)
				: sp.getBoolean(EXTENDED, false) ? getResources().getString(R.string.extended)
				: sp.getBoolean(PLUS, false) ? getResources().getString(R.string.plus)
				: sp.getBoolean(PRIME, false) ? getResources().getString(R.string.prime)
				: "LITE";
	}

	/**
	 * Slides the panel holder: open goes to the panel offset minus the ad height (minus 48 dp more
	 * with software buttons); closed goes 285 dp below, plus 48 dp without software buttons.
	 * Example closed, no software buttons, density 3: (0 + 285) * 3 = 855 px.
	 */
	public void flashosAnimator(View v, boolean visible, int durration) {

		if (visible)
			flashosY = ObjectAnimator
					.ofFloat(
							v,
							"translationY",
							((softwareButtons ? -48 : 0) + values(flashosHolder, ACTIVE) - DELTA_AD)
									* densityCoefficient());
		else
			flashosY = ObjectAnimator
					.ofFloat(
							v,
							"translationY",
							((softwareButtons ? 48 : 0) + 285)
									* densityCoefficient());
		// cancel() on the newly built animator does nothing; a panel slide already running keeps
		// going until this one overrides the property.
		flashosY.cancel();
		flashosY.setDuration(durration);
		flashosY.setInterpolator(visible ? new DecelerateInterpolator(5)
				: new DecelerateInterpolator(2));
		flashosY.start();

		// Opening or closing the panel also folds the satellite menu.
		cbHider();
	}

	/**
	 * Slides the button holder with the panel. Example, open in portrait and translucent, no
	 * software buttons, ads shown: (20 - 265 - 50) dp = -295 dp, which is -885 px at density 3.
	 */
	public void viewAnimator(View v, boolean visible, int durration) {

		if (visible)
			viewY = ObjectAnimator.ofFloat(v, "translationY",
					((softwareButtons ? -20 : 20) + values(viewHolder, ACTIVE) - DELTA_AD)
							* densityCoefficient());
		else
			viewY = ObjectAnimator.ofFloat(v, "translationY",
					((softwareButtons ? 8 : 48) + values(viewHolder, INACTIVE) - DELTA_AD)
							* densityCoefficient());
		viewY.setDuration(durration);
		viewY.setInterpolator(visible ? new DecelerateInterpolator(5)
				: new DecelerateInterpolator(4));
		viewY.start();
	}

	/**
	 * Layout is not measured during onCreate, so positioning waits in deltaZloop until the root
	 * view has a height.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		deltaZloop();
	}

	/**
	 * Reapplies the saved colour, plays the animation for the current lightOn, and sets the flash
	 * opposite to lightOn. lightOn itself is left unchanged.
	 */
	private void windosArrival() {
		lummaChange(sp.getInt(LUMMA, 0));
		animate(0);
		Camera mCamera = recordingManager.getCameraManager().getCamera();
		Camera.Parameters params = mCamera.getParameters();
		if (!lightOn)
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		else
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(params);
	}

	private void cameraToggleBehaviour() {
	}

	/**
	 * Picks the first supported video size as the preview size. The loop repeats until
	 * CameraHelper returns a list, which only happens on Honeycomb or later.
	 */
	private void initVideoSizeSpinner() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			while (sizes == null) {
				sizes = CameraHelper.getCameraSupportedVideoSizes(recordingManager.getCameraManager().getCamera());
				Log.d("WINDOS MF X", "\u2022\u2022\u2022\u2022\u2022CAMEO SIZE: " + (recordingManager.getCameraManager().getCamera() == null) + " \u00b0\u00b0\u00b0\u00b0\u00b0");
				Log.d("WINDOS MF X", "\u2022\u2022\u2022\u2022\u2022SIZES SIZE: " + (sizes == null) + " \u2022\u2022\u2022\u2022\u2022");
			}

			// Index 0 is whatever order CameraHelper returns.
			videoSize = sizes.get(0);
			recordingManager.setPreviewSize(videoSize);
		}
	}

	/**
	 * Schedules camera setup after the preview exists. At 200 ms the preview uses size index 1,
	 * and at 400 ms index 0. Also at 400 ms the focus mode is chosen, and the one-time auto-start
	 * animates and, for Prime or Supreme users, sets the flash.
	 */
	private void previewManagement() {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateVideoSizes(1);
			}
		}, 200);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateVideoSizes(0);
			}
		}, 400);

		// Posted with the same 400 ms delay as the second size change, so it is queued after it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Camera cameora =
						recordingManager.getCameraManager().getCamera();
				Camera.Parameters params = recordingManager.getCameraManager().getCamera()
						.getParameters();

				List<String> listy = cameora.getParameters()
						.getSupportedFocusModes();
				// Records whether the camera supports continuous-video focus; the tap-to-meter
				// handler returns to that mode afterwards.
				for (String str : listy) {
					if (str.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
						contVidCapable = false;
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
				}
				// Continuous video focus wins over auto when supported
				for (String str : listy) {
					if (str.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						contVidCapable = true;
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					}
				}

				params.setAutoExposureLock(false);
				params.setPreviewFrameRate((params.getPreviewFrameRate() + 1));

				// Auto-start defaults on. The flash is set here only for Prime or Supreme users,
				// and once is cleared only then.
				if (sp.getBoolean(AUTO_START, true) && once) {
					animate(0);
					if (sp.getBoolean(PRIME, false) || sp.getBoolean(SUPREME, false)) {
						if (mCamera == null) mCamera = recordingManager.getCameraManager().getCamera();

						params = mCamera.getParameters();

						if (!lightOn)
							params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						else
							params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

						mCamera.setParameters(params);
						once = false;
					}
				}
			}
		}, 400);
	}

	/**
	 * Switches the preview to the size at the given index. The index must be inside sizes, which
	 * initVideoSizeSpinner has filled by then.
	 */
	private void updateVideoSizes(int size) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			videoSize = sizes.get(size);
			if (videoSize.width == 720 && videoSize.height == 480) {

			}
			recordingManager.setPreviewSize(videoSize);
			for (Camera.Size botha : sizes) {
			}
		}
	}

	/**
	 * Builds the whole screen. Preferences come first because nearly every step reads them. The
	 * action bar must be set up before setContentView, and the views must be found before
	 * initAnimations and the listeners use them. Billing setup runs asynchronously and its
	 * inventory result arrives later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "******onCreate");

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		FontsOverride.setDefaultFont(this, "MONOSPACE", "myfont.ttf");

		// Must precede setContentView because it calls requestFeature.
		actionBarManagement();

		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		// Called for its side effect: DELTA_AD must be right before the offsets below are
		// computed.
		hasPremium();

		windo = (AdaptiveSurfaceView) findViewById(R.id.superView);
		// The recording manager opens and owns the camera; the flash is controlled through its
		// camera.
		recordingManager = new VideoRecordingManager(windo, recordingHandler);
		mCamera = recordingManager.getCameraManager().getCamera();
		previewManagement();

		// The STAY_ON preference (default on) is cached in the static field.
		stayOn = sp.getBoolean(STAY_ON, true);
		lummaColor = sp.getInt(LUMMA, 0);
		themosColor = sp.getInt(THEMOS, 0);

		// In-app billing setup
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(false);

		lumma = (ImageView) findViewById(R.id.lumma);
		back = (ImageView) findViewById(R.id.back);
		shader = (ImageView) findViewById(R.id.shader);
		led = (ImageView) findViewById(R.id.led);
		control = findViewById(R.id.control);

		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "myfont_condensed_bold_italic.ttf");
		appStat = (TextView) findViewById(R.id.appStat);
		appStat.setTypeface(tf);
		appStat.setVisibility(sp.getBoolean(APP_STAT, true) ? View.VISIBLE : View.GONE);
		appStat.setText(sp.getString(STATUS, "LITE"));

		// Needs lumma, back and shader found above; animate later reuses these animators.
		initAnimations();

		// A long press on the status label sets the sensitivity bar's secondary progress to 15.
		appStat.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				seekSense.setSecondaryProgress(15);

				return false;
			}
		});

		themosBacking = (ImageView) findViewById(R.id.themos);
		hintBacking = (ImageView) findViewById(R.id.hint);

		cb = (CircleButton) findViewById(R.id.viewhider);
		cb.setImageResource(R.drawable.ripple);

		flashos_x = (RelativeLayout) findViewById(R.id.flashosX);
		windos_x = (RelativeLayout) findViewById(R.id.windosX);
		themos_x = (RelativeLayout) findViewById(R.id.themosX);

		flashos_xs = (ImageView) findViewById(R.id.flashosXS);
		windos_xs = (ImageView) findViewById(R.id.windosXS);
		themos_xs = (ImageView) findViewById(R.id.themosXS);
		// The satellite shadows and buttons start transparent, so nothing shows until the menu
		// first opens.
		initFade(flashos_xs);
		initFade(windos_xs);
		initFade(themos_xs);

		flashos_cb = (CircleButton) findViewById(R.id.flashosXC);
		windos_cb = (CircleButton) findViewById(R.id.windosXC);
		themos_cb = (CircleButton) findViewById(R.id.themosXC);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cb.setImageResource(R.drawable.ripple);
			flashos_cb.setImageResource(R.drawable.ripple);
			windos_cb.setImageResource(R.drawable.ripple);
			themos_cb.setImageResource(R.drawable.ripple);
		}
		initBlackd(flashos_cb);
		initBlackd(windos_cb);
		initBlackd(themos_cb);
		rotatr = (ImageView) findViewById(R.id.rotatr);

		viewHolder = (RelativeLayout) findViewById(R.id.viewHolder);
		mainHolder = (RelativeLayout) findViewById(R.id.main_background);

		backgroundManagement();

		oldLumma = lumma.getDrawable();
		oldBackground = back.getDrawable();

		button = findViewById(R.id.button);
		// In landscape the view holder is shifted at startup unless the fabdelta preference is
		// set.
		if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			Yanimator = ObjectAnimator.ofFloat(
					viewHolder, "translationY",
					(values(viewHolder) - DELTA_AD)
							* densityCoefficient());
			Yanimator.setDuration(500);
			Yanimator.setInterpolator(new DecelerateInterpolator(3));
			Xanimator = ObjectAnimator.ofFloat(
					viewHolder, "translationX",
					viewHolder.getTranslationX(),
					-32 * densityCoefficient());
			Xanimator.setDuration(500);
			Xanimator.setInterpolator(new DecelerateInterpolator(3));

			if (!sp.getBoolean("com.dalnenix.flashlite.fabdelta", false))
				Xanimator.start();
			if (!sp.getBoolean("com.dalnenix.flashlite.fabdelta", false))
				Yanimator.start();
		}
		sonosSwitch = (Switch) findViewById(R.id.sonosSwitch);
		flashosSwitch = (Switch) findViewById(R.id.flashosSwitch);
		seekHz = (SeekBar) findViewById(R.id.seekHz);
		seekSense = (SeekBar) findViewById(R.id.seekSensitivity);
		flashosHolder = (RelativeLayout) findViewById(R.id.flashosHolder);

		// Sensitivity progress runs from 0 to 126. The listener adds 1, so thresholds run from 1
		// to 127, below the largest absolute value of a byte.
		seekSense.setMax(126);
		seekSense.setProgress(sp.getInt(SONOS, 30));

		// Frequency progress runs from 0 to 100 Hz. The listener maps 0 to 1, so the period
		// division never divides by zero.
		seekHz.setMax(100);
		seekHz.setProgress(sp.getInt(FLASHOS, 5));

		flashosTextos = (TextView) findViewById(R.id.flashosTextos);
		// On screens denser than 2x the full label is used; on others, the short one.
		flashosTextos.setText((densityCoefficient() > 2 ? getString(R.string.frequency) + " " : getString(R.string.frequencySmall)) + sp.getInt(FLASHOS, 5) + getString(R.string.hz));
		sonosTextos = (TextView) findViewById(R.id.sonosTextos);
		sonosTextos.setText(getString(R.string.sensitivity) + " " + sp.getInt(SONOS, 30));

		TextView flashosTS = (TextView) findViewById(R.id.flashos);
		Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "myfont_thin.ttf");
		flashosTS.setTypeface(font);

		// The panel starts closed, placed with a zero-length animation.
		flashosState = false;
		flashosAnimator(flashosHolder, false, 0);

		// The glow stays hidden until the first on animation sets alpha back to 1.
		lumma.setAlpha(0.0f);

		Log.i(TAG, "onCreate");
		// checking for billing status
		Log.d(TAG, "Starting setup.");

		lummaChange(sp.getInt(LUMMA, 0));

		Yanimator = ObjectAnimator.ofFloat(
				viewHolder, "translationY",
				(values(viewHolder, INITIAL) - DELTA_AD)
						* densityCoefficient());
		Yanimator.setDuration(1);
		Yanimator.setInterpolator(new DecelerateInterpolator(3));

		// Zero-duration move of the status label below a translucent status bar.
		ObjectAnimator appStatY = ObjectAnimator.ofFloat(
				appStat, "translationY", values(appStat, INITIAL)
						* densityCoefficient());
		appStatY.setDuration(0);
		appStatY.start();

		// With the random preference and Supreme or Plus ownership, a random colour from 0 to 8
		// replaces the saved one for this session.
		if (sp.getBoolean(RANDOM, false) && (sp.getBoolean(SUPREME, false) || sp.getBoolean(PLUS, false))) {
			int number = new Random().nextInt(lummaDrawable.length);
			lummaChange(number);
			lummaColor = number;
		}

		// Billing runs in two asynchronous steps, setup and then the inventory query, whose
		// listener updates the purchase flags and UI. A failed setup is only logged.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// IAB is set up; query the inventory of owned items.
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

		// The expand area shows only while the preview window is open, and tapping it closes the
		// window.
		findViewById(R.id.expandRect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cbHider();
				deltaRect(false);
			}
		});

		// Returning false lets the click listener still run. When control surfaces are enabled, a
		// touch only folds the menu and the click does not toggle.
		button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (sp.getBoolean(CONTROL_SURFACES, false))
					cbHider();

				return false;
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!sp.getBoolean(CONTROL_SURFACES, false))
					toggleLight();
			}
		});

		// The control surface toggles the light whatever the CONTROL_SURFACES setting is.
		control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleLight();
			}
		});

		// The first press fans out the satellites, and a press while they are out opens settings.
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSuperState)
					toSettings();
				else
					cbPress();
			}
		});

		parentMajor = (RelativeLayout) findViewById(R.id.main_background);

		themos_cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The theme screen starts at once, and the menu folds 50 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						cbHider();
					}
				}, 50);
				toThemos();
			}
		});

		flashos_cb.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				deltaZ();
				return true;
			}
		});

		// Toggles the panel. An open preview window is closed first. flashosState flips before the
		// animators run because values() reads it, and initAnimations rebuilds alphaB from the
		// current alpha before it restarts.
		flashos_cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				agControlSurfaces = true;

				if (!sp.getBoolean(EXTENDED, false) && !sp.getBoolean(SUPREME, false)) {
				}

				if (inWindosState)
					deltaRect(false);

				// Must be flipped before the three animators below, since their targets come from
				// values(), which reads it.
				flashosState = !flashosState;

				flashosAnimator(flashosHolder, flashosState, 700);
				viewAnimator(viewHolder, flashosState, 700);
				mainAnimator(mainHolder, flashosState, 500);
				initAnimations();
				if (flashosState && lightOn)
					alphaB(true);
				else
					alphaB(false);
			}
		});

		windosState = false;
		windos_cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				cbHider();

				deltaRect(!inWindosState);
			}
		});

		// Strobe switch. Turning it on starts the timer chain, disables the other light controls
		// and the sound switch, and saves the light state. Turning it off re-enables them, and the
		// chain ends on the saved state.
		flashosSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) { //Turning flashos on

					appStat.setText("FLASHOS ACTIVATED");

					deadmau5 = true;
					// Period from the stored frequency, for example 10 Hz gives 100 ms between
					// flips.
					strobePeriod = (1000 / sp.getInt(FLASHOS, 5));
					strobe(deadmau5);
					button.setClickable(false);
					control.setClickable(false);
					lumma.setClickable(false);
					back.setClickable(false);
					sonosSwitch.setClickable(false);
					seekSense.setClickable(false);
					wasOn = lightOn;

					// If the light was off, the glow animation starts, so the screen shows the
					// active mode even though strobe() drives the flash.
					if (!lightOn) {
						lumma.setAlpha(1.0f);
						animate(0, true);
					}

				} else { //turning flashos off
					appStat.setText(sp.getString(STATUS, "LITE"));
					deadmau5 = false;
					button.setClickable(true);
					control.setClickable(true);
					lumma.setClickable(true);
					back.setClickable(true);
					sonosSwitch.setClickable(true);
					seekSense.setClickable(true);
					// If the light was off before the strobe, the glow animates back out. If it
					// was on, the last strobe tick turns the flash back on.
					if (!wasOn) {
						animate(0, false);
					}
				}

				agControlSurfaces = !isChecked;
			}
		});

		// Each change is stored with commit, so it is written before the label reads it back.
		seekHz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

				// Progress 0 is treated as 1 Hz so the division below cannot divide by zero.
				progress = (progress == 0 ? 1 : progress);

				// A running strobe picks this up on its next tick, since each tick reads the
				// period when it is posted.
				strobePeriod = (1000 / progress);
				sp.edit()
						.putInt(FLASHOS, progress)
						.commit();

				flashosTextos.setText((densityCoefficient() > 2 ? getString(R.string.frequency) + " " : getString(R.string.frequencySmall)) + sp.getInt(FLASHOS, 5) + getString(R.string.hz));
			}
		});

		// The sound switch, sensitivity bar, wearable client, auto-start flag and preview tap
		// handler are installed only when external storage is available.
		if (StorageUtils.checkExternalStorageAvailable()) {
			fileName = StorageUtils.getFileName(true);

			// Sound-reactive mode. record() starts or stops audio capture by toggling its own
			// flag. The other light controls are disabled while it runs, and turning it off
			// restores the light to its state before the mode started.
			sonosSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						appStat.setText("SONOS ACTIVATED");
						sonosOn = true;
						// The threshold starts at the stored sensitivity progress (default 30)
						// until the bar is moved.
						sonos = sp.getInt(SONOS, 30);
						record();
						flashosSwitch.setClickable(false);
						seekHz.setClickable(false);
						button.setClickable(false);
						control.setClickable(false);
						lumma.setClickable(false);
						back.setClickable(false);
						wasOn = lightOn;
						if (!lightOn) {
							lumma.setAlpha(1.0f);
							animate(0, true);
						}

					} else {
						appStat.setText(sp.getString(STATUS,
								"LITE"));
						flashosSwitch.setClickable(true);
						seekHz.setClickable(true);
						sonosOn = false;
						button.setClickable(true);
						control.setClickable(true);
						lumma.setClickable(true);
						back.setClickable(true);
						record();
						// Restore the light to the state it had before sonos
						if (!wasOn)
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									if (lightOn)
										changeState(false);
									animate(0, false);
									seekSense.setSecondaryProgress(0);
								}
							}, 0);

						// If the light was on before, the flash is turned back on after 300 ms,
						// once the last capture callbacks have run.
						if (wasOn)
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									if (!lightOn)
										changeState(true);
									seekSense.setSecondaryProgress(0);
								}
							}, 300);
					}
				}
			});

			// Stores the raw progress; the threshold is one more. For example, progress 30 gives
			// 31, so a level of 40 lights the flash and a level of 31 does not.
			seekSense.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					sonos = progress + 1;
					sp.edit()
							.putInt(SONOS, progress)
							.commit();

					sonosTextos.setText(getString(R.string.sensitivity) + " " + sp.getInt(SONOS, 30));
				}
			});
			// Client for the Wearable API only. onStart connects it and onConnected resolves the
			// node.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					// Request access only to the Wearable API
					.addApi(Wearable.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();

			// After 600 ms auto-start marks the light as on. This sets only the flag. The 400 ms
			// task in previewManagement runs earlier, so it still sees the previous lightOn value.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (sp.getBoolean(AUTO_START, true))
						lightOn = true;
				}
			}, 600);

			// Tap-to-meter in the preview window: the camera switches to auto focus and the label
			// shows METERING. 200 ms later continuous-video focus is restored when supported,
			// along with the saved label. Returns false so the tap still reaches the view.
			windo.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (inWindosState) {

						Camera.Parameters parameters = recordingManager.getCameraManager().getCamera().getParameters();

						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						recordingManager.getCameraManager().getCamera().setParameters(parameters);

						if (sp.getBoolean(APP_STAT, true))
							appStat.setText("METERING");

						cbHider();

						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Camera.Parameters params = recordingManager.getCameraManager().getCamera()
										.getParameters();

								if (contVidCapable)
									params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

								recordingManager.getCameraManager()
										.getCamera().setParameters(params);

								if (sp.getBoolean(APP_STAT, true))
									appStat.setText(sp.getString(STATUS,
											"LITE"));
							}
						}, 200);
					}
					return false;
				}
			});

			initializationComplete = true;
		}
	}

	/**
	 * Sends an action string to the resolved watch node with an empty payload. mNode must be set;
	 * toggleLight checks it before calling. Failures are logged, and toasts appear only in debug
	 * mode.
	 */
	private void sendMensaje(String toDo) {
		Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(), toDo, new byte[0]).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
			@Override
			public void onResult(MessageApi.SendMessageResult sendMessageResult) {
				if (!sendMessageResult.getStatus().isSuccess()) {
					Log.e("63 AMG", "Failed to send message with status code: " + sendMessageResult.getStatus().getStatusCode());
					if (debug) Toast.makeText(getApplicationContext(), "You're not there yet :)", Toast.LENGTH_LONG).show();
				} else if (debug) Toast.makeText(getApplicationContext(), "SENT", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Later checks override earlier ones. Plus alone gives 1 and Extended 2. Prime gives 3, even
	 * with Plus or Extended, unless Plus and Extended are both set, which gives 4. Supreme gives 5
	 * whatever else is set.
	 */
	public static int statInt(SharedPreferences sp) {
		if (sp.getBoolean(PLUS, false))
			STATUS_INTEGER = 1;
		if (sp.getBoolean(EXTENDED, false))
			STATUS_INTEGER = 2;
		if (sp.getBoolean(PRIME, false))
			STATUS_INTEGER = 3;
		if (sp.getBoolean(PLUS, false) && sp.getBoolean(EXTENDED, false))
			STATUS_INTEGER = 4;
		if (sp.getBoolean(SUPREME, false))
			STATUS_INTEGER = 5;
		return STATUS_INTEGER;
	}

	// The lumma color, premium status and status visibility, as the three bytes the wearable reads.
	static byte[] colourMessage(SharedPreferences sp) {
		// Byte.decode parses the decimal text. Colour 0 to 8, status 0 to 5 and the flag 0 or 1
		// all fit in a byte; a value outside -128 to 127 would throw NumberFormatException.
		return new byte[]{Byte.decode("" + sp.getInt(LUMMA, 0)), Byte.decode("" + statInt(sp)), Byte.decode("" + (sp.getBoolean("com.dalnenix.appStat.wear", false) ? 1 : 0))};
	}

	// Sends the lumma color, premium status and status visibility to the wearable.
	private void sendColore() {
		// Reads preferences again, so a colour just chosen on the theme screen is included.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Without a resolved node nothing is sent.
		if (mNode != null) {
			Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(), COLOROMETRIC_INTENT, colourMessage(sp)).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
				@Override
				public void onResult(MessageApi.SendMessageResult sendMessageResult) {
					if (!sendMessageResult.getStatus().isSuccess()) {
						Log.e("63 AMG", "Failed to send message with status code: " + sendMessageResult.getStatus().getStatusCode());
						if (debug) Toast.makeText(getApplicationContext(), "You're not there yet :)", Toast.LENGTH_LONG).show();
					} else if (debug) Toast.makeText(getApplicationContext(), "SENT", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connects unless an error resolution is in progress; onStop disconnects.
		if (!mResolvingError) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Asks for the connected nodes and keeps the last one listed. With none, mNode keeps its
	 * previous value. It then sends the colour message, which does nothing while mNode is null.
	 */
	private void resolveNode() {
		Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
			@Override
			public void onResult(NodeApi.GetConnectedNodesResult nodes) {
				for (Node node : nodes.getNodes()) {
					mNode = node;
				}
				if (debug) Toast.makeText(getApplicationContext(), "RESOLVED: " + mNode.getDisplayName(), Toast.LENGTH_LONG).show();

				sendColore();
			}
		});
	}

	/**
	 * Each successful connection resolves the node again and resends the colour.
	 */
	@Override
	public void onConnected(Bundle bundle) {

		resolveNode();
		if (debug) Toast.makeText(getApplicationContext(), "CONNECTED", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (debug) Toast.makeText(getApplicationContext(), "External Connection Failure.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Sets the status label with the same priority as hasPremiumInternal. When no flag is set, no
	 * branch matches and the label keeps its current text.
	 */
	private void appStatManagement() {
		if (sp.getBoolean(PRIME, false) && sp.getBoolean(PLUS, false) && sp.getBoolean(EXTENDED, false) || sp.getBoolean(SUPREME, false))
			appStat.setText(R.string.supreme);
		else if (sp.getBoolean(PRIME, false) && sp.getBoolean(EXTENDED, false))
			appStat.setText(R.string.extendedX);
		else if (sp.getBoolean(PRIME, false) && sp.getBoolean(PLUS, false))
			appStat.setText(R.string.plusX);
		else if (sp.getBoolean(EXTENDED, false) && sp.getBoolean(PLUS, false))
			appStat.setText(R.string.superX);
		else if (sp.getBoolean(EXTENDED, false))
			appStat.setText(R.string.extended);
		else if (sp.getBoolean(PLUS, false))
			appStat.setText(R.string.plus);
		else if (sp.getBoolean(PRIME, false))
			appStat.setText(R.string.prime);
	}

	/**
	 * Starts at once, with no delay.
	 */
	public void toWindosAnimator(boolean toWindos, boolean fromFlashos, long durration) {
		toWindosAnimator(toWindos, fromFlashos, durration, 0);
	}

	/**
	 * Moves the control, glow, background, shader and LED together to the window offset, for
	 * example 165 dp in portrait with ads (495 px at density 3), or back to 0 when closing.
	 */
	public void toWindosAnimator(boolean toWindos, boolean fromFlashos, long durration, long delay) {
		if (toWindos) {
			controlY = ObjectAnimator.ofFloat(
					control, "translationY",
					values(windos_x)
							* densityCoefficient());
			lummaY = ObjectAnimator.ofFloat(
					lumma, "translationY",
					values(windos_x)
							* densityCoefficient());
			backY = ObjectAnimator.ofFloat(
					back, "translationY",
					values(windos_x)
							* densityCoefficient());
			shadY = ObjectAnimator.ofFloat(
					shader, "translationY",
					values(windos_x)
							* densityCoefficient());
			ledY = ObjectAnimator.ofFloat(
					led, "translationY",
					values(windos_x)
							* densityCoefficient());
		} else {
			controlY = ObjectAnimator.ofFloat(
					control, "translationY",
					densityCoefficient() * 0);
			lummaY = ObjectAnimator.ofFloat(
					lumma, "translationY",
					densityCoefficient() * 0);
			backY = ObjectAnimator.ofFloat(
					back, "translationY",
					densityCoefficient() * 0);
			shadY = ObjectAnimator.ofFloat(
					shader, "translationY",
					densityCoefficient() * 0);
			ledY = ObjectAnimator.ofFloat(
					led, "translationY",
					densityCoefficient() * 0);
		}

		mainSet = new AnimatorSet();
		mainSet.setDuration(durration);
		// Coming from the panel, or opening, uses factor 4. Closing without the panel uses a
		// slightly stronger factor of 5.
		TimeInterpolator tempos;
		if (fromFlashos)
			tempos = new DecelerateInterpolator(4);
		else
			tempos = new DecelerateInterpolator(toWindos ? 4 : 5);
		mainSet.setInterpolator(tempos);
		mainSet.playTogether(controlY, lummaY, backY, ledY, shadY);
		mainSet.setStartDelay(delay);
		mainSet.start();
		mainSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
	}

	/**
	 * Alternates start and stop based on the startRecording flag, so the calls must alternate. The
	 * sound switch calls this once when turned on and once when turned off.
	 */
	public void record() {
		if (startRecording)
			recordStart();
		else
			recordStop();
	}

	private void recordStart() {
		Log.e(TAG, "We in recording start");
		startRecording();

		startRecording = false;
	}

	private void recordStop() {
		stopRecording();

		startRecording = true;
		seekSense.setSecondaryProgress(0);
	}

	/**
	 * Starts an audio thread whose FFT callback hands each frame to the UI thread. Its first
	 * byte's magnitude sets the secondary progress and switches the flash against the sonos
	 * threshold, so the light follows the sound level frame by frame.
	 */
	private void startRecording() {
		Log.e(TAG, "We in start recording");
		// fileName is set in onCreate only when external storage is available.
		recordingThread = new AudioRecordingThread(fileName, new AudioRecordingHandler() {

			@Override
			public void onFftDataCapture(final byte[] data) {
				// The callback arrives on the recording thread; view and camera calls must run on
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					@SuppressLint("NewApi")
					public void run() {

						// Math.abs on a byte widens to int first, so -128 becomes 128.
						seekSense.setSecondaryProgress(Math.abs(data[0]));

						// The light follows the sound level against the sensitivity
						if (Math.abs(data[0]) > sonos)
							changeState(true);

						if (Math.abs(data[0]) <= sonos)
							changeState(false);

						// Created once and reused for every frame.
						if (mAudioData == null) {
							mAudioData = new AudioData();
						}
						mAudioData.setBytes(data);

						// Grown only when too small, so a frame of the same or smaller size reuses
						// the array.
						if (mFFTPoints == null || mFFTPoints.length < mAudioData.getBytes().length * 4) {
							mFFTPoints = new float[mAudioData.getBytes().length * 4];
						}

						// Fills the x coordinates of the line points. For example 1024 bytes with
						// 64 per division gives 16 lines, at x = 0, 256, 512 and so on.
						for (int i = 0; i < mAudioData.getBytes().length / mDivisions; i++) {
							mFFTPoints[i * 4] = i * 4 * mDivisions;
							mFFTPoints[i * 4 + 2] = i * 4 * mDivisions;
						}
					}
				});
			}

			@Override
			public void onRecordSuccess() {
			}

			@Override
			public void onRecordingError() {
			}

			@Override
			public void onRecordSaveError() {
			}
		});
		recordingThread.start();
	}

	/**
	 * Stops the thread at most once: the reference is cleared, so later calls do nothing.
	 */
	private void stopRecording() {
		if (recordingThread != null) {
			recordingThread.stopRecording();
			recordingThread = null;
		}
	}

	/**
	 * One strobe tick, posted after strobePeriod ms. While boo is true it turns the flash on when
	 * off, or off when on, and posts the next tick. After the switch clears the flag: if the light
	 * is on, it turns off and one more tick is posted; that tick, finding it off, turns it back on
	 * only when wasOn is set, and the chain ends.
	 */
	public void strobe(final boolean boo) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// boo is the flag value the previous tick passed on, so the switch's change shows
				// up one tick later.
				if (boo && !lightOn) {
					changeState(true);
					strobe(deadmau5);
				} else if (lightOn) {
					changeState(false);
					strobe(deadmau5);
				} else if (wasOn) {
					changeState(true);
				}
			}
		}, strobePeriod);
	}

	/**
	 * Back steps through the open states in order: close the panel, turn the light off, fold the
	 * menu, close the preview window. Each consumed press returns without calling super, so the
	 * activity stays open; only with none of these open does it go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(this.getClass().getName(), "back button pressed");

			if (flashosState) {
				flashosState = false;

				flashosAnimator(flashosHolder, flashosState, 500);
				mainAnimator(mainHolder, flashosState, 700);
				viewAnimator(viewHolder, flashosState, 700);

				initAnimations();
				// flashosState was just cleared, so this branch always restores full background
				// alpha.
				if (flashosState && lightOn)
					alphaB(true);
				else
					alphaB(false);
				return false;
			}
			if (lightOn) {
				toggleLight();
				return false;
			}
			if (mSuperState) {
				cbPress();
				return false;
			}
			if (inWindosState) {
				deltaRect(false);
				return false;
			}
		}

		// Reached for keys other than Back, and for Back when none of the states above applies.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens settings after the glow animation has time to play: 700 ms if the light is on, 200 ms
	 * otherwise. With STAY_ON off it also broadcasts CESPED. The flash mode itself is not changed
	 * here.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void toSettings() {

		toSettings = true;

		// With lightOn true, animate(0) plays the off transition.
		if (lightOn) {
			animate(0);
			if (!sp.getBoolean(STAY_ON, true))
				sendBroadcast(new Intent(CESPED));
		} else cbHider();

		int delaySet = lightOn ? 700 : 200;

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(Torch.this, SettingsActivity.class));
			}
		}, delaySet);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.torch, menu);
		return true;
	}

	/**
	 * Handles the options menu. Settings also finishes this activity right away. Donate opens the
	 * Supreme purchase unless Plus with Extended, or Supreme, is already owned. Rate opens the
	 * store listing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back = true;

		switch (item.getItemId()) {
			case R.id.action_settings:
				toSettings();
				finish();
				break;
			case R.id.action_themos:
				toThemos();
				break;
			case R.id.action_donate:
				// && binds tighter than ||, so this reads as (Plus and Extended) or Supreme.
				if (mPlus && mExtended || mSupreme) {
					Toast.makeText(getApplicationContext(), getString(R.string.hasPremium), Toast.LENGTH_SHORT).show();
				} else {
					SettingsActivity.fromSettings = true;
					String payload = "";
					mHelper.launchPurchaseFlow(this, SKU_SUPREME, RC_REQUEST,
							mPurchaseFinishedListener, payload);
				}
				break;
			case R.id.action_rate:
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(i);
				SettingsActivity.fromSettings = true;
				break;
			default:
				back = false;
		}
		return back;
	}

	/**
	 * Sets the theme backdrop by the THEMOS index, which must be 0, 1 or 2, and the hint image for
	 * the current colour. ImageView.setAlpha(int) takes 0 to 255, so 77 is about 30 percent.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void backgroundManagement() {

		Drawable arrSuper[] = {
				getResources().getDrawable(
						android.R.drawable.screen_background_dark),
				getResources().getDrawable(
						android.R.drawable.screen_background_light),
				getResources().getDrawable(
						android.R.drawable.screen_background_dark)};

		themosBacking.setImageDrawable(arrSuper[sp.getInt(THEMOS,
				0)]);
		themosColor = sp.getInt(THEMOS, 0);

		hintBacking.setScaleType(ImageView.ScaleType.CENTER_CROP);
		hintBacking.setImageDrawable(getResources().getDrawable(hintInts[lummaColor]));
		hintBacking.setAlpha(77);
	}

	/**
	 * Over 600 ms, opening the preview window hides the hint image and half-fades the theme
	 * backdrop; closing restores both.
	 */
	private void windosBackgroundManagement(boolean toWindos) {
		ObjectAnimator hintOpacity = ObjectAnimator.ofFloat(hintBacking, "alpha", toWindos ? 0 : 1);
		ObjectAnimator backOpacity = ObjectAnimator.ofFloat(themosBacking, "alpha", toWindos ? 0.5f : 1);

		AnimatorSet windosOpacity = new AnimatorSet();

		hintOpacity.setDuration(600);
		backOpacity.setDuration(600);

		windosOpacity.setInterpolator(new DecelerateInterpolator(4));

		windosOpacity.play(hintOpacity).with(backOpacity);

		windosOpacity.start();
	}

	/**
	 * Refreshes ads first, then runs the launch-count prompt when the static flags and the stored
	 * Supreme preference show no Plus, Extended or Supreme.
	 */
	private void monetizationManagement() {

		adManagement();

		if (!mPlus && !mExtended && !(mSupreme | sp.getBoolean(SUPREME, false)))
			ads();
	}

	/**
	 * hasPremium also updates DELTA_AD. Premium users get no banner; others load one, and its
	 * container is lifted 48 dp when software buttons take space.
	 */
	private void adManagement() {
		if (hasPremium()) {
			findViewById(R.id.banner).setVisibility(View.GONE);
			findViewById(R.id.adContainer).setVisibility(View.GONE);
		} else {
			AdView mAdView = (AdView) findViewById(R.id.banner);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			findViewById(R.id.adContainer).setTranslationY(softwareButtons ? -48 * densityCoefficient() : 0);
			Log.e(TAG, "banner Height PX: " + findViewById(R.id.banner).getY());
		}
	}

	private void rogar() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPreferences.getBoolean("com.dalnenix.flashlite.newDeal", false)) {

		}
	}

	// Counts launches and shows the premium screen on the first and every 23rd one.
	private void ads() {

		// The count is saved on every run. The first-launch screen is shown before the ownership
		// check below. The 23rd-launch screens, for example at 23 and 46, require that no purchase
		// flag is saved.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		i = sp.getInt(HAS_ADS, 0);
		i++;
		if (i == 1) {
			Intent intent = new Intent(this, PremiumActivity.class);
			intent.putExtra("com.dalnenix.flashlite.fromActivity", 4);
			startActivity(intent);
		}
		sp.edit().putInt(HAS_ADS, i).apply();
		if (!sp.getBoolean(SUPREME, false) && !sp.getBoolean(PRIME, false) && !sp.getBoolean(PLUS, false) && !sp.getBoolean(EXTENDED, false)) {

			if (i >= 23 && i % 23 == 0) {
				Intent intent = new Intent(this, PremiumActivity.class);
				intent.putExtra("com.dalnenix.flashlite.fromActivity", 5);
				startActivity(intent);
			}
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}

	/**
	 * Rebuilds animators and reapplies settings that may have changed on the theme or settings
	 * screens: label visibility, theme backdrop, LED image, colour and orientation. It registers
	 * the broadcast receiver, restarts sound capture if the mode was on, and finally decides
	 * whether to play an auto-start animation based on where the user came from.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onResume() {
		initAnimations();
		Log.i(TAG, "******onResume");

		appStat.setVisibility(sp.getBoolean(APP_STAT, true) ? View.VISIBLE : View.GONE);

		// After a premium visit the panel toggles as if the panel button were pressed, unless
		// Extended or Supreme was just gained.
		if (aPremium) {
			aPremium = false;

			if (!mExtended && sp.getBoolean(EXTENDED, false) || !mSupreme && sp.getBoolean(SUPREME, false)) {
				mExtended = true;
			} else {

				flashosState = !flashosState;

				flashosAnimator(flashosHolder, flashosState, 700);
				viewAnimator(viewHolder, flashosState, 700);
				mainAnimator(mainHolder, flashosState, 500);

				initAnimations();
				if (flashosState && lightOn)
					alphaB(true);
				else
					alphaB(false);
			}
		}
		appStatManagement();
		if (mSuperState)
			cbPress();

		// Index 1 here is the R.drawable.hl image, where backgroundManagement uses the light
		// screen background.
		Drawable arrSuper[] = {
				getResources().getDrawable(
						android.R.drawable.screen_background_dark),
				getResources().getDrawable(
						R.drawable.hl),
				getResources().getDrawable(
						android.R.drawable.screen_background_dark)};

		// Redrawn only when the stored theme differs from the one shown. The hint alpha is 77 for
		// theme 0, 128 for theme 1 and 0 for theme 2.
		if (sp.getInt(THEMOS, 0) != themosColor) {
			themosBacking.setImageDrawable(arrSuper[sp.getInt(THEMOS,
					0)]);
			themosColor = sp.getInt(THEMOS, 0);

			// With random colours on, the session's random index is used instead of the saved one.
			Drawable hintDrawable = getResources().getDrawable(hintInts[sp.getBoolean(RANDOM, false) ? lummaColor : sp.getInt(LUMMA, 0)]);
			if (sp.getInt(THEMOS, 0) == 1) {
				hintBacking.setAlpha(128);
				hintBacking.setImageDrawable(hintDrawable);
			}

			if (sp.getInt(THEMOS, 0) == 0) {
				hintBacking.setImageDrawable(hintDrawable);
				hintBacking.setAlpha(77);
			}

			if (sp.getInt(THEMOS, 0) == 2) {
				hintBacking.setImageDrawable(hintDrawable);
				hintBacking.setAlpha(0);
			}

			if (deadmau5 || lightOn)
				lumma.setAlpha(1.0f);
		}

		super.onResume();

		// Registered in onResume and unregistered in onPause, so broadcasts are handled only while
		// the activity is in front.
		registerReceiver(mStateReceiver, new IntentFilter(TOGGLOS));
		registerReceiver(mStateReceiver, new IntentFilter("com.dalnenix.flashlite.changeos"));
		// Calls startRecording directly and leaves record()'s toggle flag unchanged; onPause stops
		// the capture thread each time.
		if (sonosOn)
			startRecording();

		if (sp.getBoolean("com.dalnenix.flashlite.circlecrop", true)) {
			led.setImageResource(R.drawable.led);
		} else {
			led.setImageResource(R.drawable.lednc);
		}

		// Changes the lumma if necessary.
		if (sp.getInt(LUMMA, 0) != lummaColor && !sp.getBoolean(RANDOM, false)) {
			lummaChange(sp.getInt(LUMMA, 0));
			lummaColor = sp.getInt(LUMMA, 0);
		}
		// Rotation now follows the sensor; onConfigurationChanged locks it to portrait again
		// unless rotation is enabled.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// Returning from the theme screen pushes the possibly new colour to the watch.
		if (Themos.fromThemos) {
			sendColore();
			if (sp.getBoolean(AUTO_SUB, true) && lightOn)
				animate(0, true);
		}

		// Entered unless the launch came from the watch with the light already on, or with watch
		// auto-start disabled.
		if (!getIntent().hasExtra(FROM_WEAR) || getIntent().hasExtra(FROM_WEAR) && sp.getBoolean(AUTO_START_WEAR, true) && !lightOn) {
			// With auto-start off (and no watch auto-start), or the light already on, only the
			// label may change. Otherwise, when AUTO_SUB is set, the entry point decides which
			// animation replays.
			if (!sp.getBoolean(AUTO_START, true) && (!getIntent().hasExtra(FROM_WEAR) || !sp.getBoolean(AUTO_START_WEAR, true)) || lightOn) {
				if (getIntent().hasExtra(FROM_WEAR) && lightOn) {
					appStat.setText("FROM WEAR");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							appStat.setText(sp.getString(STATUS, "" + getText(R.string.lite)));
						}
					}, 5000);
				}
			} else if (sp.getBoolean(AUTO_SUB, true)) {
				Log.e(TAG, "We in heoo");
				// Coming back from the Classe screen replays the animation after 700 ms.
				if (Classe.fromClasse) {
					animate(700);
				} else {

					Log.e(TAG, "from classe false");

					if (sp.getBoolean(AUTO_SUB, true)) {
						if (Themos.fromThemos) {
							if (lightOn)
								animate(300);
							Themos.fromThemos = false;
						} else if (toSettings) {
							toSettings = false;
						}
					}
				}
			}
			// Both entry flags are cleared so the next resume does not replay the animation.
			Classe.fromClasse = false;
			Themos.fromThemos = false;
		}
	}

	/**
	 * Tints a progress bar. From Lollipop on the whole progress drawable is filtered. Before that
	 * the progress layer is cast to ScaleDrawable, so the bar's drawable must be a LayerDrawable
	 * with that layer type.
	 */
	public void setProgressBarColor(ProgressBar progressBar, int newThumbInt) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressBar.getProgressDrawable().setColorFilter(newThumbInt, PorterDuff.Mode.SRC_IN);
		} else {
			ScaleDrawable d1 = (ScaleDrawable) (((LayerDrawable) progressBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress));
			d1.setColorFilter(newThumbInt, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies a colour index from 0 to 8 to the background, hint, buttons, seek bars and switches.
	 * It swaps the glow drawable for the current window mode and leaves the glow at alpha 0, so it
	 * stays hidden until the next animate call.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void lummaChange(int lummaInt) {

		// backDrawable and cbPlus share the index, so an index beyond 8 throws
		// ArrayIndexOutOfBoundsException.
		Drawable backgroundDrawable = getResources().getDrawable(backDrawable[lummaInt]);

		int cbColor = getResources().getColor(cbPlus[lummaInt]);

		Drawable hintDrawable = getResources().getDrawable(hintInts[lummaInt]);
		// Hint alpha follows the theme: 128 for theme 1, 77 for theme 0, 0 for theme 2.
		if (sp.getInt(THEMOS, 0) == 1) {
			hintBacking.setAlpha(128);
			hintBacking.setImageDrawable(hintDrawable);
		}

		if (sp.getInt(THEMOS, 0) == 0) {
			hintBacking.setImageDrawable(hintDrawable);
			hintBacking.setAlpha(77);
		}

		if (sp.getInt(THEMOS, 0) == 2) {
			hintBacking.setImageDrawable(hintDrawable);
			hintBacking.setAlpha(0);
		}

		cb.setColor(cbColor);

		Drawable LFAThumb = getResources().getDrawable(R.drawable.s_pollux);
		LFAThumb.setColorFilter(cbColor, PorterDuff.Mode.SRC_IN);

		Drawable ICSThumb = getResources().getDrawable(R.drawable.c_pollux);
		ICSThumb.setColorFilter(cbColor, PorterDuff.Mode.SRC_IN);

		Drawable ICS15Thumb = getResources().getDrawable(R.drawable.c_pollux);
		ICS15Thumb.setColorFilter(cbColor, PorterDuff.Mode.SRC_IN);

		setProgressBarColor(seekHz, cbColor);
		setProgressBarColor(seekSense, cbColor);

		// From Jelly Bean on, the existing thumbs are tinted. Older versions get tinted
		// replacement thumbs instead, and their switches keep the default thumb.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			flashosSwitch.getThumbDrawable().setColorFilter(cbColor, PorterDuff.Mode.SRC_IN);
			sonosSwitch.getThumbDrawable().setColorFilter(cbColor, PorterDuff.Mode.SRC_IN);
			seekHz.getThumb().setColorFilter(cbColor, PorterDuff.Mode.SRC_IN);
			seekSense.getThumb().setColorFilter(cbColor, PorterDuff.Mode.SRC_IN);
		} else {
			seekSense.setThumb(ICSThumb);
			seekHz.setThumb(ICS15Thumb);
		}

		lumma.setImageDrawable(getResources().getDrawable(inWindosState ? windosLummaDrawable[lummaInt] : lummaDrawable[lummaInt]));
		back.setImageDrawable(backgroundDrawable);
		lumma.setAlpha(0.0f);
	}

	/**
	 * Unregisters the receiver and stops capture, then settles the light by destination. Going to
	 * the theme screen with the light on plays the off animation and broadcasts CESPED. Leaving
	 * for another app with STAY_ON off turns the flash off and clears lightOn. With STAY_ON on,
	 * only the off animation plays and the flash stays lit.
	 */
	@Override
	public void onPause() {

		unregisterReceiver(mStateReceiver);
		stopRecording();

		sp.edit().putInt(HAS_ADS, i);
		sp.edit().putBoolean(PLUS, mPlus);
		sp.edit().putBoolean(SUPREME, mSupreme);
		sp.edit().putBoolean(EXTENDED, mExtended);
		sp.edit().putBoolean(PRIME, mPrime);
		sp.edit().commit();

		if (toThemos && lightOn) {
			// If the background is still scaling, the off animation waits for that animator to end
			// (see booRad).
			if (scaleBX.isRunning()) {
				booRad = true;
			}

			scaleBX.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Runs the off animation once for the pause that set the flag, then clears it.
					if (booRad) {
						animate(0, false);
						booRad = false;
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			// Otherwise the off visuals start after 600 ms, giving the theme screen's transition
			// time to cover them.
			if (!scaleBX.isRunning())
				animate(600);
			sendBroadcast(new Intent(CESPED));
		}

		// The only pause path here that changes the flash: STAY_ON off and not leaving for
		// settings or themes.
		if (lightOn && !sp.getBoolean(STAY_ON, true) && !toSettings && !toThemos) {

			animate(0, false);
			Intent intentos = new Intent(CESPED);
			sendBroadcast(intentos);

			Camera.Parameters params = recordingManager.getCameraManager().getCamera()
					.getParameters();

			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			recordingManager.getCameraManager().getCamera().setParameters(params);

			lightOn = false;
		}
		// With STAY_ON the flash stays lit in the background; with lightOn true, animate(0) plays
		// the off visuals.
		if (lightOn && sp.getBoolean(STAY_ON, true) && !toSettings && !toThemos)
			animate(0);
		super.onPause();

		Log.i(TAG, "******onPause");
	}

	@Override
	protected void onStop() {
		if (!sp.getBoolean("com.dalnenix.flashlite.persistence", false)) {
		}
		if (sp.getBoolean(STAY_ON, true) && (toThemos || toSettings) || !sp.getBoolean(STAY_ON, true) && (toThemos || toSettings) || sp.getBoolean(STAY_ON, true) || toThemos || toSettings) {
		}
		Log.i(TAG, "******onStop");
		// Matches the connect in onStart.
		mGoogleApiClient.disconnect();

		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "******onDestroy");
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		// The billing helper is released here, and the reference is cleared so no later callback
		// uses it.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		finish();
	}

	/**
	 * Failures are only logged; the user sees nothing.
	 */
	void complain(String message) {
		Log.e(TAG, "**** FLash Lite Error: " + message);
	}

	/**
	 * Upgrade dialog. Cancelling toggles the panel as the panel button does. The neutral button
	 * starts the Extended purchase and the positive one the Supreme purchase, each sending its
	 * result to mPurchaseFinishedListener.
	 */
	void alert(String message, String title, String opt) {
		// Theme 1 gets the light holo dialog; every other theme gets the dark one.
		AlertDialog.Builder bld = new AlertDialog.Builder(this, sp.getInt(THEMOS, 0) != 1 ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
		bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				flashosState = !flashosState;

				flashosAnimator(flashosHolder, flashosState, 700);
				viewAnimator(viewHolder, flashosState, 700);
				mainAnimator(mainHolder, flashosState, 500);

				initAnimations();
				if (flashosState && lightOn)
					alphaB(true);
				else
					alphaB(false);
			}
		});
		bld.setMessage(message);
		bld.setTitle(title);
		bld.setNeutralButton(getString(R.string.goExtended), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SettingsActivity.fromSettings = true;
				String payload = "";
				mHelper.launchPurchaseFlow(Torch.this, SKU_EXTENDED, RC_REQUEST,
						mPurchaseFinishedListener, payload);
			}
		});
		bld.setPositiveButton(getString(R.string.goSupreme), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SettingsActivity.fromSettings = true;
				String payload = "";
				mHelper.launchPurchaseFlow(Torch.this, SKU_SUPREME, RC_REQUEST,
						mPurchaseFinishedListener, payload);
			}
		});
		Log.d(TAG, "Showing alert dialouge: " + message);
		bld.create().show();
	}

	/**
	 * Message dialog titled with the app name and a single dismiss button.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this, sp.getInt(THEMOS, 0) != 1 ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
		bld.setMessage(message);
		bld.setTitle(getString(R.string.app_name));
		bld.setNeutralButton(getString(R.string.neut_Dialog), null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Like the one-argument form, but with a caller-supplied title.
	 */
	void alert(String message, String title) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this, sp.getInt(THEMOS, 0) != 1 ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
		bld.setMessage(message);
		bld.setTitle(title);
		bld.setNeutralButton(getString(R.string.neut_Dialog), null);
		Log.d(TAG, "Showing alert dialouge: " + message);
		bld.create().show();
	}

	/**
	 * Sets lightOn and the flash mode together; strobe, sound mode and toggleLight go through
	 * here. The camera is fetched from the recording manager on each call, so it works after the
	 * manager reopens the camera.
	 */
	private void changeState(boolean toState) {
		lightOn = toState;

		// Parameters are read, changed and written back in one step, so other settings such as
		// focus mode keep their current values.
		Camera mCamera = recordingManager.getCameraManager().getCamera();
		Camera.Parameters params = mCamera.getParameters();

		params.setFlashMode(toState ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(params);
	}
}
