// Stand-in host helper: block states to and from the vanilla palette entry NBT ({Name, Properties}).
package standin;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateNbt {
    private BlockStateNbt() {
    }

    /** {Name:"minecraft:stone"} plus Properties:{name:value,...} when the block has properties. */
    public static CompoundTag write(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                properties.putString(e.getKey().getName(), name(e.getKey(), e.getValue()));
            }
            tag.put("Properties", properties);
        }
        return tag;
    }

    /** The state a palette entry names; an unknown block is air, unknown properties keep their default. */
    public static BlockState read(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.getString("Name"));
        Block block = id == null ? Blocks.AIR : BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        if (tag.contains("Properties", 10)) {
            CompoundTag properties = tag.getCompound("Properties");
            for (String key : properties.getAllKeys()) {
                Property<?> property = block.getStateDefinition().getProperty(key);
                if (property != null) {
                    state = with(state, property, properties.getString(key));
                }
            }
        }
        return state;
    }

    /** Parses "minecraft:grass_block[snowy=true]" or "stone" (the console's setblock form); null when unknown. */
    public static BlockState parse(String text) {
        String name = text;
        String props = "";
        int open = text.indexOf('[');
        if (open >= 0 && text.endsWith("]")) {
            name = text.substring(0, open);
            props = text.substring(open + 1, text.length() - 1);
        }
        ResourceLocation id = ResourceLocation.m_135820_(name.contains(":") ? name : "minecraft:" + name);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
            return null;
        }
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        // Unknown properties, values that don't parse and pairs without '=' are skipped and keep
        // their default, while the game's setblock parser rejects the whole text.
        for (String pair : props.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                Property<?> property = block.getStateDefinition().getProperty(pair.substring(0, eq).trim());
                if (property != null) {
                    state = with(state, property, pair.substring(eq + 1).trim());
                }
            }
        }
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) {
        return property.getName(value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState with(BlockState state, Property property, String text) {
        Optional<Comparable> value = property.getValue(text);
        return value.isPresent() ? state.setValue(property, value.get()) : state;
    }
}
