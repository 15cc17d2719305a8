/*
 * Wraps the Google Maps web services for directions, roads and geocoding behind one request
 * context built from a server key string resource, and draws fetched driving routes on a map.
 * getRoute stores the routes and selects the first. show then draws one clickable polyline and one
 * distance and duration label per route, index-aligned with the stored routes, and installs this
 * object as the map's polyline click listener. A click recolours the polylines and rebuilds the
 * labels so the clicked route becomes the selected one. Every request calls await, so it completes
 * before its method returns, and request failures are printed and swallowed rather than thrown.
 */
package mobi.ixlarel.library.map.utils;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.RoadsApi;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.errors.ApiException;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.AddressComponentType;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.GeocodingResult;
import com.google.maps.model.SnappedPoint;
import com.google.maps.model.TravelMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.library.map.R;

public class Direction implements GoogleMap.OnPolylineClickListener {

    public static final int POLYLINE_ALTERNATIVE_COLOR = Color.GRAY;
    public static final int POLYLINE_SELECTED_COLOR = Color.BLUE;
    Context _context;
    GoogleMap _map;

    public Direction(Context context) {
        _context = context;

        // The key is trimmed first, so a resource holding only spaces also fails here, before any
        // request context exists.
        String server_key = _context.getString(R.string.google_maps_api_server_key).trim();
        if (server_key.isEmpty()) {
            throw new RuntimeException("Google Maps Services Server Key cannot be empty");
        }


        _geoApiContext = new GeoApiContext().setApiKey(server_key);

    }

    public GeoApiContext getGeoApiContext() {
        return _geoApiContext;
    }

    GeoApiContext _geoApiContext;
    /**
     * Starts empty. A failed request, or one that finds no route, leaves none and no selection.
     */
    DirectionsRoute[] _routes = new DirectionsRoute[0];
    /**
     * After show, element i is the polyline of _routes[i]; onPolylineClick depends on that order.
     */
    List<Polyline> _polylines = new ArrayList<>();
    /**
     * Label markers, also index-aligned with _routes after show; onPolylineClick replaces them in
     * place.
     */
    List<Marker> _routeInfoMarkers = new ArrayList<>();
    /**
     * Set to the first route by getRoute and to the clicked polyline's tag by onPolylineClick.
     */
    DirectionsRoute _selectedRoute;

    public List<LatLng> getSnapToRoad(String encodedPath) {
        return getSnapToRoad(PolyUtil.decode(encodedPath));
    }

