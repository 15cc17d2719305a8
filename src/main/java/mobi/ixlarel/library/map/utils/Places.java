/*
 * Looks up nearby places through the Places web service and the Play services Places client,
 * handing each result to a listener the caller supplies. A nearby search builds a query URL from a
 * location, a radius and either a type or a keyword. A background task then fetches every result
 * page, parses each result into a Spot and delivers the whole list on the main thread. Place
 * details and the first photo of a place go through a GoogleApiClient that the constructor builds
 * and ties to the activity, and destroy releases that client.
 */
package mobi.ixlarel.library.map.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataBuffer;
import com.google.android.gms.location.places.PlacePhotoMetadataResult;
import com.google.android.gms.location.places.PlacePhotoResult;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Places {

    /**
     * Appended to every request URL, and masked out of the debug log before the URL is written.
     */
    final String API_KEY = "YOUR_API_KEY";
    /**
     * The placeholders are filled in this order: location as "lat,lng", radius, type id, key. For
     * 40.0,-3.5, radius 500 and PARKING the query reads
     * location=40.0,-3.5&radius=500&types=parking.
     */
    final String URL_STRING = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=%s&radius=%s&types=%s&key=%s";
    /**
     * Follow-up pages carry only the page token and the key; the location, radius and type are not
     * sent again.
     */
    final String TOKEN_URL_STRING = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?pagetoken=%s&key=%s";

    private FragmentActivity _activity;
    private GoogleApiClient _googleApiClient;

    /**
     * Each constant pairs the value sent as the types parameter with a display label; HOSPITAL
     * sends two values joined by a pipe.
     */
    public enum Types {
        GAS_STATION("gas_station", "Petrol Station"),
        PARKING("parking", "Parking"),
        RESTAURANT("restaurant", "Restaurant"),
        CAFE("cafe", "Cafe"),
        STORE("store", "Store"),
        ATM("atm", "ATM"),
        HOTEL("lodging", "Hotel"),
        HOSPITAL("hospital|doctor", "Hospital"),
        CAR_REPAIR("car_repair", "Car Repair"),
        CAR_WASH("car_wash", "Car Wash");

        private String _id;
        private String _text;

        public String id() {
            return _id;
        }

        public String text() {
            return _text;
        }

        Types(String id, String text) {
            _id = id;
            _text = text;
        }

        /**
         * Builds the drawable name from the lowercased constant name, so CAR_WASH resolves
         * ic_places_type_car_wash; Locale.ROOT keeps the lowercasing the same on every device
         * locale, and getIdentifier returns 0 when no such drawable exists.
         */
        public int getDrawableResId(Context context) {
            return context.getResources().getIdentifier("ic_places_type_" + name().toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
        }
    }

    /**
     * opened is false both when a place reports closed and when no opening hours were given;
     * active tells the two cases apart. As a non-static inner class, each Spot keeps a reference
     * to its Places.
     */
    public class Spot {
        String _placeId;
        String _name;
        LatLng _position;
        boolean _opened;
        boolean _active;
        boolean _hasPhoto;
        double _rating;

        public String getPlaceId() {
            return _placeId;
        }
        public String getName() {
            return _name;
        }
        public LatLng getPosition() {
            return _position;
        }

        public boolean hasPhoto() {
            return _hasPhoto;
        }

        public boolean isActive() {
            return _active;
        }

        public boolean isOpened() {
            return _opened;
        }

        public double getRating() {
            return _rating;
        }

        public Spot(String placeId, String name, LatLng position, boolean active, boolean opened, boolean hasPhoto, double rating) {
            _placeId = placeId;
            _name = name;
            _position = position;
            _active = active;
            _opened = opened;
            _hasPhoto = hasPhoto;
            _rating = rating;
        }


    }

    /**
     * enableAutoManage connects and disconnects the client along with the activity's lifecycle,
     * and it allows only one auto-managed client per activity until destroy stops it. The failure
     * listener takes no action.
     */
    public Places(FragmentActivity activity) {
        _activity = activity;
        _googleApiClient = new GoogleApiClient.Builder(activity).addApi(com.google.android.gms.location.places.Places.GEO_DATA_API).addApi(com.google.android.gms.location.places.Places.PLACE_DETECTION_API).enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

            }
        }).build();

    }

    public interface OnSpotsListener {
        void onSpotsReady(List<Spot> spots);
    }

    /**
     * Latitude and longitude are joined by plain string concatenation, and the type id goes into
     * the URL without encoding.
     */
    public void getSpots(LatLng location, int radius, Types type, OnSpotsListener listener) {
        String url = String.format(URL_STRING, (location.latitude + "," + location.longitude), radius, type.id(), API_KEY);
        // Each call starts a new AsyncTask. The listener gets the spots, or null if a request
        // could not be built or read.
        new QueryPlaces(listener).execute(url);
    }

    public void getSpots(LatLng location, int radius, String name, OnSpotsListener listener) {
        // The name is URL encoded into the query string.
        String url = String.format("https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=%s&radius=%s&keyword=%s&key=%s", (location.latitude + "," + location.longitude), radius, Uri.encode(name), API_KEY);
        new QueryPlaces(listener).execute(url);
    }

    /**
     * Fetches the given URL, follows next_page_token links, and collects the Spots from every page
     * into one list.
     */
    private class QueryPlaces extends AsyncTask<String, Void, List<Spot>> {

        OnSpotsListener listener;

        public QueryPlaces(OnSpotsListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<Spot> doInBackground(String... params) {

            List<Spot> spots = new ArrayList<>();

            // Only the first parameter is used; on later pages the query is replaced by a token
            // URL.
            String query = params[0];


            String nextPageToken = null;

            // The loop repeats while nextPageToken holds a value. An OK page without a token, or
            // any status other than OK and INVALID_REQUEST, sets it to null.
            do {
                try {

                    Log.d("jason", query.replace(API_KEY, "***"));

                    URL url = new URL(query);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));

                    StringBuilder builder = new StringBuilder();
                    int ch;
                    // Reads one character at a time until end of stream; the reader uses the
                    // platform default charset.
                    while ((ch = bufferedReader.read()) != -1) {
                        builder.append((char) ch);
                    }
                    bufferedReader.close();

                    try {
                        JSONObject rootObject = new JSONObject(builder.toString());
                        // Any status other than OK or INVALID_REQUEST ends the search with the
                        // spots gathered so far.
                        if (rootObject.getString("status").equals("OK")) {

                            // The token and the next query are stored before this page's results
                            // are parsed, so a JSONException among the results still leaves the
                            // loop aimed at the next page.
                            if (rootObject.has("next_page_token")) {
                                nextPageToken = rootObject.getString("next_page_token");
                                query = String.format(TOKEN_URL_STRING, nextPageToken, API_KEY);
                            } else {
                                nextPageToken = null;
                            }

                            JSONArray rootArray = rootObject.getJSONArray("results");

                            for (int i = 0; i < rootArray.length(); i++) {
                                JSONObject placeObject = rootArray.getJSONObject(i);

                                JSONObject locationObject = placeObject.getJSONObject("geometry").getJSONObject("location");
                                LatLng position = new LatLng(locationObject.getDouble("lat"), locationObject.getDouble("lng"));

                                String name = placeObject.getString("name");
                                String id = placeObject.getString("place_id");
                                // Stays 0 when the result carries no rating.
                                double rating = 0;
                                if(placeObject.has("rating")){
                                    rating = placeObject.getDouble("rating");
                                }
                                boolean opened = false;
                                boolean active = false;
                                if (placeObject.has("opening_hours")) {
                                    JSONObject openingHoursObject = placeObject.getJSONObject("opening_hours");
                                    // Opening hours without open_now read as not open.
                                    opened = openingHoursObject.optBoolean("open_now");
                                    active = true;
                                }

                                // hasPhoto only records that a photos array is present; the image
                                // itself is fetched later by getPhoto using the place id.
                                spots.add(new Spot(id, name, position, active, opened, placeObject.has("photos"), rating));
                            }

                        } else if (rootObject.getString("status").equals("INVALID_REQUEST")) {
                            // wait before retrying the same page request
                            try {
                                // A new page token may not be accepted at once, so the loop sleeps
                                // and then sends the unchanged query again. On the first page
                                // nextPageToken is still null, so the loop ends here instead.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            nextPageToken = null;
                        }

                    } catch (JSONException e) {
                        // The loop then continues or stops according to whichever token was last
                        // stored.
                        e.printStackTrace();
                    }


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A bad URL or an I/O failure throws away the spots from earlier pages and
                    // delivers null to the listener.
                    return null;

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;

                }

            } while (nextPageToken != null);


            return spots;
        }

        @Override
        protected void onPostExecute(List<Spot> spots) {
            // Runs on the main thread once doInBackground returns, possibly with null.
            listener.onSpotsReady(spots);
        }
    }

    public interface OnPlaceListener {
        void onPlaceReady(Place place);
    }

    /**
     * The listener is called only when the lookup succeeds with at least one match; otherwise it
     * is never called.
     */
    public void getPlace(String id, final OnPlaceListener listener) {
        com.google.android.gms.location.places.Places.GeoDataApi.getPlaceById(_googleApiClient, id).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(@NonNull PlaceBuffer places) {
                if(places.getStatus().isSuccess() && places.getCount() > 0) {
                    // freeze copies the place out of the buffer so it stays usable after the
                    // release below.
                    listener.onPlaceReady(places.get(0).freeze());
                }
                places.release();
            }
        });
    }

    public interface OnPhotoListener {
        void onPhotoReady(Bitmap bitmap);
    }

    /**
     * Makes two chained requests: the photo metadata for the place, then the photo for the first
     * metadata entry. The listener is called only when the metadata request succeeds and lists at
     * least one photo.
     */
    public void getPhoto(String id, final OnPhotoListener listener) {
        com.google.android.gms.location.places.Places.GeoDataApi.getPlacePhotos(_googleApiClient, id).setResultCallback(new ResultCallback<PlacePhotoMetadataResult>() {
            @Override
            public void onResult(@NonNull PlacePhotoMetadataResult photos) {
                if(photos != null && photos.getStatus().isSuccess()) {
                    PlacePhotoMetadataBuffer photoMetadataBuffer = photos.getPhotoMetadata();
                    if (photoMetadataBuffer.getCount() > 0) {
                        photoMetadataBuffer.get(0).getPhoto(_googleApiClient).setResultCallback(new ResultCallback<PlacePhotoResult>() {
                            @Override
                            public void onResult(@NonNull PlacePhotoResult photoResult) {
                                listener.onPhotoReady(photoResult.getBitmap());
                            }
                        });
                    }
                    // The buffer is released once the photo request for its first entry has been
                    // issued, whether or not it held any entries.
                    photoMetadataBuffer.release();
                }
            }
        });
    }

    /**
     * stopAutoManage detaches the client from the activity first; this also lets a new Places be
     * built for the same activity later.
     */
    public void destroy() {
        _googleApiClient.stopAutoManage(_activity);
        _googleApiClient.disconnect();
    }
}
