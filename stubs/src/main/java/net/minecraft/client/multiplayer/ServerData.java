// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.multiplayer;

/** The server entry the client is connected to. */
public class ServerData {
    /** name */
    public String f_105362_;
    /** ip */
    public String f_105363_;

    /**
     * The lan flag is ignored here.
     */
    public ServerData(String name, String ip, boolean lan) {
        this.f_105362_ = name;
        this.f_105363_ = ip;
    }
}
