// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/** Posted before a player picks up an item entity: cancelled → nothing is picked up; ALLOW → picked up even if it normally would not be. */
@net.minecraftforge.eventbus.api.Cancelable
@net.minecraftforge.eventbus.api.HasResult
public class EntityItemPickupEvent extends PlayerEvent {
    private final ItemEntity item;

    public EntityItemPickupEvent(Player player, ItemEntity item) {
        super(player);
        this.item = item;
    }

    public ItemEntity getItem() {
        return item;
    }
}
