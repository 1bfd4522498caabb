// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.network.protocol.game;

/** Sets how long titles fade in, stay and fade out, in ticks. */
public class ClientboundSetTitlesAnimationPacket implements net.minecraft.network.protocol.Packet<Object> {
    /**
     * No getters here, unlike the real packet.
     */
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }
}
