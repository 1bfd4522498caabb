// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;

/** Teams and objectives (no scores are kept in the stand-in). */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamByPlayer = new LinkedHashMap<>();
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Objective[] displaySlots = new Objective[19];

    /** getPlayerTeam(String): the team with that name, or null. */
    public synchronized PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam getPlayerTeam(String name) {
        return m_83489_(name);
    }

    /** addPlayerTeam(String): a new team; an existing name throws. */
    public synchronized PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public PlayerTeam addPlayerTeam(String name) {
        return m_83492_(name);
    }

    /** removePlayerTeam(PlayerTeam): the team and its memberships go. */
    public synchronized void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        for (String player : new ArrayList<>(team.m_6809_())) {
            teamByPlayer.remove(player);
        }
        // Minecraft's removePlayerTeam drops only the player-to-team entries and leaves the team's
        // own member set alone; this stub also empties it, so a removed team reports no players.
        team.standinMembers().clear();
    }

    public void removePlayerTeam(PlayerTeam team) {
        m_83475_(team);
    }

    /** getPlayerTeams() */
    public synchronized Collection<PlayerTeam> m_83491_() {
        return new ArrayList<>(teams.values());
    }

    public Collection<PlayerTeam> getPlayerTeams() {
        return m_83491_();
    }

    /** getPlayersTeam(String): the team the player (by name) is on, or null. */
    public synchronized PlayerTeam m_83500_(String player) {
        return teamByPlayer.get(player);
    }

    public PlayerTeam getPlayersTeam(String player) {
        return m_83500_(player);
    }

    /** addPlayerToTeam(String, PlayerTeam): moves the player onto the team. */
    public synchronized boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = teamByPlayer.get(player);
        if (old != null) {
            m_83495_(player);
        }
        teamByPlayer.put(player, team);
        team.standinMembers().add(player);
        return true;
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        return m_6546_(player, team);
    }

    /** removePlayerFromTeam(String): true when the player was on a team. */
    public synchronized boolean m_83495_(String player) {
        PlayerTeam team = teamByPlayer.get(player);
        if (team == null) {
            return false;
        }
        m_6519_(player, team);
        return true;
    }

    /** removePlayerFromTeam(String, PlayerTeam): the player must be on that team. */
    public synchronized void m_6519_(String player, PlayerTeam team) {
        if (teamByPlayer.get(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        }
        teamByPlayer.remove(player);
        team.standinMembers().remove(player);
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        m_6519_(player, team);
    }

    /** getDisplayObjective(int slot): 0 list, 1 sidebar, 2 below name. */
    public synchronized Objective m_83416_(int slot) {
        // Nothing in this stub ever writes to displaySlots, so every slot gives null. A slot
        // outside 0 to 18 also gives null here, where Minecraft indexes the array directly and
        // would throw.
        return slot >= 0 && slot < displaySlots.length ? displaySlots[slot] : null;
    }
}
