/* Stand-in for the Wearable data layer's MessageEvent: a received message's path and data. */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
