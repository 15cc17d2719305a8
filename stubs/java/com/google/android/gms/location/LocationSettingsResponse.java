/*
 * Stand-in for Google Play services' LocationSettingsResponse: the answer of the settings client
 * stand-in when every provider the requests need is on.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
