/*
 * Receives broadcasts that start, stop or toggle the TorchServos service, and relays the current
 * colour to a connected wearable. A running service is detected by scanning the running services
 * for a class-name suffix. Stopping is skipped while the persistence preference is on. Every
 * broadcast builds and connects a Wearable GoogleApiClient. onConnected resolves a node, then
 * either sends the colour requested by COLOROMETRIC_INTENT or disconnects.
 */
package com.dalnenix.flashlite;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class TorchFn extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String CESPED = "com.dalnenix.flashlite.cesped";
    public static final String CHANGEOS = "com.dalnenix.flashlite.changeos";
    public static final String TOGGLOS = "com.dalnenix.flashlite.togglos";
    private final String TURN_OFF = "c.ez.flx.turnOff";
    private final String TURN_ON = "c.ez.flx.turnOn";
    public static final String TOGGLR_INTENT = "c.ez.flx.toggleS";
    public static final String COLORIZE = "c.ez.flx.color";
    public static final String COLOROMETRIC_INTENT = "c.ez.flx.colorometric";
    public static final String WEAR_CLOSEOUT = "com.dalnenix.flashlite.wear.closeout";

    private static final boolean debug = false;
    GoogleApiClient mGoogleApiClient;
    private boolean mResolvingError = false;
    /**
     * Kept so sendColore, which can run later from the node callback, can still reach preferences.
     */
    Context appContext;
    /**
     * Holds the last node from the connected-nodes list, so with several nodes the last one wins.
     */
    Node mNode;
    /**
     * Set when a colour was requested before any node was known; resolveNode sends it once a node
     * is found.
     */
    private boolean colorePending = false;

    public TorchFn() {
        super();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        appContext = context;
        System.out.println("****TorchFn onRecieve Method");
        // The action strings are distinct, so each broadcast matches at most one of the action
        // branches.
        if (intent.getAction().equals(TOGGLOS)) {
            if (torchServiceRunning(context)) {
                serviceStopHandler(context);
            } else {
                serviceStartHandler(context);
            }
        }
        if (intent.getAction().equals(CHANGEOS)) {
            // Requires the TO_STATE extra. "on" starts the service only if it is stopped, "off"
            // stops it only if it is running, and any other value toggles it.
            if (intent.getStringExtra(TorchWearServos.TO_STATE).equals("com.dalnenix.flashlite.on")) {
                if (!torchServiceRunning(context)) {
                    serviceStartHandler(context);
                }
            } else if (intent.getStringExtra(TorchWearServos.TO_STATE).equals("com.dalnenix.flashlite.off")) {
                if (torchServiceRunning(context)) {
                    serviceStopHandler(context);
                }
            } else if (torchServiceRunning(context)) {
                serviceStopHandler(context);
            } else {
                serviceStartHandler(context);
            }
        }
        // Torch.recordingManager is disposed only when no torch service is running.
        if (intent.getAction().equals(WEAR_CLOSEOUT)) {
            if (!torchServiceRunning(context)) {
                Torch.recordingManager.dispose();
            }
        }
        // The client is built and connected for every action, toggles included. onConnected then
        // runs resolveNode, which disconnects again when no colour is pending.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();

        // With persistence off, this toggles the service. With persistence on, it only starts a
        // stopped service; a running one is left alone because the condition is false.
        if (intent.getAction().equals(CESPED)) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean
                    ("com.dalnenix.flashlite.persistence", false) || !torchServiceRunning(context)) {
                if (torchServiceRunning(context)) {
                    serviceStopHandler(context);
                } else {
                    serviceStartHandler(context);
                }
            }
        }
        if (intent.getAction().equals(COLOROMETRIC_INTENT)) {
            sendColore();
        }
    }

    /**
     * A service that is already running is not started again.
     */
    public void serviceStartHandler(Context context) {
        Intent serviceIntent = new Intent(context, TorchServos.class);
        if (!torchServiceRunning(context)) {
            context.startService(serviceIntent);
        }
    }

    /**
     * While persistence is on, a running service is never stopped from here, so a TOGGLOS
     * broadcast then does nothing.
     */
    public void serviceStopHandler(Context context) {
        Intent serviceIntent = new Intent(context, TorchServos.class);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (torchServiceRunning(context) &&
                !sp.getBoolean("com.dalnenix.flashlite.persistence", false)) {
            context.stopService(serviceIntent);
        }
    }

    private boolean torchServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked, matched by class-name suffix against
        // TorchServos or RootTorchService.
        List<ActivityManager.RunningServiceInfo> svcList = manager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo serviceInfo : svcList) {
            ComponentName serviceName = serviceInfo.service;
            if (serviceName.getClassName().endsWith(".TorchServos") ||
                    serviceName.getClassName().endsWith(".RootTorchService")) {
                return true;
            }
        }
        return false;
    }

    private boolean torchUIXRunning(Context context) {
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> svcList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo
                serviceInfo : svcList) {
            ComponentName serviceName = serviceInfo.importanceReasonComponent;
            if (serviceName.getClassName().endsWith(".Torch")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The callback fires after connect; it sends the pending colour if a node exists, and
     * otherwise disconnects.
     */
    private void resolveNode() {

        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                        for (Node node : nodes.getNodes()) {
                            mNode = node;
                        }
                        if (colorePending && mNode != null) sendColore();
                        else mGoogleApiClient.disconnect();
                    }
                });
    }

    private void sendMensaje(String toDo) {

        Wearable.MessageApi.sendMessage(
                mGoogleApiClient, mNode.getId(), toDo, new byte[0]).setResultCallback(
                new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        if (!sendMessageResult.getStatus().isSuccess()) {
                            Log.e("63 AMG", "Failed to send message with status code: "
                                    + sendMessageResult.getStatus().getStatusCode());
                        }
                    }
                }
        );
    }

    // connect() is asynchronous: with no node resolved yet, resolveNode sends the colour once it has one.
    private void sendColore() {
        // The pending flag is set instead of sending; it is cleared whenever a node is already
        // known.
        colorePending = mNode == null;
        if (colorePending) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences
                (appContext.getApplicationContext());

        // The message path is the COLOROMETRIC_INTENT string, and the payload comes from
        // Torch.colourMessage using the stored preferences.
        Wearable.MessageApi.sendMessage(
                mGoogleApiClient, mNode.getId(), COLOROMETRIC_INTENT, Torch.colourMessage(sp)).setResultCallback(
                new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        if (!sendMessageResult.getStatus().isSuccess()) {
                            Log.e("63 AMG", "Failed to send message with status code: "
                                    + sendMessageResult.getStatus().getStatusCode());
                        }
                        // Disconnects after the result whether the send succeeded or not, ending
                        // this broadcast's connection.
                        mGoogleApiClient.disconnect();
                    }
                }
        );
    }

    @Override
    public void onConnected(Bundle bundle) {
        resolveNode();
    }

    /**
     * Nothing is done on suspension, so a pending colour is not sent.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * On failure, resolveNode never runs, so the colour is not sent and the client is never
     * disconnected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
