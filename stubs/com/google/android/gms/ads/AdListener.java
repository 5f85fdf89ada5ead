// Stand-in for the ads SDK's listener, an ad service that is not rebuilt.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
