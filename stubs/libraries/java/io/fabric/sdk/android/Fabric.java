/*
 * Stand-in for the Fabric SDK (io.fabric), which no registry serves: the entry point that
 * pl.wm.luxdom.LApplication starts crash reporting with. This stand-in reports nowhere; it only
 * keeps the kits it is given that are not disabled.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One per process, set up by the first call to with.
 */
public class Fabric {

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = Collections.unmodifiableList(kits);
    }

    /** Sets the service up with the kits that are not disabled; later calls return the same one. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            List<Kit> enabled = new ArrayList<>();
            for (Kit kit : kits) {
                if (!kit.isDisabled()) {
                    enabled.add(kit);
                }
            }
            instance = new Fabric(enabled);
        }
        return instance;
    }
}
