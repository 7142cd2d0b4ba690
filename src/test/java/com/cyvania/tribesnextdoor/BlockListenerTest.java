/*
 * Checks block protection on tribe land. Outsiders are stopped from breaking, placing and emptying
 * buckets in a claim, while members, a player holding tribes.bypass and anyone in the nether at
 * the same coordinates are not. It also checks explosions in a claim: creeper and TNT blasts
 * destroy nothing there, and other explosions are rebuilt ten ticks later. With
 * Ground-Regen-From-Explosions set to false in the config, neither of these happens.
 */
package com.cyvania.tribesnextdoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockListenerTest {

    @TempDir
    File root;

    /** alice's Wolves claim chunk 12,12 (blocks 192..207) with its spawn at 200 64 200. */
    private static TestServer wolves(File root) {
        TestServer server = new TestServer(root);
        // carol receives tribes.bypass without joining a tribe, so she stands for the bypass case.
        server.run("alice join", "bob join", "carol join", "carol grant tribes.bypass", "alice walk 200 64 200",
                "alice /t new Wolves");
        return server;
    }

    @Test
    void outsidersCannotBreakPlaceOrEmptyBucketsInAClaimButMembersBypassAndTheNetherCan() {
        try (TestServer server = wolves(root)) {
            String out = server.run("bob break 200 63 200", "bob place dirt 201 64 201", "bob bucket 202 63 202", "bob health",
                    "block 200 63 200", "block 201 64 201", "block 202 64 202");
            assertTrue(out.contains("bob: [TribesNextDoor] You can't break blocks in other peoples tribes\nBlockBreakEvent cancelled"), out);
            assertTrue(out.contains("bob: [TribesNextDoor] Nope!\nBlockPlaceEvent cancelled"), out);
            assertTrue(out.contains("bob: [TribesNextDoor] Empty your bucket elsewhere!\nPlayerBucketEmptyEvent cancelled"), out);
            // After the three refused actions bob has gone from 20 to 18 health, and the stone is
            // still there with no dirt or water placed.
            assertTrue(out.contains("bob health 18\nblock 200 63 200 world: STONE\nblock 201 64 201 world: AIR\nblock 202 64 202 world: AIR"), out);

            out = server.run("alice break 200 63 200", "alice place dirt 201 64 201", "alice bucket 202 63 202",
                    "carol break 203 63 203", "carol place dirt 204 64 204", "carol bucket 205 63 205", "carol health");
            // The six actions by alice and carol print no message and cancel no event, and carol
            // keeps 20 health.
            assertEquals("carol health 20", out);
            // A bucket aimed at y 63 empties into the block above it, so water is looked for at y
            // 64.
            assertEquals("block 200 63 200 world: AIR\nblock 201 64 201 world: DIRT\nblock 202 64 202 world: WATER\n"
                    + "block 203 63 203 world: AIR\nblock 204 64 204 world: DIRT\nblock 205 64 205 world: WATER",
                    server.run("block 200 63 200", "block 201 64 201", "block 202 64 202", "block 203 63 203", "block 204 64 204",
                            "block 205 64 205"));

            // The nether chunk at the claim's coordinates reads as claimed; its environment frees it.
            out = server.run("bob tp 200 64 200 world_nether", "bob break 200 63 200", "bob place dirt 201 64 201",
                    "bob bucket 202 63 202", "bob health");
            // bob stays at 18, so the nether actions cost him nothing.
            assertEquals("bob health 18", out);
            assertEquals("block 200 63 200 world_nether: AIR\nblock 201 64 201 world_nether: DIRT\nblock 202 64 202 world_nether: WATER",
                    server.run("block 200 63 200 world_nether", "block 201 64 201 world_nether", "block 202 64 202 world_nether"));
        }
    }

    @Test
    void creeperAndTntDestroyNothingInAClaimAndOtherExplosionsArePutBackTenTicksLater() {
        try (TestServer server = wolves(root)) {
            // A lever and a wood block near the blast point show that rebuilt blocks keep their
            // type.
            server.run("block 201 61 199 lever", "block 199 62 201 wood");
            server.run("explode creeper 200 61 200", "explode tnt 200 61 200");
            // Neither blast type in the claim removes the stone at the centre.
            assertEquals("block 200 61 200 world: STONE", server.run("block 200 61 200"));

            server.run("explode other 200 61 200", "tick 9");
            // After 9 ticks the blocks are still missing; the tenth tick below brings them back.
            assertEquals("block 200 61 200 world: AIR\nblock 201 61 199 world: AIR", server.run("block 200 61 200", "block 201 61 199"));
            server.run("tick 1");
            // Stone at 198 59 202 is rebuilt too, since it lay within the blast.
            assertEquals("block 200 61 200 world: STONE\nblock 201 61 199 world: LEVER\nblock 199 62 201 world: WOOD\n"
                    + "block 198 59 202 world: STONE",
                    server.run("block 200 61 200", "block 201 61 199", "block 199 62 201", "block 198 59 202"));

            // Unclaimed land and the nether at the claim's coordinates are not put back.
            server.run("explode creeper 100 61 100", "explode other 200 61 200 world_nether", "tick 10");
            // The creeper blast at 100 61 100, outside any claim, leaves air.
            assertEquals("block 100 61 100 world: AIR\nblock 200 61 200 world_nether: AIR",
                    server.run("block 100 61 100", "block 200 61 200 world_nether"));
        }
    }

    @Test
    void withGroundRegenOffExplosionsInAClaimDestroyForGood() throws Exception {
        // Runs before the server is created on the same root, so the server starts with
        // regeneration set to false.
        TestServer.config(root, "Ground-Regen-From-Explosions: true", "Ground-Regen-From-Explosions: false");
        try (TestServer server = wolves(root)) {
            server.run("explode creeper 200 61 200", "explode other 204 61 204", "tick 10");
            // With regeneration off, even the creeper blast in the claim removes its block, and
            // the other explosion is not rebuilt after 10 ticks.
            assertEquals("block 200 61 200 world: AIR\nblock 204 61 204 world: AIR", server.run("block 200 61 200", "block 204 61 204"));
        }
    }
}
