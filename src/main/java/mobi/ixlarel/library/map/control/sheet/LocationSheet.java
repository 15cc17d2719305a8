package mobi.ixlarel.library.map.control.sheet;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import java.util.Locale;

import mobi.ixlarel.library.core.control.Sheet;
import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;

/**
 * Sheet about a selected marker of a map page. Each toolbar button shows the switcher panel at
 * the same index: the position, then the details a subclass fills in.
 */
public class LocationSheet extends Sheet {
    protected ViewGroup _toolbar;
    protected ViewFlipper _switcher;
    protected ClusterMarker _selectedClusterMarker;
    private GoogleMap _googleMap;

    public LocationSheet(BaseMap map, LayoutInflater inflater, View sheetContainer) {
        super(map.getContext(), inflater, sheetContainer, R.layout.sheet_location);

        _switcher = _sheet.findViewById(R.id.switcher);
        _toolbar = _sheet.findViewById(R.id.locationToolbar);
        for (int i = 0; i < _toolbar.getChildCount(); i++) {
            _toolbar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < _toolbar.getChildCount(); i++)
                        ((ImageView) _toolbar.getChildAt(i)).setColorFilter(ContextCompat.getColor(_context, R.color.sheetButtonInactiveTint));
                    ((ImageView) view).setColorFilter(ContextCompat.getColor(_context, R.color.sheetButtonActiveTint));
                    _switcher.setDisplayedChild(_toolbar.indexOfChild(view));
                }
            });
        }
    }

    /**
     * Shows the sheet for the marker and centres it in the map area above the sheet, padding px
     * clear of it. The marker then takes the selection from the one shown before.
     */
    public void show(GoogleMap googleMap, ClusterMarker selectedClusterMarker, int padding) {
        if (_selectedClusterMarker != null && _selectedClusterMarker != selectedClusterMarker)
            _selectedClusterMarker.deselect();
        _selectedClusterMarker = selectedClusterMarker;
        _googleMap = googleMap;

        TextView lblPosition = _sheet.findViewById(R.id.lblPosition);
        lblPosition.setText(String.format(Locale.US, "%.6f, %.6f", selectedClusterMarker.getPosition().latitude, selectedClusterMarker.getPosition().longitude));

        show(_content.getHeight(), false, false);
        googleMap.setPadding(0, 0, 0, _content.getHeight() + padding);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(selectedClusterMarker.getPosition()));
        selectedClusterMarker.select();
    }

    @Override
    public void hide() {
        if (_selectedClusterMarker != null) {
            _selectedClusterMarker.deselect();
            _selectedClusterMarker = null;
        }
        if (_googleMap != null)
            _googleMap.setPadding(0, 0, 0, 0);
        super.hide();
    }

    @Override
    public boolean onBackKeyPressed() {
        if (isHidden())
            return false;
        hide();
        return true;
    }
}
