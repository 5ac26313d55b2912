/*
 * Fills a static int table once, at class initialization, storing 1, 2 and 3 for SYNCHRONIZED,
 * PUBLICATION and NONE.
 */
package app.support;

import kotlin.LazyThreadSafetyMode;

// Maps LazyThreadSafetyMode ordinals to switch case indices.
public final class LazyModeSwitchMap {
    /**
     * Sized from values().length so every ordinal has a slot; any slot not assigned in the static
     * block stays 0.
     */
    public static final int[] $SwitchMap$kotlin$LazyThreadSafetyMode = new int[LazyThreadSafetyMode.values().length];

    static {
        $SwitchMap$kotlin$LazyThreadSafetyMode[LazyThreadSafetyMode.SYNCHRONIZED.ordinal()] = 1;
        $SwitchMap$kotlin$LazyThreadSafetyMode[LazyThreadSafetyMode.PUBLICATION.ordinal()] = 2;
        $SwitchMap$kotlin$LazyThreadSafetyMode[LazyThreadSafetyMode.NONE.ordinal()] = 3;
    }
}
