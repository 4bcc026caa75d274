package android.onyx.utils;

import android.content.ComponentName;
import android.content.Context;

/**
 * A stand-in for the e-ink device's hidden activity helper: the top component is the caller's.
 */
public class ActivityManagerHelper {

    public static ComponentName getCurrentTopComponent(Context context) {
        return new ComponentName(context, context.getClass());
    }
}