    public List<LatLng> getSnapToRoad(List<LatLng> latLngs) {

        //sample the given path, then send the points in chunks of 100
        int sampling_size = 40;

        // Sampling walks the path every 40 metres.
        List<LatLng> new_latLngs = MapUtils.getPositionsByEqualDistance(latLngs, sampling_size);

        // Example: 250 sampled points become chunks of 100, 100 and 50, with one snap request
        // each.
        int max_element_in_list = 100;

        List<List<LatLng>> latLng_chunk = new ArrayList<>();

        for (int i = 0; i < new_latLngs.size(); i += max_element_in_list) {
            List<LatLng> inner_chunk = new ArrayList<>(new_latLngs.subList(i, Math.min(new_latLngs.size(), i + max_element_in_list)));
            latLng_chunk.add(inner_chunk);
        }

        List<LatLng> roadLatLngs = new ArrayList<>();

        try {

            for (List<LatLng> chunk : latLng_chunk) {
                // Snapped points are appended in chunk order without interpolation; if a request
                // fails, the remaining chunks are skipped and the points from earlier chunks are
                // still returned.
                SnappedPoint snappedPoints[] = RoadsApi.snapToRoads(_geoApiContext, false, convertLatLng(chunk).toArray(new com.google.maps.model.LatLng[chunk.size()])).await();
                for (SnappedPoint snappedPoint : snappedPoints) {
                    roadLatLngs.add(convertLatLng(snappedPoint.location));
                }
            }


        } catch (ApiException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return roadLatLngs;
    }

    public DirectionsRoute[] getRoute(LatLng origin, LatLng destination, boolean alternatives) {
        // Route text such as the human-readable distance and duration is requested in English.
        return getRoute(origin, destination, alternatives, Locale.ENGLISH);

    }

    public DirectionsRoute[] getRoute(LatLng origin, LatLng destination, boolean alternatives, Locale locale) {
        _routes = new DirectionsRoute[0];
        _selectedRoute = null;
        try {
            // Coordinates are sent as "lat,lng" text with six decimals each, e.g.
            // "52.520008,13.404954", whatever the device's locale.
            _routes = DirectionsApi.getDirections(_geoApiContext,
                    String.format(Locale.US, "%f,%f", origin.latitude, origin.longitude),
                    String.format(Locale.US, "%f,%f", destination.latitude, destination.longitude)
            )
                    .mode(TravelMode.DRIVING)
                    .alternatives(alternatives)
                    .language(locale.getLanguage())
                    .await().routes;

            // Only the first route is preselected; show draws it in the selected colour, and
            // onPolylineClick can change the choice.
            if (_routes.length > 0)
                _selectedRoute = _routes[0];

        } catch (ApiException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return _routes;
    }

    /**
     * Removes the previous polylines and labels, redraws every current route and fits the camera
     * to their combined bounds. This object replaces any polyline click listener already set on
     * the map.
     */
    public List<Polyline> show(GoogleMap googleMap) {

        // The map is kept so onPolylineClick can add replacement labels to it.
        _map = googleMap;
        _map.setOnPolylineClickListener(this);

        for (Polyline pl : _polylines) {
            pl.remove();
        }

        _polylines.clear();
        for (Marker marker : _routeInfoMarkers) {
            marker.remove();
        }
        _routeInfoMarkers.clear();

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < _routes.length; i++) {
            final PolylineOptions options = new PolylineOptions();

            DirectionsRoute route = _routes[i];

            // The route's overview polyline is drawn, not its per-step polylines.
            for (com.google.maps.model.LatLng latLng : route.overviewPolyline.decodePath()) {
                options.add(convertLatLng(latLng));
            }

            options.clickable(true);
            options.color(i == 0 ? POLYLINE_SELECTED_COLOR : POLYLINE_ALTERNATIVE_COLOR);

            Polyline polyline = _map.addPolyline(options);
            // The route itself is the tag, which onPolylineClick reads back as the new selection.
            polyline.setTag(_routes[i]);

            _polylines.add(polyline);

            //add markers
            long distance = (route.legs[0].distance.inMeters / 4) * 3;
            // Labels are placed by distance back from the end of the overview polyline, using only
            // the first leg's length: half for route 0, a quarter for route 1 and three quarters
            // for any later route, so overlapping routes get labels at different spots. Example:
            // an 8000 m leg gives 4000, 2000 and 6000 m.
            if (i == 0) {
                distance = route.legs[0].distance.inMeters / 2;
            } else if (i == 1) {
                distance = route.legs[0].distance.inMeters / 4;
            }

            Location location = MapUtils.getPositionToDestinationByDistance(route.overviewPolyline.getEncodedPath(), distance);

            String content = String.format("%s\n%s", route.legs[0].distance.humanReadable, route.legs[0].duration.humanReadable);
            // The selected route's label is orange and the others use the default style, matching
            // the polyline colours.
            int selected = i == 0 ? IconGenerator.STYLE_ORANGE : IconGenerator.STYLE_DEFAULT;

            Marker marker = MapUtils.addCustomMarker(_context, googleMap, new LatLng(location.getLatitude(), location.getLongitude()), content, 0, 0, selected);
            marker.setTag(content);
            _routeInfoMarkers.add(marker);

            // Both corners of every route's bounds go into one builder, so the camera fits all
            // routes together.
            builder.include(convertLatLng(route.bounds.northeast));
            builder.include(convertLatLng(route.bounds.southwest));
        }

        // Draws the selected route above the alternatives. Without routes the camera stays.
        if (_routes.length > 0) {
            _polylines.get(0).setZIndex(100);
            // Padding is 0, so the combined bounds reach the edges of the map view.
            _map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
        }

        return _polylines;
    }

    public DirectionsRoute getSelectedRoute() {
        return _selectedRoute;
    }

    /**
     * Sums every leg in metres, unlike show and the labels, which use only the first leg.
     */
    public static long getDistance(DirectionsRoute route) {
        long distance = 0;
        for (DirectionsLeg leg : route.legs) {
            distance += leg.distance.inMeters;
        }
        return distance;
    }

    @Override
    public void onPolylineClick(Polyline polyline) {

        // Every polyline drops to z 0 and grey before the clicked one is raised to 100 and
        // coloured.
        for (Polyline p : _polylines) {
            p.setZIndex(0);
            p.setColor(POLYLINE_ALTERNATIVE_COLOR);
        }

        polyline.setZIndex(100);
        polyline.setColor(POLYLINE_SELECTED_COLOR);

        _selectedRoute = (DirectionsRoute) polyline.getTag();

        // Each label is replaced at the same index and position with a restyled one, then the old
        // marker is removed; this expects _routeInfoMarkers to still hold one marker per route, as
        // show built it.
        for (int i = 0; i < _routes.length; i++) {

            String content = String.format("%s\n%s", _routes[i].legs[0].distance.humanReadable, _routes[i].legs[0].duration.humanReadable);
            // Compared with the clicked polyline's tag, so the orange label follows the clicked
            // route.
            int selected = _routes[i].equals(_selectedRoute) ? IconGenerator.STYLE_ORANGE : IconGenerator.STYLE_DEFAULT;

            Marker previous = _routeInfoMarkers.remove(i);
            _routeInfoMarkers.add(i, MapUtils.addCustomMarker(_context, _map, previous.getPosition(), content, 0, 0, selected));
            previous.remove();
        }

    }

    /**
     * Converts a web service coordinate to the Android map type; the list overload converts the
     * other way.
     */
    public static LatLng convertLatLng(com.google.maps.model.LatLng latlng) {
        return new LatLng(latlng.lat, latlng.lng);
    }

    public static List<com.google.maps.model.LatLng> convertLatLng(List<LatLng> latLngList) {
        List<com.google.maps.model.LatLng> latlngs = new ArrayList<>();
        for (LatLng latLng : latLngList) {
            latlngs.add(new com.google.maps.model.LatLng(latLng.latitude, latLng.longitude));
        }
        return latlngs;
    }

    /**
     * Samples each step's polyline separately and concatenates the results; each step's samples
     * include that step's own first and last point, so both endpoints appear where one step meets
     * the next.
     */
    public static List<LatLng> getPositionsByEqualDistance(DirectionsRoute route, int distance) {
        List<LatLng> latLngs = new ArrayList<>();

        for (DirectionsLeg leg : route.legs) {
            for (int i = 0; i < leg.steps.length; i++) {
                List<LatLng> legLatLngs = MapUtils.getPositionsByEqualDistance(leg.steps[i].polyline.getEncodedPath(), distance);
                latLngs.addAll(legLatLngs);
            }
        }

        return latLngs;
    }


    /**
     * bearing is in degrees from 0 up to 360.
     */
    public class RoadPosition {
        public LatLng position;
        public float bearing;
    }

    public interface OnRoadPositionListener {
        void onReady(RoadPosition roadPosition);
    }

    public void getRoadPosition(LatLng latLng, OnRoadPositionListener listener) {
        RoadPosition roadPosition = new RoadPosition();

        // A driving route is requested toward a point 1000 m due north; its first vertex is used
        // as the road position and the heading of its first segment as the bearing.
        LatLng pos2 = SphericalUtil.computeOffset(latLng, 1000, 0);

        try {
            DirectionsResult directionsResult = DirectionsApi.getDirections(_geoApiContext,
                    String.format(Locale.US, "%f,%f", latLng.latitude, latLng.longitude),
                    String.format(Locale.US, "%f,%f", pos2.latitude, pos2.longitude)
            )
                    .mode(TravelMode.DRIVING)
                    .alternatives(false)
                    .await();

            if (directionsResult.routes.length > 0 && directionsResult.routes[0] != null) {
                List<com.google.maps.model.LatLng> mapLatlng = directionsResult.routes[0].overviewPolyline.decodePath();
                if (mapLatlng.size() > 1) {
                    roadPosition.position = convertLatLng(mapLatlng.get(0));
                    float angle = (float) SphericalUtil.computeHeading(convertLatLng(mapLatlng.get(0)), convertLatLng(mapLatlng.get(1)));
                    // computeHeading gives -180 to 180; negative headings are shifted into 0 to
                    // 360, e.g. -90 becomes 270.
                    roadPosition.bearing = angle < 0 ? 360 + angle : angle;

                    // The listener is called only on success; with no route, a single-vertex path
                    // or a failed request it is never called.
                    if(listener!=null){
                        listener.onReady(roadPosition);
                    }

                }
            }

        } catch (ApiException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the request fails or no component has the country type.
     */
    public AddressComponent getCountry(double lat, double lon) {

        AddressComponent component = null;

        try {

            GeocodingResult[] results = GeocodingApi.reverseGeocode(_geoApiContext, new com.google.maps.model.LatLng(lat, lon)).await();

            for (GeocodingResult result : results) {


                for (AddressComponent addressComponent : result.addressComponents) {
                    for (AddressComponentType addressComponentType : addressComponent.types) {
                        if (addressComponentType.toString().equals("country")) {
                            component = addressComponent;
                            // The break leaves only the type loop, so scanning goes on and the
                            // last country component found across all results is the one returned.
                            break;
                        }
                    }
                }

            }

        } catch (ApiException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return component;

    }

}
