// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.eventbus.api;

/**
 * Base of every event. Cancelling is allowed only on classes marked {@link Cancelable} (or whose
 * superclass is), as in Forge; the result is kept on every event.
 */
public class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {
    }

    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getCanonicalName());
        }
        canceled = cancel;
    }

    /**
     * No setter exists here, so this always gives DEFAULT; Forge's Event also has setResult to
     * change it.
     */
    public Result getResult() {
        return result;
    }
}
