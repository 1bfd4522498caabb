// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.inventory;

/** The kind of a menu (what screen the client opens for it). */
public class MenuType<T extends AbstractContainerMenu> {
    /** GENERIC_9x1 */
    public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>("minecraft:generic_9x1");
    /** GENERIC_9x2 */
    public static final MenuType<ChestMenu> GENERIC_9x2 = new MenuType<>("minecraft:generic_9x2");
    /** GENERIC_9x3 */
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("minecraft:generic_9x3");
    /** GENERIC_9x4 */
    public static final MenuType<ChestMenu> GENERIC_9x4 = new MenuType<>("minecraft:generic_9x4");
    /** GENERIC_9x5 */
    public static final MenuType<ChestMenu> f_39961_ = new MenuType<>("minecraft:generic_9x5");
    /** GENERIC_9x6 */
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("minecraft:generic_9x6");

    private final String id;

    /**
     * Built from an id string; vanilla constructors take a menu factory and feature flags, and the
     * id comes from the menu registry.
     */
    public MenuType(String id) {
        this.id = id;
    }

    /** The registry id, e.g. "minecraft:generic_9x3". */
    public String standinId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
