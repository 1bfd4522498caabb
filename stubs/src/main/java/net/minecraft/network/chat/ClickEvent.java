// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.network.chat;

import java.util.Objects;

/** What clicking a piece of chat does: for RUN_COMMAND/SUGGEST_COMMAND the value is the command. */
public class ClickEvent {
    public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ClickEvent{action=" + action + ", value='" + value + "'}";
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ClickEvent e && action == e.action && Objects.equals(value, e.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }
}
