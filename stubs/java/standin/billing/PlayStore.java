/*
 * Stand-in for the Play Store's record of what the user owns, read by the BillingClient
 * stand-in. It starts empty; only a test's own call to own() sets a purchase. Kept in the app's
 * private preferences, so each test starts with nothing owned.
 */
package standin.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PlayStore {

    public static void own(Context context, String skuType, String sku) {
        Set<String> skus = new HashSet<>(owned(context, skuType));
        skus.add(sku);
        prefs(context).edit().putStringSet(skuType, skus).commit();
    }

    public static Set<String> owned(Context context, String skuType) {
        return prefs(context).getStringSet(skuType, new HashSet<String>());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("standin-play-store", Context.MODE_PRIVATE);
    }
}
