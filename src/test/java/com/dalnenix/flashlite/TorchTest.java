/*
 * Tests Torch's main screen, opened through openTorch: the flash button and back key, the strobe,
 * the sound trigger, the camera preview, the circle and options menus, ads and tier names. The
 * flash is read from the camera parameters, so each check sees the mode Torch last set. Tests that
 * need the flash untouched at start turn AUTO_START off first.
 */
package com.dalnenix.flashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.dalnenix.flashlite.util.IabHelper;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioRecord;

public class TorchTest extends AppTest {

    @Test
    public void launchingClasseOpensTorchWithItsScreenUp() {
        Torch torch = openTorch().get();
        // isShown is true only if the button and all its ancestors are visible.
        assertTrue(torch.findViewById(R.id.button).isShown());
        assertEquals(View.VISIBLE, torch.appStat.getVisibility());
        assertFalse(torch.isFinishing());
    }

    @Test
    public void unpaidAutoStartLeavesTheFlashOff() {
        openTorch();
        // AUTO_START is left at its default and nothing is owned, so start-up must not turn the
        // flash on.
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
    }

    @Test
    public void buttonTogglesTheFlashAndBackTurnsItOff() {
        sp.edit().putBoolean(Torch.AUTO_START, false).commit();
        Torch torch = openTorch().get();
        torch.button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        torch.button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
        // control sets the light state without a flash check. The back key that follows turns both
        // the flash and the state off.
        torch.control.performClick();
        assertTrue(Torch.getLightOn());
        torch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
        assertFalse(Torch.getLightOn());
    }

    @Test
    public void strobeBlinksAtTheChosenFrequencyAndRestoresTheLight() {
        sp.edit().putBoolean(Torch.AUTO_START, false).commit();
        Torch torch = openTorch().get();
        torch.flashos_cb.performClick();
        assertTrue(torch.flashosState);
        // Progress 10 is saved as FLASHOS 10 and shown as "10 Hz".
        torch.seekHz.setProgress(10);
        assertEquals(10, sp.getInt(Torch.FLASHOS, 0));
        assertTrue(torch.flashosTextos.getText().toString().endsWith("10 Hz"));
        torch.flashosSwitch.setChecked(true);
        untilFlashIs(Camera.Parameters.FLASH_MODE_TORCH);
        // At 10 Hz the light stays on about 1000/10 = 100 ms. The 5 ms idle steps allow up to 20
        // ms of slack, hence 100 to under 120. The off phase gets the same bound.
        long period = untilFlashIs(Camera.Parameters.FLASH_MODE_OFF);
        assertTrue("period " + period, period >= 100 && period < 120);
        assertTrue(untilFlashIs(Camera.Parameters.FLASH_MODE_TORCH) < 120);
        torch.flashosSwitch.setChecked(false);
        // After the switch is unchecked, a second of posted work lets the strobe stop with the
        // flash and light state both off.
        idle(1000);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
        assertFalse(Torch.getLightOn());
    }

    @Test
    public void strobeFrequencyZeroCountsAsOneHertz() {
        Torch torch = openTorch().get();
        // A progress of 0 is saved as 1, so the lowest stored frequency is 1 Hz.
        torch.seekHz.setProgress(0);
        assertEquals(1, sp.getInt(Torch.FLASHOS, 0));
    }

