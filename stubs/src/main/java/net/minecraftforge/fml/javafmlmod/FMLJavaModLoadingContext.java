// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/** The loading context of the one mod the host loads: it only holds that mod's bus. */
public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modEventBus = new standin.SimpleEventBus("mod");

    private FMLJavaModLoadingContext() {
    }

    public static FMLJavaModLoadingContext get() {
        // Always gives this one context, while Forge gives the context of the mod that is loading
        // now.
        return INSTANCE;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
