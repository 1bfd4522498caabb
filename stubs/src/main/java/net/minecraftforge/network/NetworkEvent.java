// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
    /** What a message handler learns about a received message. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a client-to-server message; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * Queues the work for the receiving side's next tick (server or client), as the game hands a
         * packet's work to that side's main thread; like the game's task queue, a failure is logged
         * and not thrown.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Runnable task = () -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException e) {
                    System.err.println("[network] Error executing task for " + direction + ": " + e);
                    e.printStackTrace();
                    done.completeExceptionally(e);
                }
            };
            // The work always goes through the side's task queue here, while Forge runs it at once
            // when it is called on the receiving side's main thread.
            if (direction == NetworkDirection.PLAY_TO_SERVER) {
                sender.f_8924_.tell(task);
            } else {
                Minecraft.m_91087_().tell(task);
            }
            return done;
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }
    }
}
