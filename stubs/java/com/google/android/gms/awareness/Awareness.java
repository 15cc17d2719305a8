/*
 * Stand-in for Google Play services' Awareness API entry point: the API token a GoogleApiClient is
 * built with and the fence client stand-in (see FenceClient for how a run drives it).
 */
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class Awareness {
    public static final Api<Void> API = new Api<>("Awareness.API");

    public static FenceClient getFenceClient(Context context) {
        return new FenceClient(context);
    }
}
