/*
 * Stand-in for Google Play services' Place, which does not run here: a place of places.json (see
 * Places).
 */
package com.google.android.gms.location.places;

public interface Place {
    String getId();

    CharSequence getName();

    Place freeze();
}
