/*
 * Stand-in for Google Play services' GoogleApiClient. Play services does not run here (README), so
 * the client only records the APIs it was built with and whether it is connected; the stand-in
 * APIs (awareness, places) answer locally whether or not it is connected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private final Context _context;
    private final List<Api<?>> _apis;
    private boolean _connected;

    private GoogleApiClient(Context context, List<Api<?>> apis) {
        _context = context;
        _apis = apis;
    }

    public Context getContext() {
        return _context;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return _connected && _apis.contains(api);
    }

    public void connect() {
        _connected = true;
    }

    public void disconnect() {
        _connected = false;
    }

    public boolean isConnected() {
        return _connected;
    }

    /** An auto-managed client is connected from build() until stopAutoManage or disconnect. */
    public void stopAutoManage(@NonNull FragmentActivity activity) {
    }

    public static final class Builder {
        private final Context _context;
        private final List<Api<?>> _apis = new ArrayList<>();
        private boolean _autoManage;

        public Builder(@NonNull Context context) {
            _context = context;
        }

        public Builder addApi(@NonNull Api<?> api) {
            _apis.add(api);
            return this;
        }

        public Builder enableAutoManage(@NonNull FragmentActivity activity, OnConnectionFailedListener listener) {
            _autoManage = true;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(_context, _apis);
            if (_autoManage)
                client.connect();
            return client;
        }
    }
}
