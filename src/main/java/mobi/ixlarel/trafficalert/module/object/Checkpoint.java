/*
 * Holds a fixed map point with a bearing, a type, a speed limit, a name and street-view settings.
 * It also holds a mutable list of the Alertpoints that lead to it. Its type picks the string and
 * drawable resources used to show it.
 */
package mobi.ixlarel.trafficalert.module.object;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.location.object.GeoSpot;
import mobi.ixlarel.trafficalert.module.R;

public class Checkpoint extends GeoSpot {
    private float _streetViewBearing;
    private float _streetViewZoom;
    private String _name;
    private int _speedLimit;
    /**
     * Returned as the live list by getAlertpoints, so callers such as
     * CustomAlertDatabase.getCheckpoints fill it directly.
     */
    private List<Alertpoint> _alertPoints = new ArrayList<Alertpoint>();
    private TYPES _type;

    public String getName() {
        return _name;
    }

    public int getSpeedLimit() {
        return _speedLimit;
    }

    public float getStreetViewBearing() {
        return _streetViewBearing;
    }

    public float getStreetViewZoom() {
        return _streetViewZoom;
    }

    public TYPES getType() {
        return _type;
    }

    public List<Alertpoint> getAlertpoints() {
        return _alertPoints;
    }

    public void setType(TYPES type) {
        _type = type;
    }

    public void setSpeedLimit(int speedLimit) {
        _speedLimit = speedLimit;
    }

    public Checkpoint(LatLng position, float bearing, TYPES type, int speedLimit) {
        // Leaves the name empty and both street-view values at zero, and uses the inherited
        // default radius.
        this(position, bearing, type, speedLimit, DEFAULT_RADIUS_METERS, "", 0, 0);
    }

    public Checkpoint(LatLng position, float bearing, TYPES type, int speedLimit, int radiusMeters, String name, float streetViewBearing, float streetViewZoom) {
        super(position, bearing, radiusMeters);
        _name = name;
        _type = type;
        _speedLimit = speedLimit;
        _streetViewBearing = streetViewBearing;
        _streetViewZoom = streetViewZoom;
    }

    public int getTypeStringResId() {
        int typeStringResId;
        // NORMAL, and any type without its own case, falls to the default branch and uses the
        // normal string.
        switch (_type) {
            case SPEED:
                typeStringResId = R.string.speed;
                break;
            case TRAFFIC_LIGHT:
                typeStringResId = R.string.trafficlight;
                break;
            case MOBILE:
                typeStringResId = R.string.mobile;
                break;
            default:
                typeStringResId = R.string.normal;
                break;
        }
        return typeStringResId;
    }

    public int getMarkerIconResId(Context context) {
        // MOBILE has no marker of its own and reuses the NORMAL drawable, while TRAFFIC_LIGHT
        // resolves to ic_checkpoint_traffic_light_marker. getIdentifier returns 0 when no drawable
        // by that name exists.
        Checkpoint.TYPES markerType = _type == Checkpoint.TYPES.MOBILE ? Checkpoint.TYPES.NORMAL : _type;
        String resName = "ic_checkpoint_" + markerType.name().toLowerCase() + "_marker";
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public enum TYPES { SPEED, TRAFFIC_LIGHT, MOBILE, NORMAL }
}
