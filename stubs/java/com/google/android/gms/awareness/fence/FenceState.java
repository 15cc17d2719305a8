/*
 * Stand-in for Google Play services' FenceState: the key and state of a fence update that the
 * fence client stand-in put into the intent it sent through the fence's PendingIntent.
 */
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public class FenceState {
    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;
    public static final String EXTRA_FENCE_KEY = "com.google.android.gms.awareness.fence.EXTRA_FENCE_KEY";
    public static final String EXTRA_CURRENT_STATE = "com.google.android.gms.awareness.fence.EXTRA_CURRENT_STATE";

    private final String _fenceKey;
    private final int _currentState;

    private FenceState(String fenceKey, int currentState) {
        _fenceKey = fenceKey;
        _currentState = currentState;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_FENCE_KEY), intent.getIntExtra(EXTRA_CURRENT_STATE, UNKNOWN));
    }

    public String getFenceKey() {
        return _fenceKey;
    }

    public int getCurrentState() {
        return _currentState;
    }
}
