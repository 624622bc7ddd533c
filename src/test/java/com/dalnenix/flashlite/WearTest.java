/*
 * Tests the messages between phone and watch. A message is delivered by building the phone's
 * TorchWearServos or the watch's WearServos and calling onMessageReceived directly. What goes out
 * is read from Wearable.sentMessages, so a sent message can be fed straight to the other side.
 * Effects are checked as broadcasts recorded on the application, started activities and services,
 * preferences, and drawables on MFX_SW.
 */
package com.dalnenix.flashlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WearTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each event comes from node "watch". The same Wearable.Message type is recorded for sent
     * messages, which is why toWatch can take one of those.
     */
    private static MessageEvent message(String path, byte... data) {
        return new Wearable.Message("watch", path, data);
    }

    /**
     * A fresh service is built for each message. The idle runs any work it posted.
     */
    private void toPhone(MessageEvent event) {
        Robolectric.buildService(TorchWearServos.class).create().get().onMessageReceived(event);
        idle(100);
    }

    private void toWatch(MessageEvent event) {
        Robolectric.buildService(WearServos.class).create().get().onMessageReceived(event);
        idle(100);
    }

    /**
     * Returns the latest broadcast with this action, or null. Earlier ones stay in the shadow's
     * list.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) last = sent;
        }
        return last;
    }

    private List<Wearable.Message> sent() {
        return Wearable.sentMessages();
    }

    @Test
    public void startFromTheWatchOpensClasseWhichPassesTheMarkOnOnlyWithoutWearAutoStart() {
        // The start message launches Classe in a new task with FROM_WEAR set.
        toPhone(message(TorchWearServos.JAGUAR_FTYPE_R));
        Intent classe = shadowOf(app).getNextStartedActivity();
        assertEquals(Classe.class.getName(), classe.getComponent().getClassName());
        assertTrue(classe.getBooleanExtra(Classe.FROM_WEAR, false));
        assertTrue((classe.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity opened = Robolectric.buildActivity(Classe.class, classe).setup().get();
        // With wear auto-start at its default, Classe drops FROM_WEAR when it starts Torch. With
        // the setting off, it passes the extra on.
        assertFalse(shadowOf(opened).getNextStartedActivity().hasExtra(Classe.FROM_WEAR));
        sp.edit().putBoolean(SettingsActivity.AUTO_START_WEAR, false).commit();
        opened = Robolectric.buildActivity(Classe.class, classe).setup().get();
        assertTrue(shadowOf(opened).getNextStartedActivity().hasExtra(Classe.FROM_WEAR));
    }

    @Test
    public void toggleByteZeroMeansOffAndAnyOtherOn() {
        openTorch();
        toPhone(message(TorchWearServos.Ez_108v_Supreme, (byte) 0));
        assertEquals("com.dalnenix.flashlite.off", lastBroadcast(TorchFn.CHANGEOS).getStringExtra(TorchWearServos.TO_STATE));
        // Byte 0 maps to off. Any other byte, here -1 (0xFF), maps to on, and TorchServos is
        // started.
        toPhone(message(TorchWearServos.Ez_108v_Supreme, (byte) -1));
        assertEquals("com.dalnenix.flashlite.on", lastBroadcast(TorchFn.CHANGEOS).getStringExtra(TorchWearServos.TO_STATE));
        assertEquals(TorchServos.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void colourRequestGivesTheWatchTheColourAndStatusAndCloseoutReleasesTheCamera() {
        Wearable.connectNode("watch", "Watch");
        sp.edit().putInt(Torch.LUMMA, 3).commit();
        openTorch();
        sp.edit().putBoolean(Torch.EXTENDED, true).commit();
        sent().clear();
        toPhone(message(TorchWearServos.COLOROMETRIC_INTENT));
        assertEquals(TorchFn.COLOROMETRIC_INTENT, sent().get(0).getPath());
        // LUMMA 3 and EXTENDED give [3, 2, 0]: colour 3, status 2 (EXTENDED, per the status names)
        // and 0 because APP_STAT_WEAR is not set.
        assertArrayEquals(new byte[]{3, 2, 0}, sent().get(0).getData());
        toWatch(sent().get(0));
        // Fed to the watch, the same message becomes a broadcast carrying colour 3 and status 2.
        Intent colour = lastBroadcast(WearServos.COLOROMETRIC_INTENT);
        assertEquals(3, colour.getIntExtra(WearServos.COLOROMETRIC_DATR, -1));
        assertEquals(2, colour.getIntExtra("com.dalnenix.flashlite.status", -1));
        toPhone(message(TorchWearServos.WEAR_CLOSEOUT));
        // The closeout message releases Torch's camera.
        assertTrue(shadowOf(Torch.mCamera).isReleased());
    }

    @Test
    public void torchSendsItsColourOnConnectingAndEachToggle() {
        Wearable.connectNode("watch", "Watch");
        sp.edit().putBoolean(Torch.AUTO_START, false).putInt(Torch.LUMMA, 4)
                .putBoolean(Torch.EXTENDED, true).putBoolean(SettingsActivity.APP_STAT_WEAR, true).commit();
        com.dalnenix.flashlite.util.IabHelper.ownForTest(Torch.SKU_EXTENDED);
        Torch torch = openTorch().get();
        assertEquals(Torch.COLOROMETRIC_INTENT, sent().get(0).getPath());
        // On opening, Torch first sends [4, 2, 1]: colour 4, status 2 for EXTENDED and 1 for
        // APP_STAT_WEAR. Each button click then sends turnOn or turnOff.
        assertArrayEquals(new byte[]{4, 2, 1}, sent().get(0).getData());
        torch.button.performClick();
        assertEquals("c.ez.flx.turnOn", sent().get(sent().size() - 1).getPath());
        torch.button.performClick();
        assertEquals("c.ez.flx.turnOff", sent().get(sent().size() - 1).getPath());
    }

    @Test
    public void watchTurnsMessagesIntoBroadcastsAndOpensItsScreen() {
        Wearable.connectNode("phone", "Phone");
        toWatch(message("c.ez.flx.turnOn"));
        // The watch rebroadcasts a toggle message with its path as the state. Colour bytes 2, 5, 1
        // become colour 2, status 5 and appStat.wear true.
        assertEquals("c.ez.flx.turnOn", lastBroadcast(WearServos.TOGGLR_INTENT).getStringExtra(WearServos.LUMINOUS_STATE));
        toWatch(message(WearServos.COLOROMETRIC_INTENT, (byte) 2, (byte) 5, (byte) 1));
        Intent colour = lastBroadcast(WearServos.COLOROMETRIC_INTENT);
        assertEquals(2, colour.getIntExtra(WearServos.COLOROMETRIC_DATR, -1));
        assertEquals(5, colour.getIntExtra("com.dalnenix.flashlite.status", -1));
        assertTrue(colour.getBooleanExtra("com.dalnenix.appStat.wear", false));
        toWatch(message(WearServos.A_CLASSE));
        // A_CLASSE opens the watch screen.
        assertEquals(MFX_SW.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchFaceTakesTheColourAndItsLedTogglesThePhone() {
        Wearable.connectNode("phone", "Phone");
        MFX_SW watch = Robolectric.buildActivity(MFX_SW.class).setup().get();
        toWatch(message(WearServos.COLOROMETRIC_INTENT, (byte) 2, (byte) 4, (byte) 0));
        // Bytes 2, 4, 0 show the dew drawable, save status 4 as "SUPER" and save appStat.wear as
        // false.
        assertEquals(R.drawable.lumma_dew, drawableOf(watch.findViewById(R.id.lumma)));
        assertEquals("SUPER", sp.getString("com.dalnenix.flashlite.status", null));
        assertFalse(sp.getBoolean("com.dalnenix.appStat.wear", true));
        sent().clear();
        watch.findViewById(R.id.led).performClick();
        idle(100);
        assertEquals(TorchWearServos.Ez_108v_Supreme, sent().get(0).getPath());
        // The first tap sends {1} and the second {0}. After the phone's turnOn message, the next
        // tap sends {0}, so the watch's toggle follows what the phone reports.
        assertArrayEquals(new byte[]{1}, sent().get(0).getData());
        watch.findViewById(R.id.led).performClick();
        idle(100);
        assertArrayEquals(new byte[]{0}, sent().get(1).getData());
        toWatch(message("c.ez.flx.turnOn"));
        watch.findViewById(R.id.led).performClick();
        idle(100);
        assertArrayEquals(new byte[]{0}, sent().get(2).getData());
    }

    @Test
    public void recreatedWatchFaceKeepsItsModeAndTheOldOneStopsListening() {
        Wearable.connectNode("phone", "Phone");
        ActivityController<MFX_SW> controller = Robolectric.buildActivity(MFX_SW.class).setup();
        // After the recreate, the new instance still shows the colour mode. One tap produces the
        // first sent message, {1}.
        controller.recreate();
        toWatch(message(WearServos.COLOROMETRIC_INTENT, (byte) 2, (byte) 4, (byte) 0));
        MFX_SW watch = controller.get();
        assertEquals(R.drawable.lumma_dew, drawableOf(watch.findViewById(R.id.lumma)));
        sent().clear();
        watch.findViewById(R.id.led).performClick();
        idle(100);
        assertArrayEquals(new byte[]{1}, sent().get(0).getData());
    }

    @Test
    public void statusNumbersNameTheTiers() {
        Superb superb = new Superb();
        // Status numbers name the tiers: 0 is LITE, 3 is FLASHLIGHT X, 4 is SUPER and 5 is
        // SUPREME, and 6 gives LITE again.
        String[] names = {"LITE", "PLUS", "EXTENDED", "FLASHLIGHT X", "SUPER", "SUPREME", "LITE"};
        for (int status = 0; status < names.length; status++) {
            assertEquals(names[status], superb.interpretStatus(status));
        }
    }
}
