// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT;
}
