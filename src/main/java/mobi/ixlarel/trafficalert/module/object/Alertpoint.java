/*
 * Models an alert point tied to a Checkpoint along an encoded route polyline of a known length.
 * The constructor stores the checkpoint, distance and polyline, then derives three things from
 * them. It builds distance alerts and, for speed checkpoints only, overspeed alerts, each placed
 * at a location MapUtils resolves from the polyline. It also builds a densified list of decoded
 * path points. isDeviatedPath later tests a position against those path points.
 */
package mobi.ixlarel.trafficalert.module.object;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.location.object.GeoSpot;
import mobi.ixlarel.library.map.utils.MapUtils;

public class Alertpoint extends GeoSpot {
    /**
     * Radius in meters for the deviation test, and also the segment length above which
     * buildPathPoints inserts extra points.
     */
    private final int DEVIATED_METERS = 300;
    private long _distanceInMeter;
    private Checkpoint _checkpoint;
    private String _polylineString;
    private List<Alertpoint.DistanceAlert> _distanceAlerts;
    private List<Alertpoint.OverSpeedAlert> _overSpeedAlerts;
    private List<LatLng> _pathPoints;

    public String getPolylineString() {
        return _polylineString;
    }

    public long getDistanceInMeter() {
        return _distanceInMeter;
    }

    public Checkpoint getCheckpoint() {
        return _checkpoint;
    }

    public List<Alertpoint.DistanceAlert> getDistanceAlerts() {
        return _distanceAlerts;
    }

    public List<Alertpoint.OverSpeedAlert> getOverSpeedAlerts() {
        return _overSpeedAlerts;
    }

    public Alertpoint(LatLng position, float bearing, Checkpoint checkpoint, long distanceInMeter, String polylineString) {
        // Uses the radius constant inherited from GeoSpot.
        this(position, bearing, checkpoint, distanceInMeter, polylineString, DEFAULT_RADIUS_METERS);
    }

    public Alertpoint(LatLng position, float bearing, Checkpoint checkpoint, long distanceInMeter, String polylineString, int radiusMeters) {
        super(position, bearing, radiusMeters);
        _checkpoint = checkpoint;
        _distanceInMeter = distanceInMeter;
        _polylineString = polylineString;
        // The three builders read the fields set above, so those assignments must come first. A
        // null checkpoint fails in buildOverspeedAlerts when it reads the type.
        buildDistanceAlerts();
        buildOverspeedAlerts();
        buildPathPoints();
    }

    /**
     * Adds up to three alerts, in order 500, 1000 and 2000 meters. Each is added only when the
     * route is longer than its own threshold and MapUtils returns a location. A 1200 m route gets
     * only the 500 m alert; a 3000 m route gets all three.
     */
    private void buildDistanceAlerts() {
        _distanceAlerts = new ArrayList<Alertpoint.DistanceAlert>();
        if (_distanceInMeter > 1000) {
            Location location = MapUtils.getPositionToDestinationByDistance(_polylineString, 500);
            if (location != null) {
                _distanceAlerts.add(new Alertpoint.DistanceAlert(new LatLng(location.getLatitude(), location.getLongitude()), location.getBearing(), 500));
            }
        }
        if (_distanceInMeter > 1500) {
            Location location = MapUtils.getPositionToDestinationByDistance(_polylineString, 1000);
            if (location != null) {
                _distanceAlerts.add(new Alertpoint.DistanceAlert(new LatLng(location.getLatitude(), location.getLongitude()), location.getBearing(), 1000));
            }
        }
        if (_distanceInMeter > 2500) {
            Location location = MapUtils.getPositionToDestinationByDistance(_polylineString, 2000);
            if (location != null) {
                _distanceAlerts.add(new Alertpoint.DistanceAlert(new LatLng(location.getLatitude(), location.getLongitude()), location.getBearing(), 2000));
            }
        }
    }

