/*
 * Stores checkpoints and their alertpoints in two SQLite tables linked by the checkpoint's ID, and
 * tells registered listeners when records are added or removed. Each write opens the writable
 * database, changes rows and closes it before notifying. Reads rebuild full Checkpoint objects
 * with their Alertpoint lists. As a result, every lookup or delete by ID reloads both tables and
 * recomputes each alertpoint's derived alerts and path. updateCheckpoint changes stored fields
 * without notifying anyone.
 */
package mobi.ixlarel.trafficalert.module.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.location.object.GeoSpot;

public class CustomAlertDatabase extends SQLiteOpenHelper {
    public CustomAlertDatabase(Context context) {
        // Opens the database named TrafficAlert at schema version 2, and keeps the context for the
        // package check in onUpgrade.
        super(context, "TrafficAlert", null, 2);
        _context = context;
    }

    private Context _context;
    private List<CustomAlertListener> _customAlertListeners = new ArrayList<CustomAlertListener>();

    public void addCustomAlertListener(CustomAlertListener customAlertListener) {
        // Duplicates, judged by equals, are ignored, so a listener is notified once per event.
        if (!_customAlertListeners.contains(customAlertListener)) {
            _customAlertListeners.add(customAlertListener);
        }
    }

    public void removeCustomAlertListener(CustomAlertListener customAlertListener) {
        if (_customAlertListeners.contains(customAlertListener)) {
            _customAlertListeners.remove(customAlertListener);
        }
    }

    /**
     * Table and column names shared by the schema, inserts and queries. Neither table declares a
     * key, so ID is matched only through WHERE clauses.
     */
    final String TABLE_CHECKPOINT = "CHECKPOINT";
    final String TABLE_ALERTPOINT = "ALERTPOINT";
    final String COL_ID = "ID";
    final String COL_CHECKPOINT_ID = "CHECKPOINT_ID";
    final String COL_LAT = "LAT";
    final String COL_LNG = "LNG";
    final String COL_TYPE = "TYPE";
    final String COL_LIMIT = "SPEED_LIMIT";
    final String COL_BEARING = "BEARING";
    final String COL_POLYLINE_STRING = "POLYLINE_STRING";
    final String COL_DISTANCE = "DISTANCE";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only position, bearing, type name and speed limit are stored for a checkpoint. Name,
        // street-view values and radius are not, so they come back as the short constructor's
        // defaults.
        String createCheckpointQuery = "CREATE TABLE " + TABLE_CHECKPOINT + "(" + COL_ID + " TEXT," + COL_LAT + " REAL," + COL_LNG + " REAL," + COL_BEARING + " REAL," + COL_TYPE + " TEXT," + COL_LIMIT + " INT)";
        db.execSQL(createCheckpointQuery);

