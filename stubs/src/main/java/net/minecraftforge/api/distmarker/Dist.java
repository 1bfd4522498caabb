// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
