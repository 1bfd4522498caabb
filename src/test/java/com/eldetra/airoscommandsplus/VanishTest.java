/*
 * Tests vanish with Alex, Steve and Bob through console lines. The outcome is read in three
 * places: the chat lines run returns, Steve's invisible flag and the lookup of his m_20148_ in the
 * client's f_108617_. Packets recorded on a player's f_8906_ through standinSent are also checked.
 * The assertEquals calls compare whole lists, so an extra, missing or reordered line fails.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientHost;
import standin.Host;

class VanishTest {
    @TempDir
    Path dir;

    private static ServerPlayer player(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    // J16: a vanished player is hidden from others (client list, entity, /online), shown to an allowed viewer
    @Test
    void vanishHidesFromOthersAndSelectiveVanishShowsToAllowedViewers() {
        TestHost.boot(dir);
        // Steve is opped because, as the admin test shows, /vanish from an unopped player is an
        // unknown command; 100 ticks let periodic refreshes run before the packet check.
        TestHost.run("join Alex", "join Steve", "join Bob", "op Steve", "tick 100");
        ServerPlayer steve = player("Steve");
        // With nobody vanished the logins and periodic refreshes send no spawn packets.
        assertTrue(player("Alex").f_8906_.standinSent().stream().noneMatch(p -> p instanceof ClientboundAddEntityPacket));

        List<String> out = TestHost.run("Steve: /vanish", "Alex: /online", "Steve: /online");
        // Steve's confirmation comes before the fake leave messages. Alex's /online counts 2
        // without Steve, while Steve's own counts 3 including himself.
        assertEquals(List.of("[Steve] Airo Vanish+ enabled.", "[Alex] Steve left the world", "[Bob] Steve left the world",
                "[Alex] Online (2): Alex, Bob", "[Steve] Online (3): Alex, Bob, Steve"), out);
        assertTrue(steve.isInvisible());
        // The client here is Alex's: once Steve allows Alex below, the same lookup finds Steve
        // again.
        assertNull(ClientHost.player().f_108617_.m_104949_(steve.m_20148_()));
        assertTrue(player("Alex").f_8906_.standinSent().stream().anyMatch(p -> p instanceof ClientboundRemoveEntitiesPacket remove
                && remove.getEntityIds()[0] == steve.m_19879_()));

        out = TestHost.run("Steve: /sv allow Alex", "Steve: /sv allow Nobody", "Alex: /online", "Bob: /online", "Steve: /sv get");
        // An unknown viewer name is refused with a hint, and Bob, not allowed, still counts 2.
        assertEquals(List.of("[Steve] Alex can now see Steve while vanished.",
                "[Steve] Unknown viewer: Nobody. Use /sv cache after they join, or use an online player name.",
                "[Alex] Online (3): Alex, Bob, Steve", "[Bob] Online (2): Alex, Bob",
                "[Steve] Players who can see Steve while vanished: Alex"), out);
        assertNotNull(ClientHost.player().f_108617_.m_104949_(steve.m_20148_()));

        out = TestHost.run("Steve: /selectivevanish deny Alex", "Steve: /v off", "Bob: /online");
        // On /v off the join messages go out before Steve's confirmation, the reverse of the order
        // when he vanished.
        assertEquals(List.of("[Steve] Alex can no longer see Steve while vanished.", "[Alex] Steve joined the world",
                "[Bob] Steve joined the world", "[Steve] Airo Vanish+ disabled.", "[Bob] Online (3): Alex, Bob, Steve"), out);
        assertFalse(steve.isInvisible());
        assertNotNull(ClientHost.player().f_108617_.m_104949_(steve.m_20148_()));
    }

    // An admin vanishes another player: staff who see vanished players are told, the target is told,
    // a player joining later gets the hide packet at login, and players without the admin node cannot vanish.
    @Test
    void adminVanishesAnotherPlayerAndLateJoinersAreHiddenFromAtLogin() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "join Bob", "op Steve");
        List<String> out = TestHost.run("Steve: /airo vanish Bob on", "Bob: /vanish off");
        assertEquals(List.of("[Bob] Airo Vanish+ enabled.", "[Steve] Bob vanish enabled.", "[Alex] Bob left the world",
                "[Steve] [Airo Vanish+] Bob vanished."), out.subList(0, 4));
        // startsWith because the error line goes on past this prefix; Bob has no op, so his
        // /vanish off is not a known command.
        assertTrue(out.get(4).startsWith("[Bob] Unknown or incomplete command"), out.toString());

        TestHost.run("join Carl");
        // Carl joined after Bob vanished, so the info-removal packet naming Bob must have been
        // sent at Carl's login.
        assertTrue(player("Carl").f_8906_.standinSent().stream().anyMatch(p -> p instanceof ClientboundPlayerInfoRemovePacket remove
                && remove.profileIds().contains(player("Bob").m_20148_())));
        assertEquals(List.of("[Carl] Online (3): Alex, Carl, Steve"), TestHost.run("Carl: /online"));
    }

    // Vanished players see each other: Bob sees the vanished Steve only while Bob is vanished too.
    @Test
    void vanishedPlayersSeeEachOther() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "join Bob", "op Steve", "Steve: /vanish", "console: /vanish Bob on");
        assertEquals(List.of("[Bob] Online (2): Alex, Bob", "[Bob] Online (3): Alex, Bob, Steve"),
                TestHost.run("console: /vanish Bob off", "Bob: /online", "console: /vanish Bob on", "Bob: /online")
                        .stream().filter(line -> line.startsWith("[Bob] Online")).toList());
    }
}
