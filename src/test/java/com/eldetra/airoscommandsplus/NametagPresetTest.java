/*
 * Checks the nametag preset end to end. An operator toggles it by command, and the server sends a
 * preset packet to each online player and sets the runtime flag. The renderer mixin's private
 * check then decides visibility from sneaking and aim. The check is reached by reflection, so its
 * name and its static Player parameter must stay in step with the mixin.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import com.eldetra.airoscommandsplus.mixin.client.AirosEntityRendererMixin;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class NametagPresetTest {
    @TempDir
    Path dir;

    /** What the renderer mixin decides for that player's nametag (no Mixin runtime: its check is called). */
    private static boolean tagShown(Player player) throws Exception {
        Method check = AirosEntityRendererMixin.class.getDeclaredMethod("airosCommandsPlus$canShowAiroName", Player.class);
        check.setAccessible(true);
        // invoke(null, ...) works only because the check is static; an instance method would throw
        // here.
        return (boolean) check.invoke(null, player);
    }

    // J24: /nametag settings airo-preset on|off sends AirosNametagPresetPacket to every client and sets the
    // runtime flag; with the preset on, a sneaking player's tag shows only while the crosshair is on them
    @Test
    void presetIsSentToClientsAndHidesSneakingTagsUnlessAimedAt() throws Exception {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "op Alex");
        TestHost.settle("Alex", "Steve");
        TestHost.run("tp Steve 0.5 64 2.5");
        TestHost.alexLooksSouth();
        ServerPlayer steve = Host.server.getPlayerList().m_11255_("Steve");
        steve.setShiftKeyDown(true);
        // With the preset still off, sneaking alone does not hide the tag; this is the baseline
        // the later assertions differ from.
        assertTrue(tagShown(steve));

        // Cleared so only packets caused by the command are compared; earlier join traffic would
        // otherwise break the exact list match.
        Host.sentPackets.clear();
        List<String> out = TestHost.run("Alex: /nametag settings airo-preset on", "tick");
        assertTrue(out.contains("[Alex] Airo nametag preset is now ON."), out.toString());
        // Other packet types are filtered out first, and the expected list then holds one preset
        // packet per player in join order.
        assertEquals(List.of(new Host.SentPacket("Alex", "AirosNametagPresetPacket"), new Host.SentPacket("Steve", "AirosNametagPresetPacket")),
                Host.sentPackets.stream().filter(sent -> sent.message().equals("AirosNametagPresetPacket")).toList());
        assertTrue(AirosNametagRuntime.isAiroPresetEnabled());
        assertTrue(tagShown(steve));
        // Moving the sneaking player from x 0.5 to x 3.5 takes them off the line the operator
        // looks along after alexLooksSouth, so the tag hides; releasing sneak shows it again.
        TestHost.run("tp Steve 3.5 64 2.5", "tick");
        assertFalse(tagShown(steve));
        steve.setShiftKeyDown(false);
        assertTrue(tagShown(steve));

        steve.setShiftKeyDown(true);
        TestHost.run("Alex: /nametag settings airo-preset off");
        assertFalse(AirosNametagRuntime.isAiroPresetEnabled());
        // With the preset off, the same sneaking, off-aim player shows a tag again, so the flag
        // alone gates the hiding.
        assertTrue(tagShown(steve));
    }
}
