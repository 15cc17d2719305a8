/*
 * Stand-in for Google Play services' Places API (com.google.android.gms.location.places.Places),
 * which does not run here. GeoDataApi answers from the places file that the nearby-search stand-in
 * (standin.web.WebServices) serves: places.json in the folder named by the "standin.data" property.
 * A photo is a plain grey bitmap of the size its entry gives.
 */
package com.google.android.gms.location.places;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    public static final Api<?> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");
    public static final Api<?> PLACE_DETECTION_API = new Api<>("Places.PLACE_DETECTION_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> places = new ArrayList<>();
            for (String placeId : placeIds) {
                final JSONObject entry = find(placeId);
                if (entry != null) {
                    places.add(new Place() {
                        @Override
                        public String getId() {
                            return entry.optString("place_id");
                        }

                        @Override
                        public CharSequence getName() {
                            return entry.optString("name");
                        }

                        @Override
                        public Place freeze() {
                            return this;
                        }
                    });
                }
            }
            return new PendingResult<>(new PlaceBuffer(Status.RESULT_SUCCESS, places));
        }

        @Override
        public PendingResult<PlacePhotoMetadataResult> getPlacePhotos(GoogleApiClient client, String placeId) {
            List<PlacePhotoMetadata> photos = new ArrayList<>();
            JSONObject entry = find(placeId);
            JSONArray list = entry == null ? null : entry.optJSONArray("photos");
            for (int i = 0; list != null && i < list.length(); i++) {
                final JSONObject photo = list.optJSONObject(i);
                photos.add(new PlacePhotoMetadata() {
                    @Override
                    public PendingResult<PlacePhotoResult> getPhoto(GoogleApiClient client) {
                        Bitmap bitmap = Bitmap.createBitmap(photo.optInt("width"), photo.optInt("height"), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.GRAY);
                        return new PendingResult<>(new PlacePhotoResult(Status.RESULT_SUCCESS, bitmap));
                    }
                });
            }
            return new PendingResult<>(new PlacePhotoMetadataResult(Status.RESULT_SUCCESS, new PlacePhotoMetadataBuffer(photos)));
        }
    };

    private static JSONObject find(String placeId) {
        try {
            // Each lookup reads places.json again. A missing or unreadable file, or an entry
            // without place_id, throws IllegalStateException here, while Play services reports
            // lookup failures through the result's Status.
            JSONArray places = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data"), "places.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < places.length(); i++) {
                if (places.getJSONObject(i).getString("place_id").equals(placeId)) {
                    return places.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
