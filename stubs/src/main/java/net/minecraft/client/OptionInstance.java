// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client;

/** One option value. */
public final class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initialValue) {
        this.caption = caption;
        this.value = initialValue;
    }

    /** get */
    public T m_231551_() {
        return value;
    }

    /** set */
    public void m_231514_(T value) {
        // The value is stored with no range check and no change callback, while the game checks
        // the value and tells listeners when it changes.
        this.value = value;
    }

    @Override
    public String toString() {
        return caption + ": " + value;
    }
}
