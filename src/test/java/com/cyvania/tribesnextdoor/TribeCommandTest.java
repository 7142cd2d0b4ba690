/*
 * Exercises the /t command family, sent by players and the console, on a world where alice has
 * founded Wolves. Each test checks the lines sent back, read with the plug-in's prefix stripped.
 * One helper founds the tribe and runs any extra setup lines; another walks alice over a grid of
 * chunks, claiming each one. Beyond basic membership, the tests trace money costs, a claim
 * allowance of 6 chunks per resident, gold-paid extra claims up to ten, and claims shrinking when
 * members go.
 */
package com.cyvania.tribesnextdoor;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TribeCommandTest {

    @TempDir
    File root;

    /** alice ($1000) makes Wolves at 200 64 200 (chunk 12,12); bob and carol are online. */
    private TestServer wolves(String... more) {
        TestServer server = new TestServer(root);
        // The money command sets a balance; founding takes $50 of alice's $1000, and the tribe
        // starts with the chunk she stands in.
        server.run("alice join", "bob join", "carol join", "alice money 1000", "alice walk 200 64 200", "alice /t new Wolves");
        // Extra setup lines run after Wolves exists, so they can refer to it.
        server.run(more);
        return server;
    }

    /** alice walks to each chunk of x fromX..toX, z 200..toZ (a step of 16) and claims it. */
    private static String claim(TestServer server, int fromX, int toX, int toZ) {
        List<String> lines = new ArrayList<String>();
        // z and x advance 16 blocks at a time, so each position is a new chunk; claim(server, 200,
        // 248, 232) visits 4 by 3 = 12 chunks, the first being the one Wolves was founded in.
        for (int z = 200; z <= toZ; z += 16) {
            for (int x = fromX; x <= toX; x += 16) {
                lines.add("alice walk " + x + " 64 " + z);
                lines.add("alice /t claim");
            }
        }
        return server.run(lines.toArray(new String[0]));
    }

    /** Each line is in the output, read without the message prefix. */
    private static void has(String out, String... lines) {
        // Stripping the prefix lets a line match whether or not the message carries it;
        // TestServer.has then fails on the first missing line.
        TestServer.has(out.replace("[TribesNextDoor] ", ""), lines);
    }

    @Test
    void infoOnOwnAndOtherTribesAndTheirOnlineMembers() {
        try (TestServer server = wolves("alice /t add bob", "bob /t accept")) {
            // The console gets the in-game-only reply; alice and bob make 2 residents.
            has(server.run("bob /t", "carol /t", "/t"), "bob: **YOU HAVE UNDER THE PREFERRED AMOUNT",
                    "bob: Residents [2]: alice, bob", "carol: You are not in a tribe",
                    "console: This command is only available in-game");
            // Claimed 1/12 is two residents at 6 chunks each; the online list leaves out bob once
            // he quits.
            has(server.run("bob quit", "carol /t wolves", "/t Wolves online"), "carol: Name: Wolves",
                    "carol: Claimed: 1/12", "carol: Chief: alice", "console: People online in the tribe: Wolves",
                    "console: alice, ");
            assertFalse(server.run("/t Wolves online").contains("bob,"));
        }
    }

    @Test
    void newMakesATribeAwayFromSpawnAndTribesForItsCost() {
        try (TestServer server = wolves()) {
            // Where carol joins is within 16 blocks of spawn, 210 64 210 is within 32 blocks of
            // Wolves, and at 100 64 100 her $20 is short of the $50 cost.
            has(server.run("carol /t new Bears", "carol walk 210 64 210", "carol /t new Bears",
                    "carol walk 100 64 100", "carol money 20", "carol /t new Bears", "carol /t new"),
                    "carol: You must be atleast 16 blocks away from the spawn",
                    "carol: You must be atleast 32 block away from other tribes",
                    "carol: Insufficient funds: $50.00 needed, $20.00 held", "carol: Incorrect argument length");
            // None of the failed attempts made a tribe.
            assertFalse(server.run("/t list").contains("Bears"));
            // Balances are set, not added: $60 less the $50 cost leaves $10.
            has(server.run("carol money 60", "carol /t new Bears", "carol balance", "carol /t new Cats"),
                    "bob: The tribe Bears with the chief carol has been made", "carol balance $10.00",
                    "carol: You are already in the tribe Bears");
            // Naming a chief needs op; the named chief dave pays the $50, both he and bob see the
            // shortfall, and bob's own $100 stays untouched while he is recorded as maker.
            has(server.run("dave join", "bob walk 100 64 200", "bob /t new Foxes dave", "bob op", "dave money 30",
                    "bob /t new Foxes dave", "dave money 100", "bob /t new Foxes dave", "dave balance", "bob balance",
                    "/t Foxes"), "bob: You do not have permission",
                    "dave: Insufficient funds: $50.00 needed, $30.00 held",
                    "bob: Insufficient funds: $50.00 needed, $30.00 held",
                    "console: The tribe Foxes with the chief dave has been made", "dave balance $50.00",
                    "bob balance $100.00", "console: Chief: dave", "console: Maker: bob");
            // A tribe in another world is never too close.
            has(server.run("erin join", "frank join", "erin tp 200 64 120 world_nether", "erin /t new Imps",
                    "bob tp 40 64 120 world_nether", "bob /t new Goblins frank"),
                    "erin: The tribe Imps with the chief erin has been made", "bob: The tribe Goblins with the chief frank has been made");
        }
    }

    @Test
    void invitationsAreSentListedDeclinedAndAccepted() {
        try (TestServer server = wolves()) {
            // carol, in no tribe, cannot invite; bob declines the first invitation, so his accept
            // then finds none.
            has(server.run("carol /t add bob", "alice /t add bob", "bob /t invitations", "bob /t decline", "bob /t accept"),
                    "carol: You are not in a tribe", "bob: You have been invited to join the tribe Wolves",
                    "alice: Invitation sent", "bob: You are currently invited to the tribe: Wolves",
                    "bob: Invitation declined", "bob: You have not been invited to a tribe at the moment");
            // Once bob is a member, a plain resident cannot invite, and inviting someone who is
            // already a member is refused.
            has(server.run("alice /t add bob", "bob /t accept", "bob /t add carol", "alice /t add bob", "bob /resident", "/t list"),
                    "alice: bob has been added to the tribe", "bob: You must be chief or an elder to use this command",
                    "alice: That person is already in a tribe", "bob: Tribe: Wolves", "console:  Wolves [2], ");
        }
    }

    @Test
    void openTribesAreJoinedWithoutInvite() {
        try (TestServer server = wolves()) {
            // "/t set open" with no argument opens the tribe, so bob can join; only the chief may
            // change the setting, and "on" for an open tribe is refused.
            has(server.run("bob /t join Wolves", "alice /t set open", "bob /t join wolves", "bob /t set open",
                    "alice /t set open on", "alice /t"),
                    "bob: That tribe requires an invite to join", "alice: Your tribe is now open to the public",
                    "alice: bob has been added to the tribe", "bob: You must be chief to do that",
                    "alice: The tribe is already open silly", "alice: Open: true");
            // Closing makes an invite needed again; bob, already a member, gets that reply rather
            // than one about the unknown tribe name.
            has(server.run("alice /t set open off", "carol /t join Wolves", "bob /t join Nope"),
                    "alice: Your tribe is now closed", "carol: That tribe requires an invite to join",
                    "bob: You are already in the tribe Wolves");
        }
    }

    @Test
    void kickAndLeaveTakeMembersOutButNeverTheChief() {
        // Wolves is opened for bob and carol, and dave founds Bears at 100 64 100 so that there is
        // a player outside Wolves to try kicking.
        try (TestServer server = wolves("alice /t set open", "bob /t join Wolves", "carol /t join Wolves",
                "dave join", "dave walk 100 64 100", "dave /t new Bears")) {
            // carol is made an elder before alice goes offline, so carol can kick bob, but the
            // chief can't be kicked, online or not, and can't leave.
            has(server.run("bob /t kick carol", "alice /t kick dave", "alice /t kick alice", "alice /t leave",
                    "alice /t elder add carol", "alice quit", "carol /t kick alice", "carol /t kick bob", "bob /resident"),
                    "bob: You must be an elder or tribe chief to do that", "alice: The player 'dave' is not in the tribe",
                    "alice: You cannot kick the chief", "alice: You must pass on ownership of the tribe",
                    "carol: You cannot kick the chief", "carol: bob has left the tribe",
                    "bob: You were kicked from the tribe by carol", "bob: Tribe: None");
            // An offline member can be taken out with "remove", and this holds when carol rejoins;
            // dave's own tribe is untouched.
            has(server.run("alice join", "carol quit", "alice /t remove carol", "carol join", "carol /resident",
                    "carol /t leave", "dave /resident"), "alice: carol has left the tribe", "carol: Tribe: None",
                    "carol: You are not in a tribe", "dave: Tribe: Bears");
            // bob can rejoin because the tribe is still open, and his leave brings the residents
            // back to alice alone.
            has(server.run("bob /t join Wolves", "bob /t leave", "alice /t"),
                    "alice: bob has left the tribe", "bob: Leaving Wolves", "alice: Residents [1]: alice");
        }
    }

    @Test
    void claimsShrinkToTheAllowanceAfterALeaveAndAKick() {
        try (TestServer server = wolves("alice /t set open", "bob /t join Wolves", "carol /t join Wolves")) {
            // 11 new chunks plus the founding one fill x 200..248 by z 200..232; the next call
            // adds 184 64 200, making 13 of the 18 that three residents allow.
            claim(server, 200, 248, 232);
            claim(server, 184, 184, 200);
            // carol's leave cuts the allowance to 12, and 184 64 200, where alice still stands, is
            // the chunk dropped.
            has(server.run("alice /t", "carol /t leave", "alice /t", "alice /t here"), "alice: Claimed: 13/18",
                    "alice: Claimed: 12/12", "alice: Tribe: None");
            // alice, still at 184 64 200, takes it back as an extra claim for 8 gold blocks; bob
            // is kicked while offline.
            server.run("alice give GOLD_BLOCK 8", "alice /t claim", "bob quit", "alice /t kick bob");
            // One resident allows 6: the plain claims shrink to 6 while the extra one stays,
            // giving 7/6; 248 64 232 is among the chunks dropped.
            has(server.run("alice /t", "alice /t here", "alice walk 248 64 232", "alice /t here"),
                    "alice: Claimed: 7/6", "alice: Extra claim: 1/10", "alice: Tribe: Wolves", "alice: Tribe: None");
            // The shrunken claims were stored as they are, so after the restart the count is still
            // 7/6 and 216 64 216 is still owned.
            server.restart();
            has(server.run("alice join", "alice /t", "alice walk 216 64 216", "alice /t here"),
                    "alice: Claimed: 7/6", "alice: Tribe: Wolves");
        }
    }

    @Test
    void eldersAreAddedAndRemovedByTheChief() {
        try (TestServer server = wolves("alice /t add bob", "bob /t accept")) {
            // "elder add" and "add elder", and likewise "remove elder" and "elder remove", are
            // both accepted.
            has(server.run("alice /t elder add bob", "bob /resident", "alice /t remove elder bob", "bob /resident"),
                    "bob: bob is now elder", "bob: Role: Elder", "alice: bob is no longer a tribe elder", "bob: Role: Resident");
            has(server.run("alice /t add elder bob", "alice /t", "alice /t elder remove bob", "alice /t"),
                    "alice: Elders [1]: bob", "alice: Elders [0]: ");
            // carol is not in the tribe, the chief can't be an elder, bob isn't chief, the name is
            // missing, and carol, never an elder, isn't found.
            has(server.run("alice /t elder add carol", "alice /t elder add alice", "bob /t elder add bob",
                    "alice /t elder add", "alice /t remove elder carol"),
                    "alice: 'carol' is not in the tribe", "alice: The chief can not be an elder",
                    "bob: You must be chief to do that", "alice: Incorrect argument length",
                    "alice: Be sure you typed the name correctly");
        }
    }

    @Test
    void chiefMessageAndSpawnAreSet() {
        try (TestServer server = wolves("alice /t add bob", "bob /t accept")) {
            // After handing over, alice is an elder and no longer chief, so she can't take the
            // role back.
            has(server.run("alice /t set chief bob", "alice /t set chief alice", "bob /t", "alice /resident"),
                    "alice: bob is now chief", "alice: You must be chief to do that", "bob: Chief: bob",
                    "bob: Elders [1]: alice", "alice: Role: Elder");
            // A missing subcommand or name gives the usage replies; zed is offline, and carol is
            // online but outside the tribe, so she keeps no role.
            has(server.run("bob /t set", "bob /t set chief", "bob /t set chief zed", "bob /t set chief carol", "carol /resident"),
                    "bob: Incorrect argument length", "bob: The correct usage is: /t set chief <name>",
                    "bob: That person is not online", "bob: The player 'carol' is not in the tribe", "carol: Role: None");
            has(server.run("bob /t set msg hello wolves"), "bob: Wolves: hello wolves");
            // The message is sent again on every join.
            has(server.run("alice quit", "alice join"), "alice: Wolves: hello wolves");
            // The spawn must be in Wolves land: where bob joined is not, but 205 64 205 in chunk
            // 12,12 is; the teleport costs $5, so with $4 bob stays at 120 64 120.
            has(server.run("bob /t set spawn", "bob walk 205 64 205", "bob /t set spawn", "bob walk 120 64 120",
                    "bob money 4", "bob /t spawn", "bob where", "carol /t spawn"),
                    "bob: You do not own that chunk", "bob: Tribe spawn set",
                    "bob: Insufficient funds: $5.00 needed, $4.00 held", "bob at world 120 64 120",
                    "carol: You are not in a tribe");
            // Exactly $5 suffices and leaves $0.
            has(server.run("bob money 5", "bob /t spawn", "bob where", "bob balance"),
                    "bob: Teleported to tribe spawn", "bob at world 205 64 205", "bob balance $0.00");
        }
    }

    @Test
    void claimsAreAdjacentPaidAndPastTheAllowanceCostGoldBlocks() {
        try (TestServer server = wolves()) {
            // The founding chunk is already owned; x 248 is chunk 15, not next to chunk 12; x 216
            // is chunk 13, which borders it, but costs $10; bob, in no tribe, can't claim.
            has(server.run("alice /t claim", "alice walk 248 64 200", "alice /t claim", "alice walk 216 64 200",
                    "alice money 5", "alice /t claim", "alice /t here", "bob /t claim"),
                    "alice: That chunk has already been claimed", "alice: That chunk is not connected to your tribe",
                    "alice: Insufficient funds: $10.00 needed, $5.00 held", "alice: Tribe: None",
                    "bob: You are not in a tribe");
            server.run("alice money 1000");
            // Fills x 200..232 by z 200..216, 6 chunks, the single resident's whole allowance.
            claim(server, 200, 232, 216);
            // 7 gold blocks are one short of the price of an extra claim.
            has(server.run("alice /t", "alice walk 248 64 200", "alice give GOLD_BLOCK 7", "alice /t claim"),
                    "alice: Claimed: 6/6", "alice: You do not have the required items for this command");
            // 9 gold blocks less the 8 paid leave 1.
            has(server.run("alice give GOLD_BLOCK 2", "alice /t claim", "alice items", "alice /t", "alice /t here"),
                    "alice: Extra claim successful", "alice items GOLD_BLOCK x1", "alice: Claimed: 7/6",
                    "alice: Extra claim: 1/10", "alice: Tribe: Wolves");
            // Unclaiming the extra chunk brings the extra count back to 0; a second unclaim finds
            // nothing there, and an argument is refused.
            has(server.run("alice /t unclaim", "alice /t here", "alice /t", "alice /t unclaim", "alice /t unclaim now"),
                    "alice: Chunk unclaimed", "alice: Tribe: None", "alice: Extra claim: 0/10",
                    "alice: That chunk was not claimed in the first place", "alice: Incorrect argument length");
            // An extra chunk counts once against the allowance a new member raises.
            has(server.run("alice give GOLD_BLOCK 7", "alice /t claim", "alice /t add bob", "bob /t accept"),
                    "alice: Extra claim successful");
            // With bob, the allowance is 12; the loop adds the 5 free chunks of x 200..248 by z
            // 200..232 to the 6 plain and 1 extra, giving 12/12 rather than 13.
            has(claim(server, 200, 248, 232) + server.run("alice /t"), "alice: Claimed: 12/12");
            // A chunk mirrored across an axis is not next to one.
            has(server.run("carol walk 24 64 40", "carol /t new Bears", "carol walk -24 64 40", "carol /t claim"),
                    "carol: That chunk is not connected to your tribe");
        }
    }

    @Test
    void extraClaimsStopAtTen() {
        // A bonus of -5 leaves one resident's allowance at 1, which the founding chunk uses, so
        // every claim in the loop is an extra one.
        try (TestServer server = wolves("alice op", "alice /tribeadmin bonuschunks Wolves set -5", "alice give GOLD_BLOCK 120")) {
            // The loop has 11 free chunks, but claiming stops at the tenth extra; the items line
            // expects no gold to be left.
            has(claim(server, 200, 248, 232) + server.run("alice items", "alice /t"),
                    "alice: You have reached the claim limits", "alice items none", "alice: Extra claim: 10/10");
        }
    }

    @Test
    void renameForItsCostAndDelete() {
        try (TestServer server = wolves("alice money 19")) {
            // $19 is short of the $20 rename cost; names compare without case, so "wolves" is
            // taken; FourteenLetters, 15 letters long, is too long.
            has(server.run("alice /t rename Foxes", "alice /t rename wolves", "alice /t rename FourteenLetters", "bob /t rename Foxes"),
                    "alice: Insufficient funds: $20.00 needed, $19.00 held", "alice: That name is taken",
                    "alice: The name 'FourteenLetters' is too long", "bob: You are not in a tribe");
            // The $20 is spent exactly, and the claimed chunk now reports the new name.
            has(server.run("alice money 20", "alice /t rename Foxes", "alice balance", "/t list", "alice /t here"),
                    "bob: The tribe Wolves shall now go by the name Foxes", "alice balance $0.00",
                    "console:  Foxes [1], ", "alice: Tribe: Foxes");
            // An argument to delete is refused; deleting frees the chunk and leaves alice with no
            // role.
            has(server.run("alice /t delete now", "alice /t delete", "alice /t here", "alice /resident"),
                    "alice: Incorrect argument length", "bob: The tribe Foxes has fallen into ruin",
                    "alice: Tribe: None", "alice: Role: None");
            assertFalse(server.run("/t list").contains("Foxes"));
        }
    }

    @Test
    void listChiefsHereRulesHelpVersionPricesAndDebug() {
        try (TestServer server = wolves()) {
            // Help page "x" is not a number, and page 4 needs staff rights until alice is made op
            // below.
            has(server.run("/t list", "/t chiefs", "alice /t here", "alice /t rules", "alice /t help 3", "alice /t help x",
                    "alice /t help 4", "alice /t version", "alice /t prices", "alice /t debug"),
                    "console:  Wolves [1], ", "console: alice is chief of the tribe Wolves", "alice: Tribe: Wolves",
                    "alice: [alice]", "alice: 1. No building or breaking in other tribes' land",
                    "alice: ====Chief Commands====", "alice: The help pages work in numbers",
                    "alice: You do not have permission", "alice: Running tribes version 1.0",
                    "alice: Make_tribe: $50.00", "alice: Tribe claim: $10.00");
            // tribes.staff lets alice use /t tp, which still needs on or off.
            has(server.run("alice grant tribes.staff", "alice /t tp"), "alice: The correct usage is: /t tp on|off");
            // Debug output and the staff help page need op.
            has(server.run("alice op", "alice /t debug", "alice /t help 4"), "alice: Total amount of tribe = 1",
                    "alice: ====Staff Commands====");
        }
    }

    @Test
    void staffWhoTurnTtpOffCannotBeReached() {
        // bob walks away first, so a blocked teleport shows as him staying at 120 64 120.
        try (TestServer server = wolves("alice /t add bob", "bob /t accept", "bob walk 120 64 120")) {
            // Without tribes.staff the toggle is refused; once granted, it turns ttp off, and
            // bob's refused /ttp costs him nothing. The toggle then turns ttp on again, the first
            // "tp off" turns it off, and the second finds it already off.
            has(server.run("alice /t tptoggle", "alice grant tribes.staff", "alice /t tptoggle", "bob /ttp alice",
                    "bob balance", "alice /t tptoggle", "alice /t tp off", "alice /t tp off", "bob /ttp alice", "bob where"),
                    "alice: You do not have permission", "alice: People can no longer ttp to you",
                    "bob: That person can not be teleported to at the moment", "bob balance $100.00",
                    "alice: People can now ttp to you", "alice: You already have ttp'ing to you toggled off",
                    "bob at world 120 64 120");
            // With ttp on again, bob reaches alice.
            has(server.run("alice /t tp on", "alice /t tp on", "bob /ttp alice"),
                    "alice: You already have ttp'ing to you toggled on", "bob: You have teleported to alice");
        }
    }
}
