/*
 * Tests player event handling on tribe land. It covers fights in a spawn chunk under Allow-PvP and
 * Allow-PvE, switches in a claim, ender pearls landing in another tribe's land, join messages,
 * enter and leave notices, respawning at the tribe spawn, and tribe chat mode. Each test starts
 * from the wolves helper and checks messages, health, positions and cancelled events. Several
 * repeat a step in the nether to show that claims and spawn chunks there have no effect.
 */
package com.cyvania.tribesnextdoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class PlayerListenerTest {

    @TempDir
    File root;

    /** alice's Wolves claim chunk 12,12 (blocks 192..207) with its spawn at 200 64 200. */
    private static TestServer wolves(File root) {
        TestServer server = new TestServer(root);
        // carol gets tribes.bypass but joins no tribe, so she is the bypass case for switches and
        // pearls.
        server.run("alice join", "bob join", "carol join", "carol grant tribes.bypass", "alice walk 200 64 200",
                "alice /t new Wolves");
        return server;
    }

    @ParameterizedTest
    @CsvSource({ "false, true", "true, false", "true, true" })
    void fightsInASpawnChunkFollowAllowPvPAndAllowPvE(boolean pvp, boolean pve) throws Exception {
        TestServer.config(root, "Allow-PvP: false", "Allow-PvP: " + pvp, "Allow-PvE: true", "Allow-PvE: " + pve);
        try (TestServer server = wolves(root)) {
            // alice and the zombie stand in the spawn chunk, bob outside the claim; alice's arrow
            // leaves the spawn chunk, and a dispenser's has no shooter.
            server.run("bob walk 120 64 120", "mob z zombie 201 64 201");
            String out = server.run("bob shoot alice", "alice hit bob", "alice shoot bob", "alice shoot z", "z hit alice",
                    "dispenser shoot alice", "alice health", "bob health", "z health");
            int p = pvp ? 2 : 0;
            int e = pve ? 2 : 0;
            // Each allowed hit costs 2. alice takes bob's arrow under PvP, plus the zombie's hit
            // and the dispenser's arrow under PvE. bob takes both of alice's attacks under PvP,
            // and the zombie takes alice's arrow under PvE. With pvp true and pve false that gives
            // alice 18, bob 16 and the zombie 20.
            assertTrue(out.endsWith("alice health " + (20 - p - 2 * e) + "\nbob health " + (20 - 2 * p) + "\nz health " + (20 - e)), out);

            // The nether chunk at the spawn's coordinates is no spawn chunk.
            server.run("alice tp 200 64 200 world_nether", "bob tp 201 64 201 world_nether", "bob hit alice");
            // bob's hit in the nether costs alice 2 more under every setting.
            assertEquals("alice health " + (18 - p - 2 * e), server.run("alice health"));
        }
    }

    @Test
    void switchesInAClaimCanOnlyBeUsedByMembersAndBypass() {
        try (TestServer server = wolves(root)) {
            server.run("block 200 64 200 lever", "block 201 64 201 stone_button", "block 202 63 202 stone_plate");
            String out = server.run("bob click 200 64 200", "bob click 201 64 201 left", "bob click 202 63 202 physical");
            // A right click, a left click and a physical press on a plate are each cancelled for
            // bob.
            assertEquals("PlayerInteractEvent cancelled\nPlayerInteractEvent cancelled\nPlayerInteractEvent cancelled", out);
            // The empty output shows that alice as a member, carol with bypass, and bob at 203 63
            // 203, where no switch stands, are not stopped.
            assertEquals("", server.run("alice click 200 64 200", "carol click 201 64 201", "bob click 203 63 203"));
        }
    }

    @Test
    void aPearlLandingInAnotherTribesClaimDamagesTheThrower() {
        try (TestServer server = wolves(root)) {
            String out = server.run("bob walk 120 64 120", "bob pearl 204 64 204", "bob health", "bob where");
            // bob lands at 204 64 204 but drops from 20 to 16 health.
            assertTrue(out.endsWith("bob health 16\nbob at world 204 64 204"), out);
            out = server.run("alice pearl 204 64 204", "alice health", "carol pearl 204 64 204", "carol health");
            assertTrue(out.contains("alice health 20") && out.contains("carol health 20"), out);
            out = server.run("bob tp 120 64 120 world_nether", "bob pearl 204 64 204", "bob health");
            // Thrown from the nether, the pearl costs bob nothing more, so he stays at 16.
            assertEquals("bob health 16", out);
        }
    }

    @Test
    void joinShowsVersionInviteJoinMessageChiefWarningAndCivilisationInvites() {
        try (TestServer server = wolves(root)) {
            // dave's Forest invites Wolves and alice invites bob to the tribe; both then quit so
            // their next joins show the stored notices.
            server.run("dave join", "dave money 500", "dave walk 40 64 40", "dave /t new Bears", "dave /civ new Forest",
                    "dave /civ add Wolves", "alice /t set msg hello wolves", "alice /t add bob", "alice quit", "bob quit");
            String out = server.run("alice join");
            // alice, chief of a one-member tribe, gets the version, the small-tribe warning, the
            // tribe message and the civilisation invites.
            assertEquals("alice: [TribesNextDoor] Running tribes version 1.0\n"
                    + "alice: **YOU HAVE UNDER THE PREFFERED AMOUNT OF PEOPLE IN YOUR TRIBE**\n"
                    + "alice: Wolves: hello wolves \n"
                    + "alice: [TribesNextDoor] Your tribe has been invited to join the civilisation(s): Forest, ", out);
            out = server.run("bob join");
            // bob is not yet a member, so he gets the tribe invite instead of the tribe message.
            assertEquals("bob: [TribesNextDoor] Running tribes version 1.0\n"
                    + "bob: [TribesNextDoor] You have been invited to the tribe: Wolves\n"
                    + "bob: [TribesNextDoor] Type /t accept to accept it, or /t decline to decline it", out);

            // At three members the chief is not warned; civilisation invites are for the chief.
            server.run("bob /t accept", "alice /t add carol", "carol /t accept", "alice quit", "bob quit");
            out = server.run("alice join", "bob join");
            assertEquals("alice: [TribesNextDoor] Running tribes version 1.0\nalice: Wolves: hello wolves \n"
                    + "alice: [TribesNextDoor] Your tribe has been invited to join the civilisation(s): Forest, \n"
                    + "bob: [TribesNextDoor] Running tribes version 1.0\nbob: Wolves: hello wolves ", out);
        }
    }

    @Test
    void enteringAndLeavingTribeLandAndItsSpawnChunkAreAnnounced() {
        try (TestServer server = wolves(root)) {
            // A second chunk at x 216 is claimed so that moving between two chunks of one tribe
            // can be checked.
            server.run("alice walk 216 64 200", "alice /t claim");
            assertEquals("bob: [TribesNextDoor] Entering Wolves", server.run("bob walk 216 64 200"));
            // Moving within Wolves land prints no entering line, only the [Spawn] marker for the
            // spawn chunk.
            assertEquals("bob: [Spawn]", server.run("bob walk 200 64 200"));
            assertEquals("bob: [TribesNextDoor] Leaving Wolves", server.run("bob walk 150 64 200"));
            assertEquals("bob: [TribesNextDoor] Entering the tribe Wolves\nbob: [Spawn]", server.run("bob tp 201 64 201"));
            // A teleport uses its own entering wording, and leaving by teleport to the unclaimed
            // 216 64 216 prints nothing.
            assertEquals("bob: [TribesNextDoor] Entering the tribe Wolves", server.run("bob tp 216 64 216", "bob tp 216 64 200"));
            // In the nether none of these moves prints anything, even at the spawn's coordinates.
            assertEquals("", server.run("bob tp 150 64 200 world_nether", "bob walk 200 64 200", "bob walk 150 64 200",
                    "bob tp 201 64 201"));
        }
    }

    @Test
    void membersRespawnAtTheirTribeSpawnInItsEnvironment() {
        try (TestServer server = wolves(root)) {
            server.run("alice walk 30 64 30", "bob walk 30 64 30");
            assertEquals("alice respawned at world 200 64 200\nbob respawned at world 128 64 128",
                    server.run("alice respawn", "bob respawn"));
            assertEquals("alice at world 200 64 200", server.run("alice where"));
            server.run("alice tp 30 64 30 world_nether");
            // Dying in the nether sends even a member to 128 64 128.
            assertEquals("alice respawned at world 128 64 128", server.run("alice respawn"));
        }
    }

    @Test
    void inTribeChatModePlainChatGoesToTheTribeOnly() {
        try (TestServer server = wolves(root)) {
            server.run("alice /t add bob", "bob /t accept");
            assertEquals("bob: [TribesNextDoor] Tribe chat: ON", server.run("bob /tc"));
            assertEquals("alice: [Tribe] (bob) hi wolves\nbob: [Tribe] (bob) hi wolves\nAsyncPlayerChatEvent cancelled",
                    server.run("bob say hi wolves"));
            String out = server.run("alice say hi all");
            // alice has not turned on tribe chat mode, so her chat stays public.
            assertTrue(out.contains("carol: <alice> hi all"), out);

            server.run("bob /tc");
            assertTrue(server.run("bob say public").contains("carol: <bob> public"));
            server.run("bob /tc", "bob /t leave");
            out = server.run("bob say left");
            assertTrue(out.contains("carol: <bob> left"), out);
            // Even with the mode switched back on, bob's chat after leaving the tribe is public
            // and no tribe line reaches alice.
            assertFalse(out.contains("alice: [Tribe]"), out);
        }
    }
}
