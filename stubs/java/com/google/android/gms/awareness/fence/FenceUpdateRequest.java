/*
 * Stand-in for Google Play services' FenceUpdateRequest: the fences to add (with the PendingIntent
 * each reports through) and the keys to remove, applied by the fence client stand-in.
 */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Builder fills a single request: a repeated key replaces its fence and PendingIntent, and
 * build returns that same request each time.
 */
public class FenceUpdateRequest {
    private final Map<String, AwarenessFence> _addedFences = new HashMap<>();
    private final Map<String, PendingIntent> _pendingIntents = new HashMap<>();
    private final List<String> _removedKeys = new ArrayList<>();

    public Map<String, AwarenessFence> getAddedFences() {
        return _addedFences;
    }

    public Map<String, PendingIntent> getPendingIntents() {
        return _pendingIntents;
    }

    public List<String> getRemovedKeys() {
        return _removedKeys;
    }

    public static class Builder {
        private final FenceUpdateRequest _request = new FenceUpdateRequest();

        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            _request._addedFences.put(fenceKey, fence);
            _request._pendingIntents.put(fenceKey, pendingIntent);
            return this;
        }

        public Builder removeFence(String fenceKey) {
            _request._removedKeys.add(fenceKey);
            return this;
        }

        public FenceUpdateRequest build() {
            return _request;
        }
    }
}
