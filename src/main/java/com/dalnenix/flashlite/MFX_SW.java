/*
 * Shows the watch screen and relays its toggle to the phone. onCreate builds a GoogleApiClient for
 * the Wearable API, connects it and registers mToggleReceiver for Superb.BB. Each broadcast reads
 * the toggle extra, narrows it to one byte and sends that byte to every connected node. The Superb
 * fragment is added only on a first creation; after a recreate the fragment manager restores the
 * existing one instead.
 */
package com.dalnenix.flashlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * The watch screen. It shows Superb in its COLOROMETRIC mode and hands Superb's toggle broadcast
 * to the phone as the message "/start/Toggle", whose one byte is 0 for off and 1 for on.
 */
public class MFX_SW extends Activity {

    GoogleApiClient mGoogleApiClient;

    private final BroadcastReceiver mToggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cast keeps only the low 8 bits of the int extra. A missing extra gives 0, the
            // off byte, and 1 gives {1}.
            final byte[] toState = {(byte) intent.getIntExtra("com.dalnenix.flashlite.toggle", 0)};
            // The node lookup is asynchronous, so the send happens in the callback. With no
            // connected node the loop is empty and nothing is sent.
            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                    for (Node node : nodes.getNodes()) {
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), TorchWearServos.Ez_108v_Supreme, toState);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
        // This registration is paired with the unregister in onDestroy, so a destroyed instance
        // stops relaying and a recreated screen does not send twice.
        registerReceiver(mToggleReceiver, new IntentFilter(Superb.BB));
        if (savedInstanceState == null) {
            Superb superb = new Superb();
            superb.setColor(0, Superb.COLOROMETRIC);
            getFragmentManager().beginTransaction().add(android.R.id.content, superb).commit();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mToggleReceiver);
        super.onDestroy();
    }
}