        // CHECKPOINT_ID holds the owning checkpoint's ID. An alertpoint's derived alerts and path
        // points are not stored; they are rebuilt from POLYLINE_STRING and DISTANCE on load.
        String createAlertpointQuery = "CREATE TABLE " + TABLE_ALERTPOINT + "(" + COL_ID + " TEXT," + COL_CHECKPOINT_ID + " TEXT," + COL_LAT + " REAL," + COL_LNG + " REAL," + COL_BEARING + " REAL," + COL_POLYLINE_STRING + " TEXT," + COL_DISTANCE + " INT)";
        db.execSQL(createAlertpointQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped and recreated, losing all rows, only when the package name has this
        // prefix and the new version is 2. Any other upgrade leaves the schema and data as they
        // are.
        if (_context.getPackageName().startsWith("mobi.ixlarel.aesalertpro") && newVersion == 2) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECKPOINT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTPOINT);
            onCreate(db);
        }
    }

    public void addCheckpoint(Checkpoint checkpoint) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID, checkpoint.getId());
        contentValues.put(COL_LAT, checkpoint.getPosition().latitude);
        contentValues.put(COL_LNG, checkpoint.getPosition().longitude);
        contentValues.put(COL_BEARING, checkpoint.getBearing());
        // The type is stored by enum name, which getCheckpoints turns back into the enum with
        // valueOf.
        contentValues.put(COL_TYPE, checkpoint.getType().name());
        contentValues.put(COL_LIMIT, checkpoint.getSpeedLimit());
        database.insert(TABLE_CHECKPOINT, null, contentValues);
        database.close();
        for (CustomAlertListener customAlertListener : _customAlertListeners) {
            customAlertListener.onAddCustomAlert(checkpoint);
        }
    }

    public List<Checkpoint> getCheckpoints() {
        List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
        SQLiteDatabase database = this.getReadableDatabase();
        String checkpointQuery = "SELECT * FROM " + TABLE_CHECKPOINT;
        Cursor checkpointCursor = database.rawQuery(checkpointQuery, null);
        // For each checkpoint row, a second query fetches its alertpoints by the stored ID. Each
        // Alertpoint is built with the new Checkpoint as owner and added to that checkpoint's
        // list.
        while (checkpointCursor.moveToNext()) {
            String checkpointId = checkpointCursor.getString(checkpointCursor.getColumnIndex(COL_ID));
            double lat = checkpointCursor.getDouble(checkpointCursor.getColumnIndex(COL_LAT));
            double lng = checkpointCursor.getDouble(checkpointCursor.getColumnIndex(COL_LNG));
            float bearing = checkpointCursor.getFloat(checkpointCursor.getColumnIndex(COL_BEARING));
            Checkpoint.TYPES type = Checkpoint.TYPES.valueOf(checkpointCursor.getString(checkpointCursor.getColumnIndex(COL_TYPE)));
            int limit = checkpointCursor.getInt(checkpointCursor.getColumnIndex(COL_LIMIT));
            Checkpoint checkpoint = new Checkpoint(new LatLng(lat, lng), bearing, type, limit);
            List<Alertpoint> alertpoints = new ArrayList<Alertpoint>();
            String alertpointQuery = "SELECT * FROM " + TABLE_ALERTPOINT + " WHERE " + COL_CHECKPOINT_ID + "=?";
            Cursor alertpointCursor = database.rawQuery(alertpointQuery, new String[] { checkpointId });
            while (alertpointCursor.moveToNext()) {
                lat = alertpointCursor.getDouble(alertpointCursor.getColumnIndex(COL_LAT));
                lng = alertpointCursor.getDouble(alertpointCursor.getColumnIndex(COL_LNG));
                bearing = alertpointCursor.getFloat(alertpointCursor.getColumnIndex(COL_BEARING));
                int meter = alertpointCursor.getInt(alertpointCursor.getColumnIndex(COL_DISTANCE));
                String polylineString = alertpointCursor.getString(alertpointCursor.getColumnIndex(COL_POLYLINE_STRING));
                // Constructing the Alertpoint decodes its polyline and rebuilds its alerts, so
                // load work grows with stored path length.
                Alertpoint alert = new Alertpoint(new LatLng(lat, lng), bearing, checkpoint, meter, polylineString);
                checkpoint.getAlertpoints().add(alert);
            }
            // Each inner cursor is closed before the next checkpoint row, so only one is open at a
            // time.
            alertpointCursor.close();
            checkpoints.add(checkpoint);
        }
        checkpointCursor.close();
        database.close();
        return checkpoints;
    }

    public Checkpoint getCheckpoint(String id) {
        // Loads every checkpoint with its alertpoints and compares each one's getId against id.
        // Returns null when none matches.
        List<Checkpoint> checkpoints = getCheckpoints();
        for (Checkpoint checkpoint : checkpoints) {
            if (checkpoint.getId().equals(id)) {
                return checkpoint;
            }
        }
        return null;
    }

    public void updateCheckpoint(Checkpoint checkpoint) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_LAT, checkpoint.getPosition().latitude);
        contentValues.put(COL_LNG, checkpoint.getPosition().longitude);
        contentValues.put(COL_BEARING, checkpoint.getBearing());
        contentValues.put(COL_TYPE, checkpoint.getType().name());
        contentValues.put(COL_LIMIT, checkpoint.getSpeedLimit());
        // Rows are matched on the checkpoint's ID, which is not itself rewritten, and no listener
        // is notified.
        database.update(TABLE_CHECKPOINT, contentValues, COL_ID + "=?", new String[] { checkpoint.getId() });
        database.close();
    }

    public void deleteCheckpoint(String id) {
        // id must match a loaded checkpoint, because its alertpoints are read next. Each
        // alertpoint is deleted and announced first, then the checkpoint is announced, and only
        // then is its row removed.
        Checkpoint checkpoint = getCheckpoint(id);
        for (Alertpoint alertpoint : checkpoint.getAlertpoints()) {
            deleteAlertPoint(alertpoint.getId());
        }
        for (CustomAlertListener customAlertListener : _customAlertListeners) {
            customAlertListener.onRemoveCustomAlert(checkpoint);
        }
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_CHECKPOINT, COL_ID + "=?", new String[] { id });
        database.close();
    }

    public void addAlertPoint(Alertpoint alertpoint) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID, alertpoint.getId());
        // Links the row to its checkpoint by ID, which getCheckpoints uses to reattach it.
        contentValues.put(COL_CHECKPOINT_ID, alertpoint.getCheckpoint().getId());
        contentValues.put(COL_LAT, alertpoint.getPosition().latitude);
        contentValues.put(COL_LNG, alertpoint.getPosition().longitude);
        contentValues.put(COL_BEARING, alertpoint.getBearing());
        contentValues.put(COL_DISTANCE, alertpoint.getDistanceInMeter());
        contentValues.put(COL_POLYLINE_STRING, alertpoint.getPolylineString());
        database.insert(TABLE_ALERTPOINT, null, contentValues);
        database.close();
        for (CustomAlertListener customAlertListener : _customAlertListeners) {
            customAlertListener.onAddCustomAlert(alertpoint);
        }
    }

    public void deleteAlertPoint(String id) {
        // Listeners get the freshly loaded Alertpoint objects whose ID matches, not the caller's
        // instances. The row delete below runs even when nothing matched.
        List<Checkpoint> checkpoints = getCheckpoints();
        for (Checkpoint checkpoint : checkpoints) {
            for (Alertpoint alertpoint : checkpoint.getAlertpoints()) {
                if (alertpoint.getId().equals(id)) {
                    for (CustomAlertListener customAlertListener : _customAlertListeners) {
                        customAlertListener.onRemoveCustomAlert(alertpoint);
                    }
                }
            }
        }
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_ALERTPOINT, COL_ID + "=?", new String[] { id });
        database.close();
    }

    /**
     * Both callbacks receive either a Checkpoint or an Alertpoint, passed as a GeoSpot.
     */
    public interface CustomAlertListener {
        void onAddCustomAlert(GeoSpot geoSpot);
        void onRemoveCustomAlert(GeoSpot geoSpot);
    }
}
