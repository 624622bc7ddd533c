/* Stand-in for the Wearable data layer's Node: a paired device. */
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
