/*
 * A rectangle-size AdUnit: passing false makes AdUnit use medium-rectangle sizes, rectangle ad ids
 * and the taller native layout.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Queue;

/**
 * A medium rectangle (300x250) ad.
 */
public class AdRectangle extends AdUnit {
    public AdRectangle(Context context, ViewGroup container, Queue<String> mediationQueue, int reloadSeconds, AdUnitListener listener) {
        super(context, container, mediationQueue, reloadSeconds, listener, false);
    }
}
