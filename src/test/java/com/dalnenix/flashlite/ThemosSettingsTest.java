/*
 * Tests the colour and theme picker, the settings screen and the upgrade screen through the
 * default preferences they share with Torch. A test either writes preferences and opens an
 * activity to see what it reads, or clicks views and reads back what was saved. Where Torch is
 * involved, it is paused and resumed or reopened to check that it follows the change.
 */
package com.dalnenix.flashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.dalnenix.flashlite.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

public class ThemosSettingsTest extends AppTest {

    @Test
    public void aColourAndAThemePickedInThemosRecolourTorch() {
        ActivityController<Torch> controller = openTorch();
        Torch torch = controller.get();
        // This drains the upgrade screen an unpaid first launch starts, so the next started
        // activity is the one the checkbox opens.
        nextActivity(torch);
        torch.themos_cb.performClick();
        Intent toThemos = shadowOf(torch).getNextStartedActivity();
        // Torch is paused while Themos is open and resumed afterwards, as on a device, so it picks
        // up the new choice on resume.
        controller.pause();
        Themos themos = Robolectric.buildActivity(Themos.class, toThemos).setup().get();
        themos.findViewById(R.id.dew_led).performClick();
        themos.findViewById(R.id.themos_light).performClick();
        // Themos finishes only after posted work runs, hence the idle.
        idle(300);
        assertTrue(themos.isFinishing());
        // dew_led is saved as LUMMA 2 and themos_light as THEMOS 1. On resume, Torch shows the dew
        // back and hint drawables and the hl backing.
        assertEquals(2, sp.getInt(Torch.LUMMA, 0));
        assertEquals(1, sp.getInt(Torch.THEMOS, 0));
        controller.resume();
        assertEquals(R.drawable.back_dew, drawableOf(torch.back));
        assertEquals(R.drawable.hint_dew, drawableOf(torch.hintBacking));
        assertEquals(R.drawable.hl, drawableOf(torch.themosBacking));
    }

    @Test
    public void themosRecordsWhatTheStoreSaysIsOwned() {
        sp.edit().putBoolean(Torch.SUPREME, true).commit();
        IabHelper.ownForTest(Torch.SKU_PLUS);
        Robolectric.buildActivity(Themos.class).setup();
        assertTrue(sp.getBoolean(Torch.PLUS, false));
        assertFalse(sp.getBoolean(Torch.SUPREME, true));
    }

    private int settingsThemeFor(int lumma, int themosDos) {
        sp.edit().putInt(Torch.LUMMA, lumma).putInt(Torch.THEMOS, themosDos).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // mThemeResource is read by reflection to get the theme SettingsActivity chose from the
        // two saved values.
        return ReflectionHelpers.getField(settings, "mThemeResource");
    }

    @Test
    public void settingsThemeFollowsTheColourAndOnlyThemeOneIsLight() {
        // (2,1) gives dewL, (8,0) gives oceanaD and (0,2) gives arouraD. Of these, only THEMOS 1
        // gives the light variant.
        assertEquals(R.style.dewL, settingsThemeFor(2, 1));
        assertEquals(R.style.oceanaD, settingsThemeFor(8, 0));
        assertEquals(R.style.arouraD, settingsThemeFor(0, 2));
    }

    @Test
    public void settingsListsEachPreferenceAndTorchFollowsAChange() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (String key : new String[]{SettingsActivity.SHOW_NOTIFICATION, SettingsActivity.STAY_ON,
                SettingsActivity.APP_STAT, SettingsActivity.CIRCLE_CROP, SettingsActivity.START_WINDOS,
                SettingsActivity.AUTO_START_WEAR}) {
            assertNotNull(key, screen.findPreference(key));
        }
        CheckBoxPreference appStat = (CheckBoxPreference) screen.findPreference(SettingsActivity.APP_STAT);
        CheckBoxPreference circleCrop = (CheckBoxPreference) screen.findPreference(SettingsActivity.CIRCLE_CROP);
        assertTrue(appStat.isChecked());
        // The preferences' onClick is called by reflection to toggle them as a tap would and
        // persist the result. APP_STAT goes from true to false.
        ReflectionHelpers.callInstanceMethod(appStat, "onClick");
        ReflectionHelpers.callInstanceMethod(circleCrop, "onClick");
        assertFalse(sp.getBoolean(SettingsActivity.APP_STAT, true));
        // A freshly opened Torch reads both changes: its status label is gone and the LED uses the
        // lednc drawable.
        Torch torch = openTorch().get();
        assertEquals(View.GONE, torch.appStat.getVisibility());
        assertEquals(R.drawable.lednc, drawableOf(torch.led));
    }

    @Test
    public void backAndUpReturnToTorch() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The back key both starts Torch and finishes settings.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Torch.class.getName(), nextActivity(settings));
        assertTrue(settings.isFinishing());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The home button also leads to Torch.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(Torch.class.getName(), nextActivity(settings));
    }

    @Test
    public void removeAdsOpensAnUpgradeScreenThatBuysNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Menu menu = new RoboMenu(settings);
        settings.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.remove_ads));
        shadowOf(settings).clickMenuItem(R.id.remove_ads);
        Intent upgrade = shadowOf(settings).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), upgrade.getComponent().getClassName());
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, upgrade).setup().get();
        // With nothing owned in the test store, no purchase flow completes. The screen stays open
        // and no tier flag is saved until cancel finishes it.
        for (int offer : new int[]{R.id.themos_Rel, R.id.flashos_Rel, R.id.windos_Rel, R.id.super_Rel, R.id.supreme_Rel}) {
            premium.findViewById(offer).performClick();
        }
        assertFalse(premium.isFinishing());
        for (String key : new String[]{Torch.PLUS, Torch.EXTENDED, Torch.PRIME, Torch.SUPREME}) {
            assertFalse(key, sp.getBoolean(key, false));
        }
        premium.findViewById(R.id.action_cancel).performClick();
        assertTrue(premium.isFinishing());
    }

    @Test
    public void aCompletedBundlePurchaseSavesPlusAndExtended() {
        // With SKU_SUPER owned, the click completes at once, and the listener saves PLUS and
        // EXTENDED but not SUPREME.
        IabHelper.ownForTest(Torch.SKU_SUPER);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.findViewById(R.id.super_Rel).performClick();
        assertTrue(sp.getBoolean(Torch.PLUS, false));
        assertTrue(sp.getBoolean(Torch.EXTENDED, false));
        assertFalse(sp.getBoolean(Torch.SUPREME, false));
        assertTrue(premium.isFinishing());
        // PLUS is set only after settings is created, and remove_ads is still missing. So the menu
        // checks the flag when it is built, not in onCreate.
        sp.edit().clear().commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        sp.edit().putBoolean(Torch.PLUS, true).commit();
        Menu menu = new RoboMenu(settings);
        settings.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.remove_ads));
    }
}
