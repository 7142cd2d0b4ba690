/*
 * Exercises the public API classes and the item-removal utility on a test server. Each test sets
 * the world up with scripted player commands and then passes one nested Runnable class, not an
 * instance, to asPlugin. The assertions inside run call the APIs directly. The test then checks
 * command output, and in several tests checks it again after a restart to show the changes were
 * stored.
 */
package com.cyvania.tribesnextdoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvania.tribesnextdoor.api.ChatAPI;
import com.cyvania.tribesnextdoor.api.ChunkAPI;
import com.cyvania.tribesnextdoor.api.CivilisationAPI;
import com.cyvania.tribesnextdoor.api.ResidentAPI;
import com.cyvania.tribesnextdoor.api.TribeAPI;
import com.cyvania.tribesnextdoor.tribe.Civilisation;
import com.cyvania.tribesnextdoor.tribe.Tribe;

class ApiTest {

    /**
     * JUnit gives each test its own fresh temporary directory, so no saved data passes between
     * tests.
     */
    @TempDir
    File root;

    public static class MakeTribe implements Runnable {
        public void run() {
            // The tribe must not exist beforehand. The lookups below use other letter cases, so
            // tribe names match regardless of case.
            assertNull(TribeAPI.getTribe("Wolves"));
            TribeAPI.makeTribe("Wolves", "alice", "alice");
            Tribe wolves = TribeAPI.getTribe("wOLVES");
            assertEquals("Wolves", wolves.getName());
            assertTrue(TribeAPI.isTribe("wolves"));
            assertTrue(ResidentAPI.isChief("alice"));
            // A spawn refused in an unclaimed chunk stays where it was.
            Player alice = Bukkit.getPlayerExact("alice");
            wolves.setSpawn(alice, new Location(alice.getWorld(), 40, 64, 40));
            // x 200 is where alice stood when Wolves was made, so the spawn at 40 64 40 was not
            // accepted.
            assertEquals(200, wolves.getSpawnLoc().getBlockX());
        }
    }

    public static class ChangeMembers implements Runnable {
        public void run() {
            Tribe wolves = TribeAPI.getTribe("wolves");
            TribeAPI.addToTribe(wolves, "bob");
            TribeAPI.addToTribe(wolves, "carol");
            assertTrue(ResidentAPI.isInTribe("carol", wolves));
            TribeAPI.addElder(wolves, "carol");
            assertTrue(ResidentAPI.isElder("carol"));
            TribeAPI.removeElder(wolves, "carol");
            assertFalse(ResidentAPI.isElder("carol"));
            TribeAPI.removeFromTribe(wolves, "carol");
            assertFalse(ResidentAPI.isInTribe("carol"));
            wolves.tribeTeleport(Bukkit.getPlayerExact("carol"), Bukkit.getPlayerExact("alice"));
            // carol was just removed, so she ends at x 128 rather than the Wolves spawn at 200;
            // 128 is also where a tribeless player respawns in PlayerListenerTest.
            assertEquals(128, Bukkit.getPlayerExact("carol").getLocation().getBlockX());
            TribeAPI.changeChief(wolves, "bob");
            assertTrue(ResidentAPI.isChief("bob"));
            // Handing the chief role to bob keeps alice in the tribe as an elder.
            assertTrue(ResidentAPI.isElder("alice"));
        }
    }

    @Test
    void tribeApiMakesATribeAndChangesItsMembersAndRoles() {
        try (TestServer server = new TestServer(root)) {
            server.run("alice join", "bob join", "carol join", "alice walk 200 64 200");
            server.asPlugin(MakeTribe.class);
            server.asPlugin(ChangeMembers.class);
            // Two rounds: the first checks the live state and the second the state reloaded by
            // restart, after which alice must join again.
            for (int i = 0; i < 2; i++) {
                String info = server.run("alice /t Wolves", "alice /resident carol");
                assertTrue(info.contains("alice: Chief: bob"), info);
                assertTrue(info.contains("alice: Elders [1]: alice"), info);
                assertTrue(info.contains("alice: Residents [2]: alice, bob"), info);
                // carol was removed, so her resident info shows no tribe, and the lists hold alice
                // and bob only.
                assertTrue(info.contains("alice: Tribe: None"), info);
                server.restart();
                server.run("alice join");
            }
        }
    }

    public static class Invite implements Runnable {
        public void run() {
            // bob has an invite from /t add but has not accepted, so he is invited yet outside the
            // tribe; carol was never invited.
            assertTrue(ResidentAPI.hasInvite("bob"));
            assertFalse(ResidentAPI.hasInvite("carol"));
            assertEquals("Wolves", ResidentAPI.getInviteTribeName("bob"));
            // assertSame shows that the invite lookup and the resident lookup give back the very
            // Tribe object the name lookup returns.
            assertSame(TribeAPI.getTribe("Wolves"), ResidentAPI.getInviteTribe("bob"));
            assertSame(TribeAPI.getTribe("Wolves"), ResidentAPI.getTribe("alice"));
            assertFalse(ResidentAPI.isInTribe("bob"));
        }
    }

    @Test
    void residentApiSeesAnInvite() {
        try (TestServer server = new TestServer(root)) {
            server.run("alice join", "bob join", "alice walk 200 64 200", "alice /t new Wolves", "alice /t add bob");
            server.asPlugin(Invite.class);
        }
    }

