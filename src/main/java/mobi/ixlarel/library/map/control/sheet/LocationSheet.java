/*
 * Sheet for a selected map marker, with a toolbar of icon buttons above a ViewFlipper. A tap tints
 * every button inactive, tints the tapped one active, and flips to the child whose index equals
 * the button's index in the toolbar. show writes the marker's coordinates, shows the sheet through
 * MarkerSheet, then hides the main button.
 */
package mobi.ixlarel.library.map.control.sheet;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;

import java.util.Locale;

import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;

/**
 * Sheet about a selected marker of a map page. Each toolbar button shows the switcher panel at
 * the same index: the position, then the details a subclass fills in.
 */
public class LocationSheet extends MarkerSheet {
    protected ViewGroup _toolbar;
    protected ViewFlipper _switcher;

    public LocationSheet(BaseMap map, LayoutInflater inflater, View sheetContainer) {
        super(map, inflater, sheetContainer, R.layout.sheet_location);

        _switcher = _sheet.findViewById(R.id.switcher);
        _toolbar = _sheet.findViewById(R.id.locationToolbar);
        // Every toolbar child must be an ImageView with a switcher child at the same index,
        // because the click handler casts it and uses indexOfChild to pick the panel.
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
     * Shows the sheet, without its main button, for the marker (see MarkerSheet.show).
     */
    public void show(GoogleMap googleMap, ClusterMarker selectedClusterMarker, int padding) {
        TextView lblPosition = _sheet.findViewById(R.id.lblPosition);
        // Locale.US keeps a dot as the decimal separator whatever the device locale is. Six
        // decimals give text such as 48.858370, 2.294481.
        lblPosition.setText(String.format(Locale.US, "%.6f, %.6f", selectedClusterMarker.getPosition().latitude, selectedClusterMarker.getPosition().longitude));

        // The content's current height is used as the peek height, so the map is padded by that
        // height plus padding. The false argument shows the sheet without displaying it
        // completely.
        show(googleMap, _content.getHeight(), false, selectedClusterMarker, padding);
        // This runs after the superclass show, which shows the main button, so the button ends up
        // gone.
        _btnMain.setVisibility(View.GONE);
    }
}
