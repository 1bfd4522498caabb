// Stand-in host helper: turns a chat component into the line the console prints.
package standin;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

public final class ChatText {
    private ChatText() {
    }

    /**
     * The plain text of the component with its siblings, followed by " [click: /cmd]" for each
     * RUN_COMMAND or SUGGEST_COMMAND click event found in it (in reading order).
     */
    public static String render(Component component) {
        if (component == null) {
            return "";
        }
        StringBuilder clicks = new StringBuilder();
        collectClicks(component, clicks);
        return component.getString() + clicks;
    }

    private static void collectClicks(Component component, StringBuilder clicks) {
        ClickEvent click = component.getStyle() == null ? null : component.getStyle().getClickEvent();
        if (click != null && (click.getAction() == ClickEvent.Action.RUN_COMMAND
                || click.getAction() == ClickEvent.Action.SUGGEST_COMMAND)) {
            clicks.append(" [click: ").append(click.getValue()).append(']');
        }
        for (Component sibling : component.getSiblings()) {
            collectClicks(sibling, clicks);
        }
    }
}