    @Test
    public void soundLightsTheTorchAboveTheSensitivityOnlyAndHearsNothingWhilePaused() throws Exception {
        sp.edit().putBoolean(Torch.AUTO_START, false).commit();
        ActivityController<Torch> controller = openTorch();
        Torch torch = controller.get();
        // The level is held in an array so the source can see changes the test makes. Each read
        // waits 5 ms, counts itself and fills the buffer with that level.
        final short[] level = {30000};
        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                reads.incrementAndGet();
                java.util.Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, level[0]);
                return sizeInShorts;
            }
        });
        torch.sonosSwitch.setChecked(true);
        // A real sleep lets the recording thread read. The short idle then runs what it posted to
        // the main looper.
        Thread.sleep(100);
        idle(10);
        // A level of 30000 lights the torch, and a later level of 100 turns it off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        level[0] = 100;
        Thread.sleep(100);
        idle(10);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
        // After the pause, the first 100 ms lets any read in progress end. The count must then
        // stay the same for another 100 ms, and it grows again after resume.
        controller.pause();
        Thread.sleep(100);
        int whilePaused = reads.get();
        Thread.sleep(100);
        assertEquals(whilePaused, reads.get());
        controller.resume();
        Thread.sleep(100);
        assertTrue(reads.get() > whilePaused);
        torch.sonosSwitch.setChecked(false);
        // ShadowAudioRecord's source is static, so it is cleared here to keep it out of later
        // tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void windosShowsThePreviewMetersOnTouchAndGoesBack() {
        sp.edit().putBoolean(Torch.AUTO_START, false).commit();
        Torch torch = openTorch().get();
        torch.windos_cb.performClick();
        assertTrue(Torch.inWindosState);
        // Entering the preview makes expandRect clickable, and clicking it later leaves the
        // preview.
        assertTrue(torch.findViewById(R.id.expandRect).isClickable());
        // A touch at (10,10) starts metering. The label reads METERING and focus is auto, and
        // after 300 ms the label goes back to the tier name LITE.
        torch.windo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("METERING", torch.appStat.getText().toString());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, Torch.mCamera.getParameters().getFocusMode());
        idle(300);
        assertEquals("LITE", torch.appStat.getText().toString());
        torch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(Torch.inWindosState);
        torch.windos_cb.performClick();
        torch.findViewById(R.id.expandRect).performClick();
        assertFalse(Torch.inWindosState);
    }

    @Test
    public void circleMenuOpensSettingsAndThemes() {
        Torch torch = openTorch().get();
        // This drains the first-launch upgrade screen.
        nextActivity(torch);
        // The first click opens the circle menu (mSuperState). The second, after 800 ms of posted
        // work, starts settings.
        torch.cb.performClick();
        assertTrue(torch.mSuperState);
        torch.cb.performClick();
        idle(800);
        assertEquals(SettingsActivity.class.getName(), nextActivity(torch));
        torch.themos_cb.performClick();
        assertEquals(Themos.class.getName(), nextActivity(torch));
    }

    @Test
    public void optionsMenuDonatesNothingAndRates() {
        Torch torch = openTorch().get();
        nextActivity(torch);
        Menu menu = new RoboMenu(torch);
        assertTrue(torch.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        assertNotNull(menu.findItem(R.id.action_themos));
        assertNotNull(menu.findItem(R.id.action_donate));
        // Donate is handled, but with nothing owned no SUPREME flag is saved.
        assertTrue(shadowOf(torch).clickMenuItem(R.id.action_donate));
        assertFalse(sp.getBoolean(Torch.SUPREME, false));
        shadowOf(torch).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(torch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.dalnenix.flashlite", rate.getDataString());
    }

    @Test
    public void unpaidUserSeesLiteAnAdAndTheUpgradeScreenOnFirstAndEvery23rdLaunch() {
        // The first unpaid launch shows LITE, loads a banner request, starts the upgrade screen
        // and sets the HAS_ADS counter to 1.
        Torch torch = openTorch().get();
        assertEquals("LITE", torch.appStat.getText().toString());
        assertNotNull(((AdView) torch.findViewById(R.id.banner)).getLoadedRequest());
        assertEquals(PremiumActivity.class.getName(), nextActivity(torch));
        assertEquals(1, sp.getInt(Torch.HAS_ADS, 0));
        // A second launch starts nothing.
        assertNull(nextActivity(openTorch().get()));
        // With the counter at 22, the next open counts as the 23rd. It starts the upgrade screen
        // with fromActivity 5.
        sp.edit().putInt(Torch.HAS_ADS, 22).commit();
        Intent upgrade = shadowOf(openTorch().get()).getNextStartedActivity();
        assertEquals(5, upgrade.getIntExtra("com.dalnenix.flashlite.fromActivity", 0));
    }

    @Test
    public void paidTiersAreNamedFromTheirFlagsAndHideTheBanner() {
        // The owned SKUs map to names: PLUS+EXTENDED gives SUPER, PRIME+EXTENDED gives EXTENDED X,
        // PRIME+PLUS gives PLUS X, and all three give SUPREME. The bundle gives SUPER and DONATE
        // gives SUPREME.
        assertEquals("SUPER", tierAfterBuying(Torch.SKU_PLUS, Torch.SKU_EXTENDED));
        assertEquals("EXTENDED X", tierAfterBuying(Torch.SKU_PRIME, Torch.SKU_EXTENDED));
        assertEquals("PLUS X", tierAfterBuying(Torch.SKU_PRIME, Torch.SKU_PLUS));
        assertEquals("SUPREME", tierAfterBuying(Torch.SKU_PRIME, Torch.SKU_PLUS, Torch.SKU_EXTENDED));
        assertEquals("SUPER", tierAfterBuying(Torch.SKU_SUPER));
        assertEquals("SUPREME", tierAfterBuying(Torch.SKU_DONATE));
    }

    /** Lets the app run in small steps until the flash is in that mode; returns the time taken. */
    private static long untilFlashIs(String mode) {
        long start = SystemClock.uptimeMillis();
        // At most 200 steps of 5 ms, one simulated second. The loop stops at the first step where
        // the mode matches.
        for (int i = 0; i < 200 && !mode.equals(flash()); i++) {
            idle(5);
        }
        assertEquals(mode, flash());
        // The Robolectric clock advances only with the idles, so this is simulated time.
        return SystemClock.uptimeMillis() - start;
    }

    private String tierAfterBuying(String... skus) {
        // Clearing the preferences keeps flags from an earlier call from carrying over. The store
        // then owns exactly the given SKUs.
        sp.edit().clear().commit();
        IabHelper.ownForTest(skus);
        Torch torch = openTorch().get();
        assertEquals(View.GONE, torch.findViewById(R.id.adContainer).getVisibility());
        // Torch also saves the name it shows under STATUS.
        assertEquals(torch.appStat.getText().toString(), sp.getString(Torch.STATUS, null));
        return torch.appStat.getText().toString();
    }
}
