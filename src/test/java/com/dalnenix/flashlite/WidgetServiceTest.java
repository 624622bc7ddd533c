/*
 * Robolectric tests of the home-screen widget and the torch service TorchServos. They build
 * WidgetOptionActivity and the TorchWidget views through ShadowAppWidgetManager, send the
 * TorchFn.TOGGLOS and TorchFn.CESPED broadcasts, and then read the shadows for started or stopped
 * services, the foreground notification and the camera flash mode. Each test writes its
 * preferences before acting, because the screen, widget and service read them when they run.
 * serviceRunning decides whether a broadcast starts the service or stops it, so tests call it
 * after a start and before the broadcast that should stop.
 */
package com.dalnenix.flashlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetServiceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow over the app's AppWidgetManager; it creates the widgets and hands back the views they
     * show.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Tells TorchFn, through the ActivityManager, whether the torch service runs. */
    private void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TorchServos.class);
        // With false the list is empty, so no torch service is reported as running, and a TOGGLOS
        // or CESPED broadcast then starts the service instead of stopping it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /**
     * Sends the action and calls idle(100) before reading, then takes the next start intent from
     * the shadow's queue; the result is null when nothing was started.
     */
    private Intent broadcastAndStartedService(String action) {
        app.sendBroadcast(new Intent(action));
        idle(100);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void setupScreenLocksColoursUntilBoughtAndAddsTheWidget() {
        // The new widget id keys both the setup intent and the theme preference checked below.
        int id = widgets.createWidget(TorchWidget.class, R.layout.widget);
        Intent setup = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<WidgetOptionActivity> controller = Robolectric.buildActivity(WidgetOptionActivity.class, setup).setup();
        WidgetOptionActivity screen = controller.get();
        // Before Torch.PRIME is set the checkbox is disabled; the last lines store it, rebuild the
        // screen and find the checkbox enabled.
        assertFalse(screen.findViewById(R.id.checkBox).isEnabled());
        // Without Torch.PLUS a theme click opens PremiumActivity with -7 as fromActivity and saves
        // no theme for the widget.
        screen.findViewById(R.id.dew_led).performClick();
        Intent upgrade = shadowOf(screen).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(-7, upgrade.getIntExtra("com.dalnenix.flashlite.fromActivity", 0));
        assertFalse(sp.contains("WIDGETTHEMOS" + id));
        sp.edit().putBoolean(Torch.PLUS, true).commit();
        // Pausing and resuming lets the screen see Torch.PLUS, so the same click now stores theme
        // 2 for this id.
        controller.pause().resume();
        screen.findViewById(R.id.dew_led).performClick();
        assertEquals(2, sp.getInt("WIDGETTHEMOS" + id, 0));
        // add_widget ends setup with RESULT_OK and the widget id, and redraws the widget with the
        // chosen theme's back_dew background.
        screen.findViewById(R.id.add_widget).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(R.drawable.back_dew, drawableOf(widgets.getViewFor(id).findViewById(R.id.bkdrp)));
        sp.edit().putBoolean(Torch.PRIME, true).commit();
        screen = Robolectric.buildActivity(WidgetOptionActivity.class, setup).setup().get();
        assertTrue(screen.findViewById(R.id.checkBox).isEnabled());
    }

    @Test
    public void widgetTapSendsTogglosWithItsSettingsAndStartsTheService() {
        // Settings are stored for id 1 before the widget exists; createWidget hands out 1 first,
        // as the next assert checks, so the widget picks up theme 8 and a period of 150.
        sp.edit().putInt("WIDGETTHEMOS1", 8).putInt("widget_strobe_freq_1", 150).commit();
        int id = widgets.createWidget(TorchWidget.class, R.layout.widget);
        assertEquals(1, id);
        View widget = widgets.getViewFor(id);
        // Theme 8 draws the oceana background and torch indicator.
        assertEquals(R.drawable.back_oceana, drawableOf(widget.findViewById(R.id.bkdrp)));
        assertEquals(R.drawable.lumma_oceana, drawableOf(widget.findViewById(R.id.ind_torch)));
        widget.findViewById(R.id.btn).performClick();
        idle(100);
        // Every broadcast sent so far is scanned and the last TOGGLOS kept, which is the tap's.
        Intent togglos = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (TorchFn.TOGGLOS.equals(sent.getAction())) togglos = sent;
        }
        // The widget's stored strobe frequency travels as the period extra.
        assertEquals(150, togglos.getIntExtra("period", 0));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TorchServos.class.getName(), start.getComponent().getClassName());
        // The service is run by hand with the intent the tap started, flags 0 and start id 1,
        // since the shadow only records the start.
        Robolectric.buildService(TorchServos.class, start).create().startCommand(0, 1);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
    }

    @Test
    public void togglosStartsTheLightWithItsNotificationAndAgainTurnsItOff() {
        // With these values the service's notification carries the blackberryxs colour checked
        // below.
        sp.edit().putBoolean(Torch.AUTO_START, false).putInt(Torch.LUMMA, 3).commit();
        openTorch();
        // No running service is reported yet, so TOGGLOS starts TorchServos.
        Intent start = broadcastAndStartedService(TorchFn.TOGGLOS);
        ServiceController<TorchServos> service = Robolectric.buildService(TorchServos.class, start).create().startCommand(0, 1);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getResources().getColor(R.color.blackberryxs), notification.color);
        // Tapping the notification opens Classe, and its first action sends TOGGLOS again.
        assertEquals(Classe.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(TorchFn.TOGGLOS, shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        // Once the service is reported running, the same broadcast stops it instead.
        serviceRunning(true);
        app.sendBroadcast(new Intent(TorchFn.TOGGLOS));
        idle(100);
        assertEquals(TorchServos.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The recorded stop does not run the service's lifecycle, so destroy is called before the
        // flash is checked off.
        service.destroy();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
    }

    @Test
    public void noNotificationWhenTheSettingIsOff() {
        sp.edit().putBoolean(SettingsActivity.SHOW_NOTIFICATION, false).commit();
        openTorch();
        // An Intent with no action is enough to start the service here.
        TorchServos service = Robolectric.buildService(TorchServos.class, new Intent()).create().startCommand(0, 1).get();
        // With SHOW_NOTIFICATION false the service sets no foreground notification.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void cespedTogglesTheServiceUnlessThePersistenceSettingHoldsIt() {
        openTorch();
        // With no running service reported, CESPED starts TorchServos, as TOGGLOS does.
        assertEquals(TorchServos.class.getName(), broadcastAndStartedService(TorchFn.CESPED).getComponent().getClassName());
        serviceRunning(true);
        // With PERSISTENT_NOTIFICATION true a running service stays up, and CESPED stops nothing.
        sp.edit().putBoolean(SettingsActivity.PERSISTENT_NOTIFICATION, true).commit();
        app.sendBroadcast(new Intent(TorchFn.CESPED));
        idle(100);
        assertNull(shadowOf(app).getNextStoppedService());
        // Turning the setting off lets the next CESPED stop the service.
        sp.edit().putBoolean(SettingsActivity.PERSISTENT_NOTIFICATION, false).commit();
        app.sendBroadcast(new Intent(TorchFn.CESPED));
        idle(100);
        assertEquals(TorchServos.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
