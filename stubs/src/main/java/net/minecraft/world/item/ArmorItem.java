// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.item;

/** A piece of armour of a material; defence and toughness come from the material. */
public class ArmorItem extends Item {
    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        // durability always overwrites any durability already set on properties; vanilla uses
        // defaultDurability, which keeps a nonzero value.
        super(properties.durability(material.getDurabilityForType(type)));
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public Type m_266204_() {
        return getType();
    }

    public ArmorMaterial getMaterial() {
        return material;
    }

    public ArmorMaterial m_40401_() {
        return getMaterial();
    }

    public int getDefense() {
        return material.getDefenseForType(type);
    }

    public int m_40404_() {
        return getDefense();
    }

    public float getToughness() {
        return material.getToughness();
    }

    public float m_40405_() {
        return getToughness();
    }

    public enum Type {
        HELMET("helmet"),
        CHESTPLATE("chestplate"),
        LEGGINGS("leggings"),
        BOOTS("boots");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
