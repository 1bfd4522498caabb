// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.storage;

/** A path inside the world folder. */
public class LevelResource {
    /** LevelResource.ROOT: the world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");
    public static final LevelResource ROOT = f_78182_;
    /** LevelResource.PLAYER_DATA_DIR */
    public static final LevelResource f_78177_ = new LevelResource("playerdata");
    /** LevelResource.PLAYER_STATS_DIR */
    public static final LevelResource f_78175_ = new LevelResource("stats");
    /** LevelResource.DATAPACK_DIR */
    public static final LevelResource f_78180_ = new LevelResource("datapacks");
    /** LevelResource.LEVEL_DATA_FILE */
    public static final LevelResource f_78181_ = new LevelResource("level.dat");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** getId() */
    public String m_78187_() {
        return id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
