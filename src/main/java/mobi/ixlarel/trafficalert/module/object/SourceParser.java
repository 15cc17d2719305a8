/*
 * Turns a JSON alert file into Checkpoint objects, each carrying its Alertpoint list, using a
 * streaming JsonReader. getCheckpoints wraps the stream as UTF-8 and hands it to readCheckpoints,
 * which walks the top-level object and reads each element of the "checkpoint" array with
 * readCheckpoint. That method uses readPosition for coordinates and readAlert for every entry of
 * its "alertpoint" array. Unknown keys are skipped at every level, and missing fields fall back to
 * the defaults set at the top of each reader.
 */
package mobi.ixlarel.trafficalert.module.object;

import android.util.JsonReader;
import android.util.JsonToken;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.location.object.GeoSpot;

public class SourceParser {
    public static List<Checkpoint> getCheckpoints(InputStream is) throws IOException {
        // The empty list is replaced by the readCheckpoints result when parsing succeeds; on an
        // exception nothing is returned.
        List<Checkpoint> checkpoints = new ArrayList<>();

        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        try {
            checkpoints = readCheckpoints(reader);
        } finally {
            // Closing the reader also closes the caller's stream.
            reader.close();
        }
        return checkpoints;
    }

    private static List readCheckpoints(JsonReader reader) throws IOException {
        List checkpoints = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Only this key is read, so a file without it yields an empty list; if the key occurs
            // twice, entries from both arrays are appended.
            if (name.equals("checkpoint")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    checkpoints.add(readCheckpoint(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return checkpoints;
    }

    private static Checkpoint readCheckpoint(JsonReader reader) throws IOException {
        Checkpoint checkpoint = null;

        Double[] position = null;
        float bearing = 0;
        // These defaults apply when a key is absent; an unrecognised "type" string also leaves
        // SPEED.
        Checkpoint.TYPES type = Checkpoint.TYPES.SPEED;
        int speedLimit = 0;
        int radius = GeoSpot.DEFAULT_RADIUS_METERS;
        String name = "";
        float streetViewBearing = 0;
        float streetViewZoom = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();

            if (key.equals("position")) {
                position = readPosition(reader);
            } else if (key.equals("radius")) {
                radius = reader.nextInt();
            } else if (key.equals("bearing")) {
                bearing = (float) reader.nextDouble();
            } else if (key.equals("streetview_bearing")) {
                streetViewBearing = (float) reader.nextDouble();
            } else if (key.equals("streetview_zoom")) {
                streetViewZoom = (float) reader.nextDouble();
            } else if (key.equals("name")) {
                name = reader.nextString();
            } else if (key.equals("type")) {
                String locType = reader.nextString();
                if (locType.equals("speed")) {
                    type = Checkpoint.TYPES.SPEED;
                } else if (locType.equals("light")) {
                    type = Checkpoint.TYPES.TRAFFIC_LIGHT;
                } else if (locType.equals("mobile")) {
                    type = Checkpoint.TYPES.MOBILE;
                } else if (locType.equals("normal")) {
                    type = Checkpoint.TYPES.NORMAL;
                }
            } else if (key.equals("limit") && reader.peek() != JsonToken.NULL) {
                speedLimit = reader.nextInt();
            } else if (key.equals("alertpoint")) {
                checkpoint = new Checkpoint(new LatLng(position[0], position[1]), bearing, type, speedLimit, radius, name, streetViewBearing, streetViewZoom);

                reader.beginArray();
                while (reader.hasNext()) {
                    // Each alertpoint gets a back-reference to its parent checkpoint.
                    checkpoint.getAlertpoints().add(readAlert(reader, checkpoint));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return checkpoint;
    }

    private static Double[] readPosition(JsonReader reader) throws IOException {
        // Expects exactly two numbers, latitude then longitude, in the order LatLng takes them.
        Double[] position = new Double[2];
        int i = 0;
        reader.beginArray();
        while (reader.hasNext()) {
            position[i] = reader.nextDouble();
            ++i;
        }
        reader.endArray();
        return position;
    }

    private static Alertpoint readAlert(JsonReader reader, Checkpoint checkpoint) throws IOException {
        Double[] position = null;
        float bearing = 0;
        long distance = 0;
        String polyline = "";
        int radius = GeoSpot.DEFAULT_RADIUS_METERS;

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("position")) {
                position = readPosition(reader);
            } else if (key.equals("radius")) {
                radius = reader.nextInt();
            } else if (key.equals("bearing")) {
                bearing = (float) reader.nextDouble();
            } else if (key.equals("distance")) {
                distance = reader.nextLong();
            } else if (key.equals("polyline")) {
                polyline = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // A missing "position" leaves the array null, so every alertpoint needs one.
        return new Alertpoint(new LatLng(position[0], position[1]), bearing, checkpoint, distance, polyline, radius);
    }
}
