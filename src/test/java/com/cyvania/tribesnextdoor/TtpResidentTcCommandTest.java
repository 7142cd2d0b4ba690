/*
 * Drives a TestServer through scripted lines, each a player name with an action or a bare console
 * command, and checks the collected output for the /ttp teleport, /resident info and /tc
 * tribe-chat commands. Each test builds its server with wolves() in the JUnit temporary folder and
 * closes it through try-with-resources. Money, positions and the chat mode carry over between
 * later run calls on the same server.
 */
package com.cyvania.tribesnextdoor;

import static com.cyvania.tribesnextdoor.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /ttp, /resident and /tc. */
class TtpResidentTcCommandTest {

    @TempDir
    File root;

    /** alice leads Wolves at 200 64 200 with bob as member; carol is online and in no tribe. */
    private TestServer wolves() {
        TestServer server = new TestServer(root);
        // Order matters here: bob becomes a member only by accepting after alice has founded the
        // tribe and invited him.
        server.run("alice join", "bob join", "carol join", "alice walk 200 64 200", "alice /t new Wolves",
                "alice /t add bob", "bob /t accept");
        return server;
    }

    @Test
    void ttpTakesAMemberToAnotherForItsCost() {
        try (TestServer server = wolves()) {
            String out = server.run("bob walk 120 64 120", "bob money 9", "bob /ttp carol", "bob /ttp alice", "bob where",
                    "carol /ttp alice", "bob /ttp zed", "bob /ttp", "/ttp alice");
            // has only checks that the expected lines appear, so this separately catches a command
            // that failed with an internal error.
            assertFalse(out.contains("internal error"), out);
            has(out,
                    "bob: [TribesNextDoor] Insufficient funds: $5.00 needed, $4.00 held", "bob at world 120 64 120",
                    "carol: You are not in a tribe", "bob: That person is not online at the moment",
                    "bob: [TribesNextDoor] Usage = /ttp <name>", "console: [TribesNextDoor] This command is only available in-game");
            // money 5 leaves bob holding exactly the $5.00 cost, so the teleport goes through,
            // puts him on alice's spot and brings the balance to $0.00.
            has(server.run("bob money 5", "bob /ttp alice", "bob where", "bob balance"),
                    "bob: [TribesNextDoor] You have teleported to alice", "alice: [TribesNextDoor] bob has teleported to you",
                    "bob at world 200 64 200", "bob balance $0.00");
        }
    }

    @Test
    void residentShowsNameTribeAndRole() {
        try (TestServer server = wolves()) {
            // Two names give the argument-length error, and the console is refused because the
            // command needs a player.
            has(server.run("bob /resident", "bob /resident alice", "alice /resident carol", "bob /resident a b", "/resident"),
                    "bob: Resident info for: bob", "bob: Tribe: Wolves", "bob: Role: Resident", "bob: Resident info for: alice",
                    "bob: Role: Chief", "alice: Resident info for: carol", "alice: Tribe: None", "alice: Role: None",
                    "bob: [TribesNextDoor] Incorrect argument length", "console: [TribesNextDoor] This command is only available in-game");
        }
    }

    @Test
    void tribeChatGoesToTheTribeAndItsModeCarriesPlainChat() {
        try (TestServer server = wolves()) {
            String out = server.run("bob /tc hello tribe", "carol /tc hi", "bob /tc", "bob say only wolves");
            has(out, "alice: [Tribe] (bob) hello tribe", "bob: [Tribe] (bob) hello tribe",
                    "carol: [TribesNextDoor] You are not in a tribe", "bob: [TribesNextDoor] Tribe chat: ON",
                    "alice: [Tribe] (bob) only wolves", "AsyncPlayerChatEvent cancelled");
            // With the mode on, plain chat must reach only the tribe, so carol gets no tribe line
            // and the console shows no <bob> line.
            assertFalse(out.contains("carol: [Tribe]") || out.contains("console: <bob>"), out);
            // A second /tc turns the mode off, so plain chat reaches carol again.
            has(server.run("bob /tc", "bob say to all"), "bob: [TribesNextDoor] Tribe chat: OFF", "carol: <bob> to all");
            // Leaving or deleting the tribe must also end the chat mode, or carol would not see
            // these plain lines.
            has(server.run("bob /tc", "bob /t leave", "bob say left", "alice /tc", "alice /t delete", "alice say deleted"),
                    "carol: <bob> left", "carol: <alice> deleted");
        }
    }
}
