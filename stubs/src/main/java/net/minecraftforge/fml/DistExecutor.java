// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

/** The host runs a client (beside its dedicated server), so client code runs. */
public class DistExecutor {
    /** The distribution the host plays: a client. */
    public static final Dist RUNNING_DIST = Dist.CLIENT;

    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        // The side is fixed to CLIENT here, while Forge compares with the distribution that is
        // actually running.
        if (dist == RUNNING_DIST) {
            toRun.get().run();
        }
    }
}
