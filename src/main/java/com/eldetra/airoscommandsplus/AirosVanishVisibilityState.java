/*
 * Tracks, for each viewer, which target players are currently hidden, and reports only changes so
 * callers act once per hide or show.
 */
package com.eldetra.airoscommandsplus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AirosVanishVisibilityState {
    public enum Transition { NONE, HIDE, SHOW }

    private final Map<UUID, Set<UUID>> hiddenByViewer = new HashMap<>();

    /**
     * Null or self pairs give NONE; hiding target A from viewer B twice gives HIDE then NONE, and
     * a later show gives SHOW and drops B's emptied set.
     */
    public Transition update(UUID viewer, UUID target, boolean mustHide) {
        if (viewer == null || target == null || viewer.equals(target)) {
            return Transition.NONE;
        }
        Set<UUID> hidden = hiddenByViewer.get(viewer);
        boolean wasHidden = hidden != null && hidden.contains(target);
        if (mustHide) {
            if (wasHidden) return Transition.NONE;
            hiddenByViewer.computeIfAbsent(viewer, ignored -> new HashSet<>()).add(target);
            return Transition.HIDE;
        }
        if (!wasHidden) return Transition.NONE;
        hidden.remove(target);
        if (hidden.isEmpty()) hiddenByViewer.remove(viewer);
        return Transition.SHOW;
    }

    /**
     * Clears the player both as viewer and as target, then prunes any sets left empty.
     */
    public void forget(UUID playerId) {
        if (playerId == null) return;
        hiddenByViewer.remove(playerId);
        for (Set<UUID> hidden : hiddenByViewer.values()) hidden.remove(playerId);
        hiddenByViewer.values().removeIf(Set::isEmpty);
    }
}
