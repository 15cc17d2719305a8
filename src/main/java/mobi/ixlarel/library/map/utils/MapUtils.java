/*
 * Map helpers built on the Android maps utility library: resampling a path at fixed spacing,
 * finding a point a given distance before a path's end, drawing polylines and text-bubble markers,
 * snapping positions to roads, and launching turn-by-turn navigation. getSingleRoadPosition calls
 * the nearest-roads web endpoint on an AsyncTask and reports through its listener on the main
 * thread. addRoadMarker spins a marker until Direction.getRoadPosition moves it onto a road or a
 * 30 second timer gives up. Direction uses the two geometry helpers to place route labels and to
 * sample paths before snapping.
 */
package mobi.ixlarel.library.map.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.library.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {

    public interface RoadPositionListener {
        void onReady(LatLng latLng);

        void onFailed();
    }

    public static void getSingleRoadPosition(final LatLng position, final RoadPositionListener listener) {

        AsyncTask<Void, Void, LatLng> asyncTask = new AsyncTask<Void, Void, LatLng>() {
            @Override
            protected LatLng doInBackground(Void... params) {

                LatLng latLng = null;

                try {

                    String urlStr = String.format(Locale.US, "https://roads.googleapis.com/v1/nearestRoads?points=%f,%f&key=%s",
                            position.latitude,
                            position.longitude,
                            "YOUR_GOOGLE_MAPS_API_KEY"
                    );

                    URL url = new URL(urlStr);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

                    StringBuilder builder = new StringBuilder();

                    int read;
                    // The whole response is read one character at a time before it is parsed as
                    // JSON.
                    while ((read = reader.read()) != -1) {
                        builder.append((char) read);
                    }
                    reader.close();

                    Utils.log(this, builder.toString());

                    JSONObject json = new JSONObject(builder.toString());

                    JSONArray snappedPoints = json.getJSONArray("snappedPoints");
                    // When several snapped points come back, each overwrites the previous one, so
                    // only the last is reported.
                    for(int i=0; i< snappedPoints.length(); i++){
                        JSONObject snappedPoint = snappedPoints.getJSONObject(i);
                        JSONObject loc = snappedPoint.getJSONObject("location");
                        double lat = loc.getDouble("latitude");
                        double lng = loc.getDouble("longitude");

                        latLng = new LatLng(lat, lng);
                    }

                    return latLng;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // After an I/O or JSON error, whatever was parsed so far is returned; if nothing
                // was, onPostExecute reports onFailed.
                return latLng;
            }

            @Override
            protected void onPostExecute(LatLng latLng) {
                // Runs on the main thread; a null listener drops the result.
                if(listener!=null){
                    if(latLng!=null){
                        listener.onReady(latLng);
                    }else{
                        listener.onFailed();
                    }
                }
            }
        };

        asyncTask.execute();

    }


    public interface OnAddRoadMarker {
        void onSuccess(Marker marker);

        void onFailure();
    }

    public static void addRoadMarker(Context context, Marker marker, OnAddRoadMarker listener) {
        marker.setAnchor(0.5f, 0.5f);

        // A one-element array, so the timer and the road callback, both anonymous classes, can
        // share and change the flag.
        final boolean[] timeout = {false};

        // Ticks every 5 ms for 30 s, turning the marker 5 more degrees on each tick as a spinner.
        final CountDownTimer rotationTimer = new CountDownTimer(30000, 5) {

            @Override
            public void onTick(long l) {
                marker.setRotation((marker.getRotation() + 5));
            }

            @Override
            public void onFinish() {
                // Once this is set, a late road result is ignored, because the marker is already
                // removed and onFailure already reported.
                timeout[0] = true;
                marker.remove();

                if (listener != null) {
                    listener.onFailure();
                }

            }
        };

        rotationTimer.start();
        Direction direction = new Direction(context);
        // If the road lookup fails, this callback never runs and the timer's finish is the only
        // outcome.
        direction.getRoadPosition(marker.getPosition(), new Direction.OnRoadPositionListener() {
            @Override
            public void onReady(Direction.RoadPosition roadPosition) {
                // Cancelling the timer stops the spin and keeps onFinish from removing the marker.
                if (!timeout[0]) {
                    rotationTimer.cancel();
                    marker.setPosition(roadPosition.position);
                    marker.setRotation(roadPosition.bearing);
                    marker.setInfoWindowAnchor(0.5f, 0.5f);
                    marker.setFlat(true);

                    if (listener != null) {
                        listener.onSuccess(marker);
                    }
                }

            }
        });
    }


    public static Location getPositionToDestinationByDistance(String encodedPath, double distance) {

        List<LatLng> latLngList = PolyUtil.decode(encodedPath);

        // Walks the path backwards from its last point, adding segment lengths until they pass the
        // requested distance, then places the point on that segment by measuring forward from its
        // start. Example: with A-B 500 m and B-C 300 m, a distance of 400 m is passed on A-B at a
        // total of 800 m, so the point lies 400 m from A, which is 100 m before B and 400 m along
        // the path from C.
        int from = latLngList.size() - 1;

        double totalLength = 0;

        for (int i = from; i > 0; i--) {
            LatLng tp = latLngList.get(i);
            LatLng top = latLngList.get(i - 1);
            totalLength += SphericalUtil.computeDistanceBetween(tp, top);
            if (totalLength > distance) {
                double angle = SphericalUtil.computeHeading(top, tp);

                LatLng point = SphericalUtil.computeOffset(top, totalLength - distance, angle);

                Location location = new Location("");
                location.setLatitude(point.latitude);
                location.setLongitude(point.longitude);
                // The bearing is the segment's heading in the direction of travel, in degrees from
                // -180 to 180.
                location.setBearing((float) angle);

                return location;
            }
        }

        // Null when the distance is at least the path's total length, or when the path has fewer
        // than two points.
        return null;
    }

    public static Polyline drawPolyline(GoogleMap googleMap, String encodedPath) {
        // The default colour is blue, the same as Direction's selected-route colour.
        return drawPolyline(googleMap, encodedPath, Color.BLUE);
    }

    public static Polyline drawPolyline(GoogleMap googleMap, String encodedPath, int color) {
        PolylineOptions options = new PolylineOptions();
        options.color(color);
        return googleMap.addPolyline(options.addAll(PolyUtil.decode(encodedPath)));
    }


    public static List<LatLng> getPositionsByEqualDistance(String encodedPath, int sampling) {
        return getPositionsByEqualDistance(PolyUtil.decode(encodedPath), sampling);
    }


    /**
     * The result starts with the first point and always ends with the last, even if a sample lands
     * close to it; an empty list gives an empty result and a single point comes back twice.
     */
    public static List<LatLng> getPositionsByEqualDistance(List<LatLng> latLngList, int sampling) {

        List<LatLng> newLatLngList = new ArrayList<>();

        if (latLngList.size() > 0) {
            newLatLngList.add(latLngList.get(0));
        }

        double totalDistance = 0;

        for (int i = 0; i < latLngList.size(); i++) {
            LatLng tp = null;

            if (i < latLngList.size() - 1) {
                // A zero total means measuring restarts from the last point emitted rather than
                // from the path vertex.
                if (totalDistance == 0) {
                    tp = newLatLngList.get(newLatLngList.size() - 1);
                } else {
                    tp = latLngList.get(i);
                }

                LatLng top = latLngList.get(i + 1);
                totalDistance += SphericalUtil.computeDistanceBetween(tp, top);
                // The comparison is strict: a distance of exactly the spacing emits nothing here
                // and is carried on.
                if (totalDistance > sampling) {
                    double angle = SphericalUtil.computeHeading(tp, top);
                    if (newLatLngList.contains(tp)) {
                        double sector = totalDistance / sampling;
                        // Emits every whole spacing that fits before the vertex. Example: 130 m
                        // with a 40 m spacing gives a ratio of 3.25, so points at 40, 80 and 120 m
                        // are added and 10 m is carried to the next segment.
                        for (int j = 0; j < sector - 1; j++) {
                            tp = SphericalUtil.computeOffset(tp, sampling, angle);
                            newLatLngList.add(tp);
                        }
                        // What is left up to the vertex is carried, so measuring goes on from
                        // the vertex and follows the path round its corner.
                        totalDistance = SphericalUtil.computeDistanceBetween(tp, top);
                    } else {
                        // Here the distance spans several vertices, so the point goes into the
                        // current segment short of its end by the overshoot. Example: 25 m carried
                        // plus a 30 m segment gives 55, an overshoot of 15, so the point lands 15
                        // m into the segment. The rest of the segment is then walked again from
                        // that point.
                        double segmentDistance = SphericalUtil.computeDistanceBetween(tp, top);
                        newLatLngList.add(SphericalUtil.computeOffset(tp, segmentDistance - (totalDistance - sampling), angle));
                        totalDistance = 0;
                        // Revisits the same segment with the total at zero, so walking continues
                        // from the point just added.
                        i--;
                    }
                }
            }

        }

        if (latLngList.size() > 0) {
            newLatLngList.add(latLngList.get(latLngList.size() - 1));
        }

        return newLatLngList;
    }

    public static Marker addCustomMarker(Context context, GoogleMap map, LatLng position, CharSequence content) {
        return addCustomMarker(context, map, position, content, 0, 0, IconGenerator.STYLE_DEFAULT);
    }

    public static Marker addCustomMarker(Context context, GoogleMap map, LatLng position, CharSequence content, int rotation, int contentRotation, int style) {
        // The two rotation arguments turn the whole bubble and its content separately; the style
        // picks the bubble colour.
        IconGenerator iconGenerator = new IconGenerator(context);
        iconGenerator.setRotation(rotation);
        iconGenerator.setContentRotation(contentRotation);
        iconGenerator.setStyle(style);

        Bitmap bmp = iconGenerator.makeIcon(content);

        // The anchor comes from the generator, so the bubble's pointer rather than its centre sits
        // on the position.
        return map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bmp)).position(position).anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV()));
    }

    public static void openGoogleNativgator(Context context, LatLng latLng){
        // The coordinates are joined by plain double-to-text conversion, which always uses a dot
        // as the decimal separator.
        Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s", latLng.latitude + "," + latLng.longitude));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricted to the Google Maps app; if it is missing, startActivity throws
        // ActivityNotFoundException.
        mapIntent.setPackage("com.google.android.apps.maps");
        context.startActivity(mapIntent);
    }
}
