// Stand-in host helper: a player crafting, smelting, using an anvil, using an item, clicking an entity and reading a tooltip, with the Forge events vanilla posts.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * What the result slots, the anvil menu and the server's player game mode do when a player takes a
 * crafted or smelted item, fills an anvil, uses the item in a hand or right-clicks an entity.
 */
public final class ItemActions {
    /** Ticks an item is used for (eating, drinking, drawing a bow). */
    public static final int USE_TICKS = 32;

    private ItemActions() {
    }

    /**
     * Takes a crafted result: ItemCraftedEvent with the grid it came from, then what is left of the
     * result goes into the inventory. Returns the stack the player received (empty when none).
     */
    public static ItemStack craft(ServerPlayer player, ItemStack result) {
        // The event gets a fresh, empty nine-slot container rather than the grid the result was
        // crafted in, unlike vanilla's result slot, which passes the actual crafting grid.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result, new SimpleContainer(9)));
        return receive(player, result);
    }

    /** Takes a smelted result out of a furnace: ItemSmeltedEvent, then into the inventory. */
    public static ItemStack smelt(ServerPlayer player, ItemStack result) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(player, result));
        return receive(player, result);
    }

    private static ItemStack receive(ServerPlayer player, ItemStack result) {
        if (result.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = result.m_41777_();
        player.getInventory().m_36054_(result);
        return taken;
    }

    /**
     * Puts left and right into an anvil: AnvilUpdateEvent; cancelled gives no output, otherwise the
     * output a listener set (the stand-in knows no vanilla repairs, so none is empty).
     */
    public static ItemStack anvil(ServerPlayer player, ItemStack left, ItemStack right, String name) {
        AnvilUpdateEvent event = anvilUpdate(player, left, right, name);
        return event == null ? ItemStack.f_41583_ : event.getOutput();
    }

    /** The AnvilUpdateEvent an anvil posts for these inputs (output, cost, material cost); null when cancelled. */
    public static AnvilUpdateEvent anvilUpdate(Player player, ItemStack left, ItemStack right, String name) {
        // The cost is always passed as 0, while vanilla's anvil menu passes the base cost it
        // computed from the inputs.
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, name, 0, player);
        return MinecraftForge.EVENT_BUS.post(event) ? null : event;
    }

    /**
     * getTooltipLines: the item's name and its enchantments ("Unbreaking III"), then
     * ItemTooltipEvent, whose listeners add lines. The player may be null.
     */
    public static List<Component> tooltip(Player player, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // The only lines built here are the name and the enchantments; vanilla's getTooltipLines
        // adds more lines, such as lore and attribute modifiers.
        lines.add(stack.m_41786_());
        EnchantmentHelper.m_44831_(stack).forEach((enchantment, level) -> lines.add(enchantment.getFullname(level)));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
        return lines;
    }

    /**
     * Right-clicks with the item in the hand: RightClickItem, then the use starts
     * (LivingEntityUseItemEvent.Start) and runs its ticks (LivingEntityUseItemEvent.Tick, each may stop
     * it). Returns the ticks the item was used for: 0 when refused before it started.
     */
    public static int useItem(ServerPlayer player, InteractionHand hand) {
        if (player.m_21120_(hand).m_41619_()
                || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) {
            return 0;
        }
        // Every item gets the same fixed duration, USE_TICKS, whereas vanilla takes the duration
        // from the item's own use duration.
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(player, player.m_21120_(hand), USE_TICKS);
        if (MinecraftForge.EVENT_BUS.post(start)) {
            return 0;
        }
        int used = 0;
        for (int left = start.getDuration(); left > 0; left--) {
            if (MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(player, player.m_21120_(hand), left))) {
                break;
            }
            used++;
        }
        return used;
    }

    /**
     * Right-clicks an entity with the hand: EntityInteractSpecific at its centre, then EntityInteract.
     * Returns false when either was cancelled.
     */
    public static boolean interact(ServerPlayer player, InteractionHand hand, Entity target) {
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, target, Vec3.f_82478_))
                && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
    }
}
