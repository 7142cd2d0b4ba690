/*
 * Tests the civilisation commands end to end through scripted players. It covers creating a
 * civilisation, inviting, accepting and declining tribes, deleting, /cc chat, and the info and
 * list views. Most tests start from wolvesLeadAlba and check the lines each player receives with
 * assertHas. Several restart the server to show that civilisations, memberships and deletions
 * persist, including after the head tribe is renamed.
 */
package com.cyvania.tribesnextdoor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CivilisationTest {

    @TempDir
    File root;

    /** alice leads Wolves and the civilisation Alba; bob leads Bears, 32+ blocks away. */
    private static String wolvesLeadAlba(TestServer server) {
        // alice is given 200 so /civ new can take its $100.00 fee, which leaves the $100.00
        // balance checked later.
        return server.run("alice join", "bob join", "alice walk 200 64 200", "alice /t new Wolves",
                "bob walk 40 64 40", "bob /t new Bears", "alice money 200", "alice /civ new Alba");
    }

    /**
     * Each expected line is matched as a substring of the whole output, and a failure names the
     * missing line.
     */
    private static void assertHas(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), line + " in:\n" + out);
        }
    }

    @Test
    void newCivilisationShowsInCivListAndTribeInfo() {
        try (TestServer server = new TestServer(root)) {
            wolvesLeadAlba(server);
            assertHas(server.run("alice /civ"), "alice: ========== Civ info for: Alba", "alice: Leader: alice",
                    "alice: Head tribe: Wolves", "alice: Other tribes: None");
            assertHas(server.run("/civ Alba"), "console: ========== Civ info for: Alba", "console: Head tribe: Wolves");
            assertHas(server.run("alice /civ list"), "alice:  Alba [1], ");
            // The balance of $100.00 is the 200 given minus the civilisation's price.
            assertHas(server.run("bob /t Wolves", "alice balance"), "bob: Civilisation: Alba", "alice balance $100.00");
        }
    }

    @Test
    void newIsRefusedWithoutTribeChiefMoneyOrAFreeName() {
        try (TestServer server = new TestServer(root)) {
            // The refusals are set up in order: carol has no tribe, alice holds only $50.00 at
            // first, carol joins but is not chief, Wolves already leads Alba when alice tries
            // Rome, Bears asks for the taken name Alba, and /civ new without a name prints its
            // usage.
            String out = server.run("alice join", "bob join", "carol join", "carol /civ new Gaul",
                    "alice walk 200 64 200", "alice /t new Wolves", "alice /civ new Alba", "alice /civ list",
                    "alice /t add carol", "carol /t accept", "carol /civ new Gaul",
                    "alice money 200", "alice /civ new Alba", "alice /civ new Rome",
                    "bob walk 40 64 40", "bob /t new Bears", "bob /civ new Alba", "bob /civ", "alice /civ list", "bob /civ new");
            assertHas(out, "carol: [TribesNextDoor] You are not in a tribe",
                    "alice: [TribesNextDoor] Insufficient funds: $100.00 needed, $50.00 held",
                    "alice: [TribesNextDoor] There are no civilisations at the moment",
                    "carol: [TribesNextDoor] You must be chief to do that",
                    "alice: [TribesNextDoor] That tribe is already in a civilisation",
                    "bob: [TribesNextDoor] A civilisation already exists with that name",
                    "bob: [TribesNextDoor] Your tribe is not in a civilisation",
                    "alice:  Alba [1], ", "bob: [TribesNextDoor] Correct usage: /civ new <name>");
            // Rome must not appear in the list, because Wolves already belonged to Alba.
            assertFalse(out.contains("Rome ["), out);
        }
    }

    @Test
    void addAndAcceptJoinTheTribeAndCcReachesBothTribes() {
        try (TestServer server = new TestServer(root)) {
            wolvesLeadAlba(server);
            // Inviting Bears also tells its chief bob at once.
            assertHas(server.run("alice /civ add Bears"), "alice: [TribesNextDoor] Invitation sent",
                    "bob: [TribesNextDoor] Your tribe has been invited to join the civilisation: Alba");
            assertHas(server.run("bob /civ accept Alba"), "bob: [TribesNextDoor] Your tribe has been added to the civilisation Alba");
            assertHas(server.run("bob /civ", "alice /civ list", "alice /t Bears"), "bob: Leader: alice",
                    "bob: Other tribes: Bears, ", "alice:  Alba [2], ", "alice: Civilisation: Alba");
            // carol is online but in no tribe, so bob's /cc reaches the members of both tribes but
            // not her.
            String chat = server.run("carol join", "bob /cc hello Alba");
            assertHas(chat, "alice: {bob} hello Alba", "bob: {bob} hello Alba");
            assertFalse(chat.contains("carol: {bob}"), chat);
        }
    }

    @Test
    void addAcceptAndCcAreRefusedByTheirChecks() {
        try (TestServer server = new TestServer(root)) {
            wolvesLeadAlba(server);
            // Checked in order: dave has no tribe, Bears is not yet in Alba, carol is not the
            // leader, Nowhere does not exist, Wolves is already in Alba, Bears is invited twice,
            // dave joins Bears but is not its chief, and bob was never invited to Rome.
            String out = server.run("carol join", "alice /t add carol", "carol /t accept",
                    "dave join", "dave /cc hi", "bob /cc hi", "carol /civ add Bears",
                    "alice /civ add Nowhere", "alice /civ add Wolves", "alice /civ add Bears", "alice /civ add Bears",
                    "bob /t add dave", "dave /t accept", "dave /civ accept", "bob /civ accept Rome");
            assertHas(out, "dave: [TribesNextDoor] You are not in a tribe",
                    "bob: [TribesNextDoor] Your tribe is not in a civilisation",
                    "carol: [TribesNextDoor] You are not the leader of the civilisation",
                    "alice: [TribesNextDoor] There is no tribe with that name",
                    "alice: [TribesNextDoor] That tribe is already in a civilisation",
                    "alice: [TribesNextDoor] That tribe has already been invited to your civilisation",
                    "dave: [TribesNextDoor] You must be chief to do that",
                    "bob: [TribesNextDoor] You have not been invited to a civilisation called 'Rome'");
            // The bare accept works, since Alba is bob's only invite. As a member tribe and not
            // the head, Bears then cannot add tribes, and a second accept finds it already in a
            // civilisation.
            out = server.run("bob /civ accept", "bob /civ add Wolves", "bob /civ accept");
            assertHas(out, "bob: [TribesNextDoor] Your tribe is not the main tribe of the civilisation",
                    "bob: [TribesNextDoor] That tribe is already in a civilisation");
        }
    }

    @Test
    void declineDropsTheOnlyInviteOrTheOneNamed() {
        try (TestServer server = new TestServer(root)) {
            wolvesLeadAlba(server);
            // Declining leaves no invite, so the bare accept fails, and Bears can then be invited
            // again.
            String out = server.run("alice /civ add Bears", "bob /civ decline", "bob /civ accept", "alice /civ add Bears");
            assertHas(out, "bob: [TribesNextDoor] Your tribe has declined the invitation to the civilisation Alba",
                    "bob: [TribesNextDoor] You either have no invites at the moment or you have more than one",
                    "bob: [TribesNextDoor] Your tribe has been invited to join the civilisation: Alba");
            out = server.run("dave join", "dave walk 40 64 200", "dave money 200", "dave /t new Foxes", "dave /civ new Rome",
                    "dave /civ add Bears", "bob /civ decline Rome", "bob /civ accept", "dave /civ");
            // With invites from both Alba and Rome, declining Rome by name leaves one, so the bare
            // accept joins Alba and Rome lists no other tribes.
            assertHas(out, "bob: [TribesNextDoor] Your tribe has declined the invitation to the civilisation Rome",
                    "bob: [TribesNextDoor] Your tribe has been added to the civilisation Alba", "dave: Other tribes: None");
        }
    }

    @Test
    void deleteClearsTheCivilisationForItsTribes() {
        try (TestServer server = new TestServer(root)) {
            wolvesLeadAlba(server);
            String out = server.run("carol join", "alice /t add carol", "carol /t accept", "alice /civ add Bears",
                    "bob /civ accept", "dave join", "dave walk 40 64 200", "dave /t new Deer", "alice /civ add Deer",
                    "bob /civ delete", "carol /civ delete", "alice /civ delete", "dave /civ accept");
            // Deer was invited but had not accepted when Alba was deleted, and dave's later accept
            // finds no invite.
            assertHas(out, "bob: [TribesNextDoor] Your tribe is not the main tribe of the civilisation",
                    "carol: [TribesNextDoor] You are not the leader of the civilisation",
                    "alice: [TribesNextDoor] The civilisation Alba has been deleted",
                    "dave: [TribesNextDoor] You either have no invites at the moment or you have more than one");
            // alice still has $100.00, so the new Alba is founded here; only the list printed
            // after the restart below shows it, with Wolves alone.
            out = server.run("alice /civ list", "bob /civ", "bob /t Bears", "alice /civ new Alba");
            assertHas(out, "alice: [TribesNextDoor] There are no civilisations at the moment",
                    "bob: [TribesNextDoor] Your tribe is not in a civilisation", "bob: Civilisation: None");
            server.restart();
            assertHas(server.run("alice join", "bob join", "bob /civ list", "bob /t Bears", "alice /t Wolves"),
                    "bob:  Alba [1], ", "bob: Civilisation: None", "alice: Civilisation: Alba");
        }
    }

    @Test
    void aDeletedMemberTribeLeavesAndADeletedMainTribeTakesItsCivilisation() {
        try (TestServer server = new TestServer(root)) {
            wolvesLeadAlba(server);
            // Deleting the member tribe Bears leaves Alba with Wolves alone, while deleting the
            // head tribe Wolves below removes Alba too, which holds after a restart.
            server.run("alice /civ add Bears", "bob /civ accept", "bob /t delete");
            assertHas(server.run("alice /civ list", "alice /civ"), "alice:  Alba [1], ", "alice: Other tribes: None");
            server.run("alice /t delete");
            server.restart();
            assertHas(server.run("alice join", "alice /civ list"), "alice: [TribesNextDoor] There are no civilisations at the moment");
        }
    }

    @Test
    void civilisationSurvivesARestartAndARenameOfItsMainTribe() {
        try (TestServer server = new TestServer(root)) {
            wolvesLeadAlba(server);
            server.run("alice /civ add Bears", "bob /civ accept");
            server.restart();
            String out = server.run("alice join", "bob join", "bob /civ", "alice /civ list", "alice /t Bears", "bob /cc back");
            // After the restart, the head tribe, the member tribe and the count of 2 are
            // unchanged, and /cc still reaches alice.
            assertHas(out, "bob: Head tribe: Wolves", "bob: Other tribes: Bears, ", "alice:  Alba [2], ",
                    "alice: Civilisation: Alba", "alice: {bob} back");
            server.run("alice /t rename Lions");
            server.restart();
            out = server.run("alice join", "bob join", "bob /civ", "alice /civ list", "bob /t Lions", "bob /cc again");
            // After Wolves becomes Lions and the server restarts, the head tribe shows the new
            // name and Bears stays a member.
            assertHas(out, "bob: Head tribe: Lions", "bob: Other tribes: Bears, ", "alice:  Alba [2], ",
                    "bob: Civilisation: Alba", "alice: {bob} again");
        }
    }
}
