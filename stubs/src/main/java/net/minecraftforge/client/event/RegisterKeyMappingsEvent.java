// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

/** Posted on the mod bus while the client starts; each registered mapping is appended to the options' key list. */
public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        KeyMapping[] keys = Arrays.copyOf(options.f_92059_, options.f_92059_.length + 1);
        keys[keys.length - 1] = key;
        options.f_92059_ = keys;
    }
}
