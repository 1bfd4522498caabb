// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft;

import java.util.UUID;

public class Util {
    /** Util.NIL_UUID: the all-zero UUID (the sender of system messages). */
    public static final UUID f_137441_ = new UUID(0L, 0L);
    public static final UUID NIL_UUID = f_137441_;

    /** Util.getMillis(): a monotonic millisecond clock. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getMillis() {
        return m_137550_();
    }
}
