/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient. Only the
 * two callback interfaces the about screen implements.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }
}
