/*
 * Stand-in for Google Play services' Api token (com.google.android.gms.common.api.Api): it only
 * names an API that a GoogleApiClient is built with. Play services does not run here (README).
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    public Api(String name) {
    }
}
