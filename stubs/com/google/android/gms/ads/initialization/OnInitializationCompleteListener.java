// Stand-in for the ads SDK's start-up listener, an ad service that is not rebuilt.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
