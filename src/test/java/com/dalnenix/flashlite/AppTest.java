/*
 * Base for the Robolectric tests. Before each test, resetHost mounts external storage and takes
 * the default preferences. It then sets the statics of Torch, Classe, Themos and Superb back to
 * idle values and calls Wearable.reset and IabHelper.ownForTest with no SKUs. Subclasses open
 * Torch through openTorch, then use the helpers to read its flash mode, drawables and started
 * activities.
 */
package com.dalnenix.flashlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.dalnenix.flashlite.util.IabHelper;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What every test starts from: a phone with storage mounted, nothing bought, no watch paired. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * These are the default preferences the app reads and writes. Tests write them before opening
     * an activity to set up what it reads, and read them afterwards to check what it saved.
     */
    SharedPreferences sp;

    @Before
    public void resetHost() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The app keeps its state in statics, which outlive one test in Robolectric's sandbox.
        ReflectionHelpers.setStaticField(Torch.class, "lightOn", false);
        Torch.inWindosState = false;
        Torch.mCamera = null;
        Classe.fromClasse = false;
        Themos.fromThemos = false;
        Torch.mPlus = Torch.mExtended = Torch.mPrime = Torch.mSuper = Torch.mSupreme = false;
        Superb.MFX_STATUS = false;
        Wearable.reset();
        // Called with no SKUs, so each test starts with nothing owned unless it calls this again
        // with SKUs.
        IabHelper.ownForTest();
    }

    /** Opens Torch as the launcher does, through Classe, and lets its posted work run. */
    ActivityController<Torch> openTorch() {
        // Torch is built from the intent Classe started, so it receives any extras Classe adds or
        // drops.
        Activity classe = Robolectric.buildActivity(Classe.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ActivityController<Torch> torch = Robolectric.buildActivity(Torch.class, shadowOf(classe).getNextStartedActivity()).setup();
        // A simulated second runs Torch's delayed posts, such as start-up work, before the test
        // checks anything.
        idle(1000);
        return torch;
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The drawable resource an ImageView shows. */
    static int drawableOf(View view) {
        // This compares with R.drawable ids through the resource id Robolectric recorded when the
        // drawable was made. The view must be an ImageView whose drawable came from a resource.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static String flash() {
        // This fails if Torch has opened no camera, because resetHost sets mCamera to null.
        return Torch.mCamera.getParameters().getFlashMode();
    }

    static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so calling this also clears that
        // launch. Tests use it to drain Torch's upgrade screen. It returns null when nothing was
        // started.
        return next == null ? null : next.getComponent().getClassName();
    }
}
