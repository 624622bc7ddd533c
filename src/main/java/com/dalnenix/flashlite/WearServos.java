/*
 * Receives messages from a paired wearable and acts on each by its path: one path opens the MFX_SW
 * activity, two forward a torch on or off request, and one forwards a theme and status update. The
 * forwarded broadcasts reuse the action and extra names Superb listens for, so these constants
 * must stay equal in both classes.
 */
package com.dalnenix.flashlite;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearServos extends WearableListenerService {

    public static final String A_CLASSE= "/start/Classe";
    public static final String COLOROMETRIC_INTENT= "c.ez.flx.colorometric";
    public static final String COLOROMETRIC_DATR= "c.ez.flx.color";
    public static final String LUMINOUS_STATE = "c.ez.flx.torchState";
    public static final String TOGGLR_INTENT="c.ez.flx.toggleS";
    private final String TURN_OFF="c.ez.flx.turnOff",TURN_ON="c.ez.flx.turnOn";


    @Override
    public void onMessageReceived (MessageEvent messageEvent) {
        System.out.println("Incendiary Epithets //Message RECIEVED");
        if (messageEvent.getPath().equals(A_CLASSE)) {
            //Code for Front End UI
            Intent toPhone= new Intent(this, MFX_SW.class);
            // Needed because the activity is started from a service, which has no task of its own.
            toPhone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(toPhone);

        }
        // The path string is also sent as the LUMINOUS_STATE value that Superb compares.
        if (messageEvent.getPath().equals(TURN_ON)){
            Intent intent = new Intent(TOGGLR_INTENT);
            intent.putExtra(LUMINOUS_STATE,TURN_ON);
            sendBroadcast(intent);
        }
        if (messageEvent.getPath().equals(TURN_OFF)){
            Intent intent = new Intent(TOGGLR_INTENT);
            intent.putExtra(LUMINOUS_STATE,TURN_OFF);
            sendBroadcast(intent);
        }
        if (messageEvent.getPath().equals(COLOROMETRIC_INTENT)){
            Intent colorometric = new Intent(COLOROMETRIC_INTENT);
            // The payload needs at least three bytes: theme index, status code, and 1 for the wear
            // flag; bytes are signed, so values above 127 arrive negative.
            int colorIndex = messageEvent.getData()[0];
            int appstat = messageEvent.getData()[1];
            boolean appStatWear = messageEvent.getData()[2] == 1;
            colorometric.putExtra(COLOROMETRIC_DATR,colorIndex);
            colorometric.putExtra("com.dalnenix.flashlite.status",appstat);
            colorometric.putExtra("com.dalnenix.appStat.wear",appStatWear);
            sendBroadcast(colorometric);

        }

    }
}
