package mobi.ixlarel.library.location.object;

import com.google.android.gms.maps.model.LatLng;

/**
 * A circle on the road for one direction of travel. The id is made of the spot's kind, position,
 * bearing and radius, so a spot rebuilt from stored values gets the same id.
 */
public class GeoSpot {
    public static final int DEFAULT_RADIUS_METERS = 50;
    private LatLng _position;
    private float _bearing;
    private int _radius;
    private String _id;

    public GeoSpot(LatLng position, float bearing) {
        this(position, bearing, DEFAULT_RADIUS_METERS);
    }

    public GeoSpot(LatLng position, float bearing, int radiusMeters) {
        _position = position;
        _bearing = bearing;
        _radius = radiusMeters;
        _id = getClass().getSimpleName() + ":" + position.latitude + "," + position.longitude + "," + bearing + "," + radiusMeters;
    }

    public LatLng getPosition() {
        return _position;
    }

    /**
     * The direction of travel in degrees the spot is for.
     */
    public float getBearing() {
        return _bearing;
    }

    public int getRadius() {
        return _radius;
    }

    public String getId() {
        return _id;
    }
}
