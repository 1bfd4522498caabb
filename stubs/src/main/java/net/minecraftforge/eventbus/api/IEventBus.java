// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A {@code Class} registers its static {@link SubscribeEvent} methods; any other object its
     * instance {@link SubscribeEvent} methods. Each method takes exactly one event parameter.
     */
    void register(Object target);

    /** Registers a listener for the event type its lambda or method reference accepts (NORMAL priority). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /**
     * Hands the event to every listener of its type or a supertype, HIGHEST priority first and in
     * registration order within a priority; once cancelled, only listeners that receive cancelled
     * events still run. Returns true when the event ended up cancelled.
     */
    boolean post(Event event);
}
