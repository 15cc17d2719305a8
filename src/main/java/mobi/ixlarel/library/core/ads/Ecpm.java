/*
 * Loads an ad mediation order once from Firebase Realtime Database and hands it to a caller's
 * listener as two queues of network names, one for banners and one for rectangles, plus a reload
 * interval in seconds. The database path is built from the debug flag set up by BaseApp and from
 * an app-specific string resource. The result arrives later on the database callback, not as a
 * return value, and no callback happens at all on some early exits or on failure.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.LinkedList;
import java.util.Queue;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.utils.Utils;

public class Ecpm {
    public interface EcpmListener {
        void onEcpmDataReady(Queue<String> ecpmQueueBanner, Queue<String> ecpmQueueRec, int reloadSeconds);
    }

    public static void getResult(final Context context, final EcpmListener listener) {
        // When the ads-free item is purchased the method returns without calling the listener, so
        // callers must not wait on the callback.
        if (Billing.isPurchased(context, context.getString(R.string.inapp_ads_free_id))) return;

        final String NODE_NAME = context.getString(R.string.firebase_db_ref_ecpm_mediation_node);
        // A blank node name throws in release builds, but in debug builds it is only logged and
        // the method returns without a callback.
        if (NODE_NAME.trim().isEmpty()) {
            if (!BaseApp.IsDebug) throw new RuntimeException("App specific node cannot be empty");
            else {
                Utils.log(context, "App specific node cannot be empty");
                return;
            }
        }

        // With IsDebug true and a node name of "foo" this gives "ecpm_mediation_debug/foo", and in
        // release builds "ecpm_mediation/foo", which keeps debug data apart.
        String node = String.format("ecpm_mediation%s/%s", BaseApp.IsDebug ? "_debug" : "", NODE_NAME);

        // A single-value listener fires once with the current data and then detaches, so later
        // edits in the database are not seen.
        FirebaseDatabase.getInstance().getReference(node).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Queue<String> ecpmQueueBanner = new LinkedList<>();
                Queue<String> ecpmQueueRec = new LinkedList<>();
                // Kept when no reload_seconds child exists.
                int reloadSeconds = 30;
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    String key = d.getKey();
                    if (key.equals("ecpm_banner")) {
                        String mediations = d.getValue(String.class);
                        // A blank value falls back to the built-in order; a value such as
                        // "admob;house" yields a queue that is polled as admob first, then house.
                        if (mediations.trim().isEmpty())
                            mediations = "fb_native;fb_banner;admob;mopub;house";
                        for (String mediation : mediations.split(";")) ecpmQueueBanner.add(mediation);
                    } else if (key.equals("ecpm_rectangle")) {
                        String mediations = d.getValue(String.class);
                        if (mediations.trim().isEmpty())
                            mediations = "fb_native;fb_rec;admob;mopub_native;mopub_rec;house";
                        for (String mediation : mediations.split(";")) ecpmQueueRec.add(mediation);
                    } else if (key.equals("reload_seconds")) {
                        // The value may be stored as text or as a number, so text is parsed and a
                        // number is read directly.
                        reloadSeconds = d.getValue() instanceof String ?
                            Integer.valueOf(d.getValue(String.class)) : d.getValue(Integer.class);
                    }
                }
                // A queue stays empty when its child is absent from the node.
                listener.onEcpmDataReady(ecpmQueueBanner, ecpmQueueRec, reloadSeconds);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the error is only logged and the listener is never called.
                AdUnit.adLog("Ecpm", "FirebaseDatabase Error: " + databaseError.getMessage() + " ; " + databaseError.getDetails());
            }
        });
    }
}
