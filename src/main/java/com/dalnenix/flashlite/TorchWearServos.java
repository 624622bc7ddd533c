/*
 * Receives messages from a paired wearable and turns each known path into a local action. One path
 * starts Classe in a new task with the FROM_WEAR extra set to true. Another sends a "changeos"
 * broadcast carrying an on or off state string taken from the payload. Two more paths are
 * re-broadcast as intents whose action is the path itself. Each path is compared separately, so a
 * message matching none of them is ignored.
 */
package com.dalnenix.flashlite;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class TorchWearServos extends WearableListenerService {

    public static final String Ez_108v_Supreme = "/start/Toggle";
    public static final String JAGUAR_FTYPE_R = "/start/Classe";
	public static String FROM_WEAR = "com.dalnenix.flashlite.deWear";
	public static String TO_STATE = "com.dalnenix.flashlite.wear.toState";
	public static final String COLOROMETRIC_INTENT = "c.ez.flx.colorometric";
	public static final String WEAR_CLOSEOUT = "com.dalnenix.flashlite.wear.closeout";
	
        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
			if(messageEvent.getPath().equals(JAGUAR_FTYPE_R)){
				// Open the main activity, marked as started from the watch
				Intent startIntent = new Intent(this, Classe.class); 
				startIntent.putExtra(FROM_WEAR,true);
				// The flag is needed because a service has no task of its own to start an activity
				// into.
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startIntent);
			}
			// Only the first payload byte is read, so a toggle message must carry at least one
			// byte: 0 selects the off string, and any other value, for example 1 or -1, selects
			// the on string.
			if(messageEvent.getPath().equals(Ez_108v_Supreme)){
				Intent changeos = new Intent("com.dalnenix.flashlite.changeos");
				System.out.println("To State: " + Byte.toString(messageEvent.getData()[0]));
				if(messageEvent.getData()[0] == 0){
					changeos.putExtra(TO_STATE, "com.dalnenix.flashlite.off");
				}
				else{
				changeos.putExtra(TO_STATE, "com.dalnenix.flashlite.on");	
				}
				sendBroadcast(changeos);
			}
			// The path string doubles as the broadcast action, so receivers must listen for
			// exactly this value.
			if(messageEvent.getPath().equals(COLOROMETRIC_INTENT)){
				sendBroadcast(new Intent(COLOROMETRIC_INTENT));
			}
			if(messageEvent.getPath().equals(WEAR_CLOSEOUT)){
				sendBroadcast(new Intent(WEAR_CLOSEOUT));
			}
            
        }

}