    /**
     * For SPEED checkpoints only, adds up to three alerts at 250, 750 and 1500 meters, needing
     * routes over 500, 1000 and 2000 meters. Each copies the checkpoint's speed limit at build
     * time, so a later setSpeedLimit does not reach them. Other types get an empty list.
     */
    private void buildOverspeedAlerts() {
        _overSpeedAlerts = new ArrayList<Alertpoint.OverSpeedAlert>();
        if (_checkpoint.getType() == Checkpoint.TYPES.SPEED) {
            if (_distanceInMeter > 500) {
                Location location = MapUtils.getPositionToDestinationByDistance(_polylineString, 250);
                if (location != null) {
                    _overSpeedAlerts.add(new Alertpoint.OverSpeedAlert(new LatLng(location.getLatitude(), location.getLongitude()), location.getBearing(), _checkpoint.getSpeedLimit()));
                }
            }
            if (_distanceInMeter > 1000) {
                Location location = MapUtils.getPositionToDestinationByDistance(_polylineString, 750);
                if (location != null) {
                    _overSpeedAlerts.add(new Alertpoint.OverSpeedAlert(new LatLng(location.getLatitude(), location.getLongitude()), location.getBearing(), _checkpoint.getSpeedLimit()));
                }
            }
            if (_distanceInMeter > 2000) {
                Location location = MapUtils.getPositionToDestinationByDistance(_polylineString, 1500);
                if (location != null) {
                    _overSpeedAlerts.add(new Alertpoint.OverSpeedAlert(new LatLng(location.getLatitude(), location.getLongitude()), location.getBearing(), _checkpoint.getSpeedLimit()));
                }
            }
        }
    }

    // Decodes the path and inserts extra points along segments longer than DEVIATED_METERS.
    private void buildPathPoints() {
        _pathPoints = PolyUtil.decode(_polylineString);
        // The size is read again on each pass, so inserted points are visited too and a long
        // segment is split repeatedly. A 500 m segment gains points at 150 and 300 m, leaving gaps
        // of 150, 150 and 200 m.
        for (int i = 0; i < _pathPoints.size();i++) {
            if (i < _pathPoints.size() - 1) {
                LatLng point1 = _pathPoints.get(i);
                LatLng point2 = _pathPoints.get(i + 1);
                // For a pair of points more than 300 m apart, one extra point is inserted 150 m
                // from the first along the heading to the second, and then paired with the
                // second. This gives isDeviatedPath something to match inside long straight
                // segments, at most 300 m apart.
                double distance = SphericalUtil.computeDistanceBetween(point1, point2);
                if (distance > DEVIATED_METERS) {
                    double heading = SphericalUtil.computeHeading(point1, point2);
                    _pathPoints.add(i + 1, SphericalUtil.computeOffset(point1, 150, heading));
                }
            }
        }
    }

    /**
     * Returns true unless some path point lies closer than DEVIATED_METERS to the position, and
     * the loop checks every point without stopping early. An empty path gives true. A position 200
     * m from any one point gives false; one 350 m from all points gives true.
     */
    public boolean isDeviatedPath(LatLng position) {
        boolean deviated = true;
        for (LatLng pathPoint : _pathPoints) {
            if (SphericalUtil.computeDistanceBetween(position, pathPoint) < DEVIATED_METERS) {
                deviated = false;
            }
        }
        return deviated;
    }

    /**
     * Being a non-static inner class, each instance holds a reference to the Alertpoint that built
     * it.
     */
    public class OverSpeedAlert extends GeoSpot {
        public int getSpeedLimit() {
            return _speedLimit;
        }

        private int _speedLimit;

        public OverSpeedAlert(LatLng position, float bearing, int speedLimit) {
            super(position, bearing);
            _speedLimit = speedLimit;
        }
    }

    public class DistanceAlert extends GeoSpot {
        public double getMeters() {
            return _meters;
        }

        /**
         * Distance in meters this alert marks along the route: 500, 1000 or 2000 as built by
         * buildDistanceAlerts.
         */
        private double _meters;

        public DistanceAlert(LatLng position, float bearing, double meters) {
            super(position, bearing);
            _meters = meters;
        }
    }
}
