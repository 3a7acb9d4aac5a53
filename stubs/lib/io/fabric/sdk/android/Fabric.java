// Stand-in for Fabric, the host of the crash and event reporting services (Crashlytics, Answers):
// it only keeps the kits it is started with; they log through Timber.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... started) {
        kits.addAll(Arrays.asList(started));
    }

    /** The started kit of the given type, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) return type.cast(kit);
        }
        return null;
    }
}
