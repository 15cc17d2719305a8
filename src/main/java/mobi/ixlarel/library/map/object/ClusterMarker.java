/*
 * A cluster item holding a position, a plain and a selected icon, anchors, rotation and
 * visibility. Each setter stores its value and, if the item's marker exists, applies it to the
 * marker at once. ClusterMarkerManager's renderer reads the package-private fields when it builds
 * the marker and then sets _marker. select and deselect switch which icon is shown; the selected
 * icon is the plain icon drawn over a focus drawable.
 */
package mobi.ixlarel.library.map.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.map.R;

/**
 * An item of a ClusterMarkerManager with a plain and a selected icon. Its marker exists only once
 * the manager has rendered the item on its own (not inside a cluster); settings made before that
 * are applied when it is rendered.
 */
public class ClusterMarker implements ClusterItem {
    /**
     * Width and height used for the icon in the resource constructor.
     */
    public static final int ICON_SIZE = 120;
    public static final int ICON_PADDING = 10;

    protected Context _context;
    protected LatLng _position;
    protected float _rotation;
    /**
     * This field and the ones below are package-private so the renderer in ClusterMarkerManager
     * can read them when it builds the marker.
     */
    Bitmap _icon;
    Bitmap _selectedIcon;
    /**
     * The default anchor is the bottom centre of the icon, so the icon's bottom edge sits on the
     * position.
     */
    float _anchorU = 0.5f, _anchorV = 1;
    boolean _visible = true;
    boolean _selected;
    /**
     * Null until the manager renders this item on its own.
     */
    Marker _marker;

    public ClusterMarker(Context context, LatLng position, int iconResId) {
        _context = context;
        _position = position;
        setIcon(iconResId, ICON_SIZE, ICON_SIZE);
    }

    /**
     * The icons are used as given, and no selected icon is derived here.
     */
    public ClusterMarker(Context context, LatLng position, Bitmap icon, Bitmap selectedIcon) {
        _context = context;
        _position = position;
        _icon = icon;
        _selectedIcon = selectedIcon;
    }

    /**
     * The icon drawn over the focus drawable, at the icon's size.
     */
    public static Bitmap createSelectedMarkerBitmap(Context context, Bitmap icon, int focusResId) {
        // The bitmap is the icon's size and the focus drawable is stretched to fill it, then the
        // icon is drawn on top at the origin. A 120×120 icon gives a 120×120 bitmap with the focus
        // behind it.
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable focus = ContextCompat.getDrawable(context, focusResId);
        focus.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        focus.draw(canvas);
        canvas.drawBitmap(icon, 0, 0, null);
        return bitmap;
    }

    @Override
    public LatLng getPosition() {
        return _position;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public Marker getMarker() {
        return _marker;
    }

    public void select() {
        // The flag is kept even when there is no marker, so the renderer draws the right icon
        // later.
        _selected = true;
        showIcon();
    }

    public void deselect() {
        _selected = false;
        showIcon();
    }

    public void setVisible(boolean visible) {
        // The value is stored so that a marker rendered later starts with it.
        _visible = visible;
        if (_marker != null)
            _marker.setVisible(visible);
    }

    /**
     * Both icons are redrawn from the drawable at the given size.
     */
    public void setIcon(int resId, int width, int height) {
        // Both icons are rebuilt, and if the item is selected the new selected icon shows at once.
        _icon = Utils.createBitmap(_context, resId, width, height, ICON_PADDING);
        _selectedIcon = createSelectedMarkerBitmap(_context, _icon, R.drawable.ic_marker_focus);
        showIcon();
    }

    public void setAnchors(float u, float v) {
        _anchorU = u;
        _anchorV = v;
        if (_marker != null)
            _marker.setAnchor(u, v);
    }

    Bitmap getShownIcon() {
        return _selected ? _selectedIcon : _icon;
    }

    private void showIcon() {
        if (_marker != null)
            _marker.setIcon(BitmapDescriptorFactory.fromBitmap(getShownIcon()));
    }
}
