/*
 * A banner-size AdUnit: passing true makes AdUnit use banner sizes, banner ad ids and the shorter
 * native layout.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Queue;

/**
 * A banner (320x50) ad.
 */
public class AdBanner extends AdUnit {
    public AdBanner(Context context, ViewGroup container, Queue<String> mediationQueue, int reloadSeconds, AdUnitListener listener) {
        super(context, container, mediationQueue, reloadSeconds, listener, true);
    }
}
