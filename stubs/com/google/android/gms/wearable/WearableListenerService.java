/*
 * Stand-in for the Wearable data layer's WearableListenerService: a Service whose
 * onMessageReceived the host (Play services, or a test) calls with each received message.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
