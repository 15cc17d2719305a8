/*
 * Stand-in for the Facebook Audience Network SDK's Ad (see AdView): what every ad format has.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
