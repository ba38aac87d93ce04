/*
 * Single-method callback that hands one untyped result object back to its caller.
 */
package com.aldedex.inface;

public interface ZwkCallback {
    void onCall(Object obj);
}
