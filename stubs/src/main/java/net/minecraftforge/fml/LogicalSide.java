// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;
}
