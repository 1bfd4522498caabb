// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.event;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ForgeEventFactory {
    private ForgeEventFactory() {
    }

    /** Posts PlayerEvent.ItemPickupEvent: the player took {@code clone} from the item entity. */
    public static void firePlayerItemPickupEvent(Player player, ItemEntity item, ItemStack clone) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, item, clone));
    }
}
