/*
 * Tests the admin-only staff commands and the AFK protection on a booted test server. The first
 * test chains several tools: chat tools, freeze, inventory and ender chest viewing, healing, smite
 * and anvil drops, and chat clearing. It uses player to fetch live players by name and entities to
 * list the non-player entities in a player's level. The second test turns AFK on for one player.
 * It checks that damage and block and item actions are refused and that the player is held in
 * place until AFK is turned off.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.ItemActions;
import standin.PlayerActions;

class StaffToolsTest {
    @TempDir
    Path dir;

    private static ServerPlayer player(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    private static List<Entity> entities(ServerPlayer near) {
        // Players are filtered out, so the list holds only spawned entities such as the lightning
        // bolt and the falling anvils.
        return near.serverLevel().standinAllEntities().stream().filter(e -> !(e instanceof ServerPlayer)).toList();
    }

    // J10: staff tools act on the target, only for admins
    @Test
    void staffToolsActOnTheTargetOnlyForAdmins() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "join Bob", "op Alex", "tick 61",
                "tp Alex 0 65 0", "tp Steve 20 65 20", "tp Bob -30 65 40");

        List<String> out = TestHost.run("Steve: /broadcast hi", "Alex: /sudochat Steve I like trains",
                "console: /broadcast Restart soon", "Steve: /staffchat psst", "Alex: /staffchat plan");
        // Steve is not an operator, so his /broadcast is rejected as an unknown command, while the
        // console's broadcast reaches Steve.
        assertTrue(out.contains("[Steve] Unknown or incomplete command, see below for error"), out.toString());
        assertTrue(out.containsAll(List.of("[Bob] <Steve> I like trains", "[Steve] [Broadcast] Restart soon",
                "[Alex] [Staff] Alex: plan")), out.toString());
        // Staff chat reaches operators only. Alex sees his own message, and neither Steve nor Bob
        // sees any staff line, including the one Steve tried to send.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[Steve] [Staff]") || l.startsWith("[Bob] [Staff]")), out.toString());

        out = TestHost.run("Alex: /freeze Steve", "tp Steve 90 65 90", "tick 1", "Alex: /freeze Steve");
        // A second /freeze only reports that Steve is already frozen and sends him no new notice.
        // The tp during the frozen tick is undone, so he stays at 20 65 20.
        assertEquals(List.of("[Steve] You have been frozen by staff.", "[Alex] Froze Steve.", "[Alex] Steve is already frozen."), out);
        assertEquals(new BlockPos(20, 65, 20), player("Steve").m_20183_());
        TestHost.run("Alex: /unfreeze Steve", "tp Steve 90 65 90", "tick 1");
        // After /unfreeze the same tp takes effect.
        assertEquals(new BlockPos(90, 65, 90), player("Steve").m_20183_());

        ServerPlayer steve = player("Steve");
        steve.getInventory().m_36054_(new ItemStack(Items.DIAMOND, 5));
        steve.m_36327_().m_6836_(3, new ItemStack(Items.EMERALD, 7));
        out = TestHost.run("Alex: /invsee Steve", "Alex: /invsee Ghost");
        // The menu line gives the title, the slot count and a summary of the contents. /invsee on
        // a name that is not online fails with the standard no-player message.
        assertEquals(List.of("[Alex menu] Steve's Inventory [45 slots] 5 Diamond", "[Alex] Opened Steve's inventory.",
                "[Alex] No player was found"), out);
        // Changing Steve's slot 1 after the menu is open shows at index 37 of Alex's open menu.
        // Clearing menu index 36 empties Steve's slot 0. Together these show that the menu works
        // on Steve's live inventory.
        steve.getInventory().f_35974_.set(1, new ItemStack(Items.APPLE, 2));
        assertEquals(2, player("Alex").f_36096_.f_38839_.get(37).m_7993_().m_41613_());
        player("Alex").f_36096_.f_38839_.get(36).set(ItemStack.f_41583_);
        assertTrue(steve.getInventory().f_35974_.get(0).m_41619_());
        assertEquals(List.of("[Alex menu] Steve's Ender Chest [27 slots] 7 Emerald"), TestHost.run("Alex: /enderchest Steve"));

        // Steve's values are lowered first so that /heal from the console has something to
        // restore. The asserted 20 is the full value after healing.
        steve.m_21153_(3.0F);
        steve.m_36324_().m_38705_(4);
        TestHost.run("console: /heal Steve");
        assertEquals(steve.m_21233_(), steve.m_21223_());
        assertEquals(20, steve.m_36324_().m_38702_());

        TestHost.run("Alex: /smite Bob", "Alex: /anvil Bob");
        List<Entity> made = entities(player("Bob"));
        assertEquals(1, made.stream().filter(e -> e instanceof LightningBolt).count());
        List<FallingBlockEntity> anvils = made.stream().filter(e -> e instanceof FallingBlockEntity)
                .map(e -> (FallingBlockEntity) e).toList();
        // The three anvils are stacked at heights 163, 164 and 165, all at Bob's x of -30.
        assertEquals(List.of(163, 164, 165), anvils.stream().map(a -> a.m_20183_().m_123342_()).toList());
        assertTrue(anvils.stream().allMatch(a -> a.getBlockState().m_60713_(Blocks.f_50322_) && a.m_20183_().m_123341_() == -30));
        float before = player("Bob").m_21223_();
        // The value read before one tick must drop after it, which shows that the smite or the
        // anvils did damage.
        TestHost.run("tick 1");
        assertTrue(player("Bob").m_21223_() < before);

        out = TestHost.run("Alex: /clearchat");
        // The clear produces 303 output lines across the three online players, and the very last
        // one is Bob's notice.
        assertEquals(303, out.size());
        assertEquals("[Bob] Chat was cleared by staff.", out.get(302));
    }

    // The AFK rule: no damage, no breaking, placing or using, and the player is held in place until /afk off.
    @Test
    void afkPlayerIsProtectedAndHeld() {
        TestHost.boot(dir);
        // A chest next to Kim gives a block to use, to break, and to place onto from above.
        TestHost.run("join Kim", "tick 21", "tp Kim 5 65 5", "setblock 6 64 5 minecraft:chest");
        ServerPlayer kim = player("Kim");
        List<String> out = TestHost.run("Kim: /afk on", "Kim: /afk on", "Kim: /afk");
        // A repeated /afk on is refused, and a bare /afk reports the current state.
        assertEquals(List.of("[Kim] AFK mode enabled. You cannot move, interact, or take damage until you use /afk off.",
                "[Kim] AFK mode is already on.", "[Kim] AFK mode is ON."), out);

        assertFalse(kim.hurt(kim.damageSources().generic(), 4.0F));
        assertFalse(PlayerActions.breakBlock(kim, new BlockPos(6, 64, 5)));
        assertFalse(PlayerActions.placeBlock(kim, new BlockPos(6, 65, 5), Blocks.STONE.m_49966_()));
        assertTrue(kim.serverLevel().m_46859_(new BlockPos(6, 65, 5)));
        assertEquals(InteractionResult.PASS, PlayerActions.useBlock(kim, new BlockPos(6, 64, 5)));
        kim.getInventory().m_36054_(new ItemStack(Items.APPLE, 1));
        assertEquals(0, ItemActions.useItem(kim, InteractionHand.MAIN_HAND));
        assertFalse(ItemActions.interact(kim, InteractionHand.MAIN_HAND, EntityType.f_20557_.m_20615_(kim.serverLevel())));
        TestHost.run("tp Kim 50 65 50", "tick 1");
        // The teleport to 50 65 50 is undone, so Kim stays at 5 65 5.
        assertEquals(new BlockPos(5, 65, 5), kim.m_20183_());

        TestHost.run("Kim: /afk off");
        // After /afk off the same use, damage and break all succeed, so the earlier refusals came
        // from AFK and not from the setup.
        assertEquals(InteractionResult.SUCCESS, PlayerActions.useBlock(kim, new BlockPos(6, 64, 5)));
        assertTrue(kim.hurt(kim.damageSources().generic(), 4.0F));
        assertTrue(PlayerActions.breakBlock(kim, new BlockPos(6, 64, 5)));
    }
}
