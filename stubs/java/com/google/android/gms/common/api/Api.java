/*
 * Stand-in for Google Play services' Api token (com.google.android.gms.common.api.Api): it only
 * names an API that a GoogleApiClient is built with. Play services does not run here (README).
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String _name;

    public Api(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
