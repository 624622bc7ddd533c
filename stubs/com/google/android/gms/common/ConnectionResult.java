/*
 * Stand-in for Google Play services' ConnectionResult: the Wearable stand-in in this folder
 * never fails to connect, so nothing creates one.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
