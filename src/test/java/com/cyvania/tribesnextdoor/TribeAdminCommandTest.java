/*
 * Drives /tribeadmin from the console and as players against two tribes that wolvesAndBears sets
 * up, with the op dave acting as admin. Each test asserts on the lines sent to the console and to
 * players. The tests cover the permission gate, backups, adding and kicking members, deleting and
 * renaming, bonus chunks, teleporting to a tribe spawn, setting the chief and the login message.
 */
package com.cyvania.tribesnextdoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.cyvania.tribesnextdoor.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TribeAdminCommandTest {

    @TempDir
    File root;

    /** alice leads Wolves at 200 64 200, carol Bears at 100 64 100; bob and the op dave are online. */
    private TestServer wolvesAndBears() {
        TestServer server = new TestServer(root);
        // The two tribes are 100 blocks apart on each axis and away from the spawn, so both can be
        // founded.
        server.run("alice join", "bob join", "carol join", "dave join", "dave op", "alice walk 200 64 200",
                "alice /t new Wolves", "carol walk 100 64 100", "carol /t new Bears");
        return server;
    }

    @Test
    void onlyPlayersWithTheAdminNodeAreAnswered() {
        try (TestServer server = wolvesAndBears()) {
            // The console gets no reply at all, not even a usage line.
            assertEquals("", server.run("/tribeadmin delete Wolves"));
            has(server.run("dave /tribeadmin"), "dave: Incorrect usage");
            // bob is refused first; once granted tribes.admin, his second delete removes Wolves,
            // so the list shows Bears alone.
            has(server.run("bob /tribeadmin delete Wolves", "bob grant tribes.admin", "bob /tribeadmin delete Wolves", "/t list"),
                    "bob: [TribesNextDoor] You do not have permission for this command");
            has(server.run("/t list"), "console:  Bears [1], ");
            assertFalse(server.run("/t list").contains("Wolves"));
        }
    }

    @Test
    void backupCopiesConfigAndTribeData() {
        try (TestServer server = wolvesAndBears()) {
            // The extra argument is refused with the usage line before the plain backup succeeds,
            // so exactly one backup folder is expected.
            has(server.run("dave /tribeadmin backup now", "dave /tribeadmin backup"),
                    "dave: Correct usage is: /tribeadmin backup", "dave: Backup successful");
            File[] backups = server.file("plugins/TribesNextDoor/Backup").listFiles();
            assertEquals(1, backups.length);
            assertTrue(new File(backups[0], "config.yml").length() > 0);
            assertTrue(new File(backups[0], "TribeData.yml").length() > 0);
        }
    }

    @Test
    void addAndKickMembersOfANamedTribe() {
        try (TestServer server = wolvesAndBears()) {
            // Tribe names match without regard to case, so "wolves" finds Wolves; carol already
            // leads Bears, zed is not online, and leaving out the tribe gives the usage line.
            has(server.run("dave /tribeadmin add bob wolves", "dave /tribeadmin add carol Wolves", "dave /tribeadmin add zed Wolves",
                    "dave /tribeadmin add bob", "bob /resident"),
                    "alice: [TribesNextDoor] bob has been added to the tribe", "dave: That person is already in a tribe",
                    "dave: There is no player online with that name", "dave: Correct usage is: /tribeadmin add [name] [tribe]",
                    "bob: Tribe: Wolves");
            // A kick names the tribe, so kicking bob, who is in Wolves, from Bears is refused;
            // after the kick each tribe has one member.
            has(server.run("dave /tribeadmin kick bob Bears", "dave /tribeadmin kick bob Wolves", "bob /resident", "/t list"),
                    "dave: That person is not in that tribe", "alice: [TribesNextDoor] bob has left the tribe",
                    "bob: Tribe: None", "console:  Bears [1], Wolves [1], ");
        }
    }

    @Test
    void deleteAndRenameATribe() {
        try (TestServer server = wolvesAndBears()) {
            // Names compare without case, so "bears" clashes with Bears; the rename is announced
            // even to bob, who is in no tribe, and alice's chunk then reports the new name.
            has(server.run("dave /tribeadmin rename Wolves bears", "dave /tribeadmin rename Wolves Foxes", "/t list", "alice /t here"),
                    "dave: There is already a tribe with that name",
                    "bob: [TribesNextDoor] The tribe Wolves shall now go by the name Foxes", "console:  Bears [1], Foxes [1], ",
                    "alice: Tribe: Foxes");
            // Deleting also frees the tribe's chunk and its chief's membership.
            has(server.run("dave /tribeadmin delete", "dave /tribeadmin delete foxes", "/t list", "alice /resident", "alice /t here"),
                    "dave: Correct usage is: /tribeadmin delete [tribe]", "console:  Bears [1], ", "alice: Tribe: None");
            assertFalse(server.run("/t list").contains("Foxes"));
        }
    }

    @Test
    void bonusChunksAreSetAddedAndRemoved() {
        try (TestServer server = wolvesAndBears()) {
            // Setting 4, adding 3 gives 7, removing 2 gives 5; one resident's 6 chunks plus the
            // bonus of 5 give the 1/11 shown.
            has(server.run("dave /tribeadmin bonuschunks Wolves set 4", "dave /tribeadmin bonuschunks Wolves add 3",
                    "dave /tribeadmin bonuschunks Wolves remove 2", "alice /t", "dave /tribeadmin bonuschunks Nope set 1",
                    "dave /tribeadmin bonuschunks Wolves"),
                    "dave: New total: 4", "dave: New total: 7", "dave: New total: 5", "alice: Claimed: 1/11",
                    "dave: There is no tribe called 'Nope'", "dave: /tribeadmin bonuschunks [tribe] set [total]");
        }
    }

    @Test
    void spawnTakesTheAdminToATribeSpawn() {
        try (TestServer server = wolvesAndBears()) {
            // The Bears spawn is where carol founded it, 100 64 100.
            has(server.run("dave /tribeadmin spawn Bears", "dave where", "dave /tribeadmin spawn Nope"),
                    "dave: [TribesNextDoor] Teleported to tribe spawn", "dave at world 100 64 100",
                    "dave: There is no tribe with the name 'Nope'");
        }
    }

    @Test
    void setChiefOfMembersAndTheLoginMessage() {
        try (TestServer server = wolvesAndBears()) {
            // carol leads Bears, not Wolves; making bob chief turns the former chief alice into an
            // elder.
            has(server.run("dave /tribeadmin add bob Wolves", "dave /tribeadmin set chief Wolves carol", "dave /tribeadmin set chief Wolves bob",
                    "alice /t", "alice /resident", "dave /tribeadmin set chief Wolves"),
                    "alice: [TribesNextDoor] bob is now chief", "alice: Chief: bob", "alice: Elders [1]: alice",
                    "alice: Role: Elder", "dave: Correct usage is: /tribeadmin set chief [tribe] [newChiefName]");
            // alice's rejoin shows the message the admin set, prefixed by the tribe name.
            has(server.run("dave /tribeadmin set msg Wolves hello from staff", "alice quit", "alice join", "dave /tribeadmin set msg Nope hi"),
                    "alice: Wolves: hello from staff", "dave: There is no tribe with the name 'Nope'");
        }
    }
}
