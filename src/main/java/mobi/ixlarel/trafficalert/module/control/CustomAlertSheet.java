/*
 * Drives a bottom sheet for a custom alert marker, built from a layout with a top toolbar and a
 * ViewFlipper of pages. Each toolbar button's tag holds its index, and a click tints that button
 * active and flips to the page with the same index. A radio group picks the checkpoint type, and
 * only SPEED shows the speed limit field.
 */
package mobi.ixlarel.trafficalert.module.control;

import android.support.annotation.IdRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;

import mobi.ixlarel.library.map.control.sheet.MarkerSheet;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;

public class CustomAlertSheet extends MarkerSheet {
    private ViewGroup _toolbar;
    protected ViewFlipper _switcher;

    private ImageView _btnRemove;

    public CustomAlertSheet(Fragment fragment, LayoutInflater inflater, View sheetContainer) {
        super(fragment, inflater, sheetContainer, R.layout.sheet_custom_alert);
        _toolbar = _sheet.findViewById(R.id.topToolbar);
        // Each tag is the child's position, so the toolbar button order must match the flipper's
        // child order.
        for (int i = 0; i < _toolbar.getChildCount(); i++) {
            View button = _toolbar.getChildAt(i);
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onToolbarItemClick(view);
                }
            });
        }

        _switcher = _sheet.findViewById(R.id.switcher);

        RadioGroup radioGroup = _sheet.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                RadioButton rdo = _sheet.findViewById(checkedId);
                // Every radio button tag must equal a Checkpoint.TYPES constant name, or valueOf
                // throws IllegalArgumentException.
                Checkpoint.TYPES type = Checkpoint.TYPES.valueOf(rdo.getTag().toString());
                View txt = _sheet.findViewById(R.id.speedLimit);
                // INVISIBLE rather than GONE keeps the field's space in the layout when switching
                // between types.
                txt.setVisibility(type == Checkpoint.TYPES.SPEED ? View.VISIBLE : View.INVISIBLE);
            }
        });

        _btnRemove = _sheet.findViewById(R.id.btnRemove);
        _btnRemove.setColorFilter(ContextCompat.getColor(_context, R.color.sheetButtonActiveTint));
        _btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void onLayoutReady(int containerHeight, int contentHeight) {
        // The sheet takes its content's height.
        _sheet.getLayoutParams().height = contentHeight;
    }

    public void show(GoogleMap googleMap, ClusterMarker selectedClusterMarker, int padding) {
        // Passes the toolbar's current height to the base show, which is 0 if the toolbar has not
        // been laid out yet.
        super.show(googleMap, _sheet.findViewById(R.id.topToolbar).getHeight(), false, selectedClusterMarker, padding);
        _btnMain.setImageResource(R.drawable.ic_custom_alert);
    }

    protected void onToolbarItemClick(View view) {
        // Tints every toolbar button inactive and then the clicked one active, so exactly one
        // stays highlighted; the clicked view must be an ImageButton.
        int activeColor = ContextCompat.getColor(_context, R.color.sheetButtonActiveTint);
        int inactiveColor = ContextCompat.getColor(_context, R.color.sheetButtonInactiveTint);
        for (int i = 0; i < _toolbar.getChildCount(); i++) {
            ((ImageView) _toolbar.getChildAt(i)).setColorFilter(inactiveColor);
        }
        ((ImageButton) view).setColorFilter(activeColor);

        // The tag holds the page index, for example 0 for the first button, and the flipper is
        // changed only when it shows a different page.
        int index = Integer.valueOf(view.getTag().toString());
        if (_switcher.getDisplayedChild() != index)
            _switcher.setDisplayedChild(index);

        _sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);  // Expand the sheet on every toolbar click
    }
}
