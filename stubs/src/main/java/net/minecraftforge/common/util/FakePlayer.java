// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** A server player with no one behind it: messages go nowhere. */
public class FakePlayer extends net.minecraft.server.level.ServerPlayer {
    /**
     * Only messages are muted; Forge's FakePlayer is also invulnerable.
     */
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.m_7654_(), level, profile);
    }

    @Override
    public void sendSystemMessage(Component message, boolean overlay) {
    }
}
