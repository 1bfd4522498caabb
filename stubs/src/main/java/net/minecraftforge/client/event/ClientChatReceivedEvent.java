// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/**
 * Posted when the client receives a chat line, before it is shown. Cancelled → not shown; the
 * message may be replaced. The sender of a system message is the nil UUID.
 */
@net.minecraftforge.eventbus.api.Cancelable
public class ClientChatReceivedEvent extends net.minecraftforge.eventbus.api.Event {
    private static final UUID NIL_UUID = new UUID(0L, 0L);

    private Component message;
    private final UUID sender;

    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
        this.sender = sender == null ? NIL_UUID : sender;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public UUID getSender() {
        return sender;
    }

    public boolean isSystem() {
        return NIL_UUID.equals(sender);
    }

    /** A chat message written by a player. */
    public static class Player extends ClientChatReceivedEvent {
        public Player(Component message, UUID sender) {
            super(message, sender);
        }
    }
}
