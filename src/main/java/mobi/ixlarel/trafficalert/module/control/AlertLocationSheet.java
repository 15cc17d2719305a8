/*
 * Fills a location sheet with the details of a selected checkpoint marker: its name, its type and,
 * for speed checkpoints only, its speed limit in mph or km/h.
 */
package mobi.ixlarel.trafficalert.module.control;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import mobi.ixlarel.library.map.control.sheet.LocationSheet;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.object.AlertClusterMarker;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;

public class AlertLocationSheet extends LocationSheet {
    Checkpoint _checkpoint;

    public AlertLocationSheet(BaseMap map, LayoutInflater inflater, View sheetContainer) {
        super(map, inflater, sheetContainer);
        // Hides the first toolbar child for this sheet type.
        _toolbar.getChildAt(0).setVisibility(View.GONE);
    }

    @Override
    public void show(GoogleMap googleMap, ClusterMarker selectedClusterMarker, int padding) {
        super.show(googleMap, selectedClusterMarker, padding);

        // The selected marker must be an AlertClusterMarker; any other ClusterMarker subclass
        // throws ClassCastException here.
        _checkpoint = ((AlertClusterMarker) selectedClusterMarker).getCheckpoint();

        TextView lblDesc = _sheet.findViewById(R.id.lblDesc);
        lblDesc.setText(_checkpoint.getName());

        TextView lblType = _sheet.findViewById(R.id.lblType);
        lblType.setText(_context.getString(_checkpoint.getTypeStringResId()));

        TextView lblSpeed = _sheet.findViewById(R.id.lblSpeed);
        TextView lblSpeedLimit = _sheet.findViewById(R.id.lblSpeedLimit);
        // The speed labels are shown only for the SPEED type, so a limit of 80 is shown as "80"
        // followed by the unit string chosen by the MPH setting.
        if (_checkpoint.getType() == Checkpoint.TYPES.SPEED) {
            lblSpeed.setVisibility(View.VISIBLE);
            lblSpeedLimit.setVisibility(View.VISIBLE);

            String unit = ModApp.IsMPH ? _context.getString(R.string.alert_info_mph) : _context.getString(R.string.alert_info_kmh);
            lblSpeedLimit.setText(String.format("%d %s", _checkpoint.getSpeedLimit(), unit));
        } else {
            lblSpeed.setVisibility(View.GONE);
            lblSpeedLimit.setVisibility(View.GONE);
        }

        ((ImageView) _toolbar.getChildAt(1)).setColorFilter(ContextCompat.getColor(_context, R.color.sheetButtonInactiveTint));

        // Shows the switcher's second child after tinting the second toolbar button as inactive.
        _switcher.setDisplayedChild(1);
    }
}
