/*
 * Receives the fence broadcasts set up by Aware.start() and turns the driving fence's state into a
 * call on the Aware singleton.
 */
package mobi.ixlarel.library.motion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.awareness.fence.FenceState;

import mobi.ixlarel.library.core.utils.Utils;

public class AwareBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FenceState fenceState = FenceState.extract(intent);
        if (TextUtils.equals(fenceState.getFenceKey(), Aware.DRIVING_FENCE_KEY)) {
            String stateString = "";
            // TRUE and FALSE notify listeners through Aware.get(), which throws if Aware.init()
            // has not run in this process. UNKNOWN and any other value are only logged, so
            // listeners keep their last state.
            switch (fenceState.getCurrentState()) {
                case FenceState.FALSE:
                    stateString = "false";
                    Aware.get().setAsDrivingMode(false);
                    break;
                case FenceState.TRUE:
                    stateString = "true";
                    Aware.get().setAsDrivingMode(true);
                    break;
                case FenceState.UNKNOWN:
                    stateString = "unknown";
                    break;
                default:
                    stateString = "unknow value";
            }
            Utils.log(this, "Fence state: " + stateString);
        }
    }
}
