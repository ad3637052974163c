/*
 * Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener of the
 * Google Mobile Ads SDK (not served).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
