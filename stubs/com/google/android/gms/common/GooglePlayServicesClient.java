/*
 * Stand-in for Google Play Services' client callbacks (not served by any registry): only what
 * LocationClient's caller uses.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }
}