    public static class Claim implements Runnable {
        public void run() {
            Player alice = Bukkit.getPlayerExact("alice");
            // alice stands at x 216, in the chunk east of the one claimed when Wolves was founded
            // at 200.
            Chunk chunk = alice.getLocation().getChunk();
            Tribe wolves = TribeAPI.getTribe("Wolves");
            assertFalse(ChunkAPI.isClaimed(chunk));
            assertEquals("None", ChunkAPI.getOwnerName(chunk));
            assertNull(ChunkAPI.getOwner(chunk));
            assertFalse(ChunkAPI.ownsChunk(wolves, chunk));
            // legitClaim claims alice's current chunk; the queries after it accept either the
            // Player or the Chunk.
            ChunkAPI.legitClaim(wolves, alice);
            assertTrue(ChunkAPI.isClaimed(alice));
            assertEquals("Wolves", ChunkAPI.getOwnerName(alice));
            assertSame(wolves, ChunkAPI.getOwner(chunk));
            assertTrue(ChunkAPI.ownsChunk(wolves, chunk));
        }
    }

    @Test
    void chunkApiClaimsAndLooksUpAChunk() {
        try (TestServer server = new TestServer(root)) {
            server.run("alice join", "alice walk 200 64 200", "alice /t new Wolves", "alice walk 216 64 200");
            server.asPlugin(Claim.class);
            server.restart();
            String here = server.run("alice join", "alice walk 216 64 200", "alice /t here", "alice /t", "bob join", "bob break 216 63 200");
            assertTrue(here.contains("alice: Tribe: Wolves"), here);
            // After the restart, 2 claimed chunks (the founding one plus this one) and the
            // cancelled break by bob show the claim was saved.
            assertTrue(here.contains("alice: Claimed: 2/6"), here);
            assertTrue(here.contains("BlockBreakEvent cancelled"), here);
        }
    }

    public static class JoinCiv implements Runnable {
        public void run() {
            Civilisation alba = CivilisationAPI.getCivilisation("Alba");
            Tribe bears = TribeAPI.getTribe("Bears");
            assertNull(CivilisationAPI.getCivilisation(bears));
            // Bears joins directly, with no invite or accept step.
            CivilisationAPI.addToCivilisation(alba, bears);
            assertSame(alba, CivilisationAPI.getCivilisation(bears));
            Player bob = Bukkit.getPlayerExact("bob");
            alba.tpTribeSpawn(bob, TribeAPI.getTribe("Wolves"));
            // bob, though in Bears, is sent to the Wolves spawn at x 200.
            assertEquals(200, bob.getLocation().getBlockX());
            alba.setName("Albion");
            assertNull(CivilisationAPI.getCivilisation("Alba"));
            // After the rename the old name finds nothing and the new one finds the same object,
            // so lookups follow the rename.
            assertSame(alba, CivilisationAPI.getCivilisation("Albion"));
        }
    }

    @Test
    void civilisationApiAddsATribeAndRenames() {
        try (TestServer server = new TestServer(root)) {
            // The 1000 given to alice covers the $100.00 that /civ new costs, and Bears is founded
            // at 40 64 40, well away from the Wolves claim.
            server.run("alice join", "bob join", "alice money 1000", "alice walk 200 64 200", "alice /t new Wolves",
                    "alice /civ new Alba", "bob walk 40 64 40", "bob /t new Bears");
            server.asPlugin(JoinCiv.class);
            for (int i = 0; i < 2; i++) {
                String civ = server.run("bob /civ", "bob /t");
                assertTrue(civ.contains("bob: Head tribe: Wolves"), civ);
                assertTrue(civ.contains("bob: Other tribes: Bears"), civ);
                assertTrue(civ.contains("bob: Civilisation: Albion"), civ);
                server.restart();
                server.run("bob join");
            }
        }
    }

    /** Takes gold blocks of data 0 only: 10, then a whole stack of 54, from stacks of 6 (data 1), 64 and 6. */
    public static class RemoveItems implements Runnable {
        public void run() {
            Inventory inventory = Bukkit.getPlayerExact("alice").getInventory();
            inventory.addItem(new ItemStack(Material.GOLD_BLOCK, 6, (byte) 1), new ItemStack(Material.GOLD_BLOCK, 70));
            // The ItemStack only gives the kind to match, with amount 1; the count taken comes
            // from the last argument.
            TribesNextDoor.getInstance().getUtil().removeItem(inventory, new ItemStack(Material.GOLD_BLOCK, 1), 10);
            TribesNextDoor.getInstance().getUtil().removeItem(inventory, new ItemStack(Material.GOLD_BLOCK, 1), 54);
        }
    }

    @Test
    void utilRemovesTheAmountAskedOfMatchingItemsOnly() {
        try (TestServer server = new TestServer(root)) {
            server.run("alice join");
            server.asPlugin(RemoveItems.class);
            // Of the 70 data-0 blocks, 10 and then 54 are taken, leaving 6; the 6 blocks of data 1
            // stay, so two stacks of 6 remain.
            assertEquals("alice items GOLD_BLOCK x6, GOLD_BLOCK x6", server.run("alice items"));
        }
    }

    public static class Chat implements Runnable {
        public void run() {
            ChatAPI.sendTribeMessage("Guard", "wolves gather", TribeAPI.getTribe("Wolves"));
            // The first call names a sender, shown in parentheses; this one has none, so the line
            // is just [Tribe] and the text.
            ChatAPI.sendTribeMessage("dawn comes", TribeAPI.getTribe("Wolves"));
        }
    }

    @Test
    void chatApiSendsToTheTribeOnly() {
        try (TestServer server = new TestServer(root)) {
            server.run("alice join", "bob join", "alice walk 200 64 200", "alice /t new Wolves");
            server.asPlugin(Chat.class);
            String chat = server.output();
            assertTrue(chat.contains("alice: [Tribe] (Guard) wolves gather"), chat);
            assertTrue(chat.contains("alice: [Tribe] dawn comes"), chat);
            // bob is online but not in Wolves, so no tribe line may reach him.
            assertFalse(chat.contains("bob: [Tribe]"), chat);
        }
    }
}
