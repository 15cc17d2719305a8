/*
 * Wraps a Checkpoint as a map cluster marker. Its normal and selected icons come from
 * CheckpointMarkerIcon by type, so that cache must be filled before construction.
 */
package mobi.ixlarel.trafficalert.module.object;

import android.content.Context;

import mobi.ixlarel.library.map.object.ClusterMarker;

public class AlertClusterMarker extends ClusterMarker {

    public Checkpoint getCheckpoint()
    {
        return _checkpoint;
    }

    private Checkpoint _checkpoint;
    public AlertClusterMarker(Context context, Checkpoint checkpoint) {
        super(context, checkpoint.getPosition(), CheckpointMarkerIcon.getIcon(checkpoint.getType()), CheckpointMarkerIcon.getSelectedIcon(checkpoint.getType()));
        _checkpoint = checkpoint;
    }
}
