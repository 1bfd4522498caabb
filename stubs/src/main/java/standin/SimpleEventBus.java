// Stand-in host helper: the event bus behind MinecraftForge.EVENT_BUS and the mod bus.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class SimpleEventBus implements IEventBus {
    private static final Pattern CAST_TARGET = Pattern.compile("cannot be cast to (?:class )?([\\w.$]+)");

    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, long order, String name) {
    }

    private final String busName;
    private final List<Listener> listeners = new ArrayList<>();
    private long nextOrder;

    public SimpleEventBus(String busName) {
        this.busName = busName;
    }

    /** Drops every listener (used when the host boots again in the same process). */
    public synchronized void clear() {
        listeners.clear();
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take exactly one Event");
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                add(sub.priority(), sub.receiveCanceled(), params[0], event -> invoke(method, receiver, event),
                        cls.getName() + "." + method.getName());
            }
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, resolveEventType(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(priority, receiveCancelled, eventType, event -> ((Consumer<Event>) consumer).accept(event), consumer.getClass().getName());
    }

    private synchronized void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, String name) {
        listeners.add(new Listener(priority, receiveCanceled, type, call, nextOrder++, name));
        listeners.sort(Comparator.comparingInt((Listener l) -> l.priority().ordinal()).thenComparingLong(Listener::order));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener listener : snapshot) {
            if (!listener.type().isInstance(event)) {
                continue;
            }
            if (event.isCanceled() && !listener.receiveCanceled()) {
                continue;
            }
            listener.call().accept(event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The event type a listener accepts: from the generic interface of a named Consumer class, or,
     * for a lambda or method reference (whose generic type is erased), from the cast the lambda
     * makes when handed a bare {@link Event}: that cast fails before the listener's own code runs
     * and names the class it expected.
     */
    @SuppressWarnings("unchecked")
    private <T extends Event> Class<T> resolveEventType(Consumer<T> consumer) {
        for (Type t : consumer.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                    && p.getActualTypeArguments()[0] instanceof Class<?> c && Event.class.isAssignableFrom(c)) {
                return (Class<T>) c;
            }
        }
        // Forge reads the type from the listener's class without calling it, but this stub calls
        // the consumer once with a bare Event. A listener whose parameter is Event itself
        // therefore runs its body here, then ends in the error below.
        try {
            ((Consumer<Event>) (Consumer<?>) consumer).accept(new Event());
        } catch (ClassCastException e) {
            Matcher m = CAST_TARGET.matcher(String.valueOf(e.getMessage()));
            if (m.find()) {
                try {
                    Class<?> c = Class.forName(m.group(1), false, consumer.getClass().getClassLoader());
                    if (Event.class.isAssignableFrom(c)) {
                        return (Class<T>) c;
                    }
                } catch (ClassNotFoundException ignored) {
                    // falls through to the error below
                }
            }
        }
        throw new IllegalArgumentException("[" + busName + "] cannot tell which event " + consumer + " listens to;"
                + " use addListener(priority, receiveCancelled, eventType, consumer)");
    }

    @Override
    public String toString() {
        return "SimpleEventBus[" + busName + "]";
    }
}
