// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private Component playerPrefix = Component.m_237119_();
    private Component playerSuffix = Component.m_237119_();
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.m_237113_(name);
    }

    @Override
    public String m_5758_() {
        return name;
    }

    public String getName() {
        return name;
    }

    /** setPlayerPrefix(Component) */
    public void m_83360_(Component prefix) {
        // Null becomes an empty component, as in Minecraft, but this stub only stores the value;
        // Minecraft's setter also calls the scoreboard's onTeamChanged.
        this.playerPrefix = prefix == null ? Component.m_237119_() : prefix;
    }

    /** getPlayerPrefix() */
    public Component m_83370_() {
        return playerPrefix;
    }

    /** setPlayerSuffix(Component) */
    public void m_83365_(Component suffix) {
        this.playerSuffix = suffix == null ? Component.m_237119_() : suffix;
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }

    public void setPlayerPrefix(Component prefix) {
        m_83360_(prefix);
    }

    public void setPlayerSuffix(Component suffix) {
        m_83365_(suffix);
    }

    @Override
    public Collection<String> m_6809_() {
        return Collections.unmodifiableSet(players);
    }

    public Collection<String> getPlayers() {
        return m_6809_();
    }

    Set<String> standinMembers() {
        return players;
    }

    /** setColor(ChatFormatting) */
    public void m_83351_(ChatFormatting color) {
        // This only stores the colour, whereas Minecraft's setColor also reports the team change
        // to the scoreboard.
        this.color = color;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public void setColor(ChatFormatting color) {
        m_83351_(color);
    }

    @Override
    public boolean m_6260_() {
        return allowFriendlyFire;
    }

    @Override
    public String toString() {
        return "PlayerTeam[" + name + "]";
    }
}
