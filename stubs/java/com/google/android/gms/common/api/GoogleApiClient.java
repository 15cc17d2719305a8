/*
 * Stand-in for Google Play services' GoogleApiClient. Play services does not run here (README);
 * the stand-in APIs (awareness, places) answer locally, so the client has nothing to connect to
 * and only carries the calls the code makes.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void stopAutoManage(@NonNull FragmentActivity activity) {
    }

    public static final class Builder {
        public Builder(@NonNull Context context) {
        }

        public Builder addApi(@NonNull Api<?> api) {
            return this;
        }

        public Builder enableAutoManage(@NonNull FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
