/*
 * Keeps a one-time copy of the serialised command data and faction data in its own saved-data
 * entry under DATA_ID. captureOnce writes both current data objects into fresh tags the first time
 * it runs, keeps copies and sets captured. Later calls change nothing and return false. The count
 * methods read the stored copies, so they describe the state at capture time rather than the live
 * data.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class AirosTeamMigrationSnapshot extends SavedData {
    /**
     * Storage key for this entry in the server's data storage; get loads it from there.
     */
    private static final String DATA_ID = "airoscommandsplus_team_v3_legacy_snapshot";
    private CompoundTag commands = new CompoundTag();
    private CompoundTag faction = new CompoundTag();
    private boolean captured;

    public static AirosTeamMigrationSnapshot load(CompoundTag root) {
        AirosTeamMigrationSnapshot out = new AirosTeamMigrationSnapshot();
        out.captured = root.m_128471_("Captured");
        out.commands = root.m_128469_("Commands").m_6426_();
        out.faction = root.m_128469_("Faction").m_6426_();
        return out;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        // SchemaVersion is written here, but load never reads it.
        root.m_128405_("SchemaVersion", 1);
        root.m_128379_("Captured", captured);
        root.m_128365_("Commands", commands.m_6426_());
        root.m_128365_("Faction", faction.m_6426_());
        return root;
    }

    public static AirosTeamMigrationSnapshot get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(AirosTeamMigrationSnapshot::load,
            AirosTeamMigrationSnapshot::new, DATA_ID);
    }

    public boolean captureOnce(MinecraftServer server) {
        // Once captured is true, whether from this session or loaded back, the copies are never
        // replaced.
        if (captured) return false;
        // Each data object serialises itself into a new, empty tag.
        CompoundTag commandsTag = AirosCommandsData.get(server).m_7176_(new CompoundTag());
        CompoundTag factionTag = AirosFactionData.get(server).m_7176_(new CompoundTag());
        commands = commandsTag.m_6426_();
        faction = factionTag.m_6426_();
        captured = true;
        m_77762_();
        return true;
    }

    public boolean isCaptured() { return captured; }
    /**
     * Counts the entries under the Teams compound of the captured command data.
     */
    public int teamCount() { return commands.m_128469_("Teams").m_128431_().size(); }
    public int claimCount() { return faction.m_128469_("Claims").m_128431_().size(); }
    public int radiusClaimCount() { return faction.m_128469_("RadiusClaims").m_128431_().size(); }
    public int factionCount() { return faction.m_128469_("Teams").m_128431_().size(); }
}
