/*
 * Caches, per checkpoint type, a sized marker bitmap and a selected variant drawn with the focus
 * overlay. init must run before getIcon or getSelectedIcon, which otherwise return null.
 * AlertClusterMarker reads both when it is constructed.
 */
package mobi.ixlarel.trafficalert.module.object;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.trafficalert.module.R;

public class CheckpointMarkerIcon {
    private static HashMap<Checkpoint.TYPES, Bitmap> _icons = new HashMap<Checkpoint.TYPES, Bitmap>();
    private static HashMap<Checkpoint.TYPES, Bitmap> _selectedIcons = new HashMap<Checkpoint.TYPES, Bitmap>();

    public static void init(Context context)
    {
        for (Checkpoint.TYPES type : Checkpoint.TYPES.values())
        {
            int iconResId;
            // Uses the same naming rule as Checkpoint.getMarkerIconResId, so MOBILE gets the
            // NORMAL image, though its bitmaps are still stored under the MOBILE key.
            Checkpoint.TYPES markerType = type == Checkpoint.TYPES.MOBILE ? Checkpoint.TYPES.NORMAL : type;
            String resName = "ic_checkpoint_" + markerType.name().toLowerCase() + "_marker";
            iconResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
            Bitmap icon = Utils.createBitmap(context, iconResId, ClusterMarker.ICON_SIZE, ClusterMarker.ICON_SIZE, ClusterMarker.ICON_PADDING);
            Bitmap selectedIcon = ClusterMarker.createSelectedMarkerBitmap(context, icon, R.drawable.ic_marker_focus);
            // Calling init again replaces the cached entries.
            _icons.put(type, icon);
            _selectedIcons.put(type, selectedIcon);
        }
    }

    public static Bitmap getIcon(Checkpoint.TYPES type)
    {
        return _icons.get(type);
    }

    public static Bitmap getSelectedIcon(Checkpoint.TYPES type)
    {
        return _selectedIcons.get(type);
    }
}
