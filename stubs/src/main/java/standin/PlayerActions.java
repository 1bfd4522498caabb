// Stand-in host helper: a player breaking, placing and using blocks, with the Forge events vanilla posts.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * What the server's player game mode and block items do when a player acts on a block of their own
 * level: each posts its cancellable Forge event first and acts only when no listener cancelled it.
 */
public final class PlayerActions {
    private PlayerActions() {
    }

    /** Breaks the block at pos after BlockEvent.BreakEvent; false when cancelled (the block stays). */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player))) {
            return false;
        }
        // Only removes the block: no drops and no tool or game-mode checks, unlike vanilla
        // breaking, which drops loot in survival.
        return level.m_7471_(pos, false);
    }

    /**
     * Places state at pos, then posts BlockEvent.EntityPlaceEvent; when cancelled the old block is put
     * back and false is returned.
     */
    public static boolean placeBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        ServerLevel level = player.serverLevel();
        BlockState old = level.m_8055_(pos);
        level.m_46597_(pos, state);
        // The block below pos stands in for the block the player placed against.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, level.m_8055_(pos.m_7495_()), player))) {
            level.m_46597_(pos, old);
            return false;
        }
        return true;
    }

    /**
     * Right-clicks the top face of the block at pos with the main hand after
     * PlayerInteractEvent.RightClickBlock: cancelled gives the event's cancellation result; a block
     * with a menu opens it (SUCCESS); anything else PASS.
     */
    public static InteractionResult useBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        // Opens the block's menu directly, skipping the block's own use action and the held item,
        // unlike vanilla.
        MenuProvider menu = level.m_8055_(pos).m_60750_(level, pos);
        if (menu == null) {
            return InteractionResult.PASS;
        }
        player.m_5893_(menu);
        return InteractionResult.SUCCESS;
    }
}
