/*
 * Checks that tribes, claims, roles, the civilisation and tribe settings outlive server restarts
 * on both the YML and the MySQL backends. Both backend tests run the same scenario in
 * keepsEverythingAcrossARestart. Changes made through the API from a separately loaded class are
 * checked after a restart too. Further tests check that an unreachable MySQL server falls back to
 * YML and that the backup command copies the YML files. The MySQL test needs a MariaDB server on
 * localhost with a tribes user and database.
 */
package com.cyvania.tribesnextdoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvania.tribesnextdoor.api.CivilisationAPI;
import com.cyvania.tribesnextdoor.api.TribeAPI;

class StorageTest {

    /**
     * Connection string for the test's own access to the database, used to clear its tables before
     * the run and to count connections after it.
     */
    static final String DB = "jdbc:mariadb://localhost:3306/tribes?sslMode=disable";

    @TempDir
    File root;

    /** Another plug-in renames the civilisation. */
    public static class RenameCiv implements Runnable {
        @Override
        public void run() {
            // Run through TestServer.asPlugin in a class loader of its own, so the rename goes
            // through the public API as another plug-in's call would; the restart that follows
            // checks that it was stored.
            CivilisationAPI.getCivilisation("Northmen").setName("Vikings");
        }
    }

    /** Another plug-in changes a tribe's maker in memory and has the backend save every tribe. */
    public static class SaveAll implements Runnable {
        @Override
        public void run() {
            // Changed only in memory, so the Maker line after the next restart shows that the
            // backend's save() wrote it.
            TribeAPI.getTribe("Ursa").setMaker("erin");
            TribesNextDoor.getInstance().getBackend().save();
        }
    }

    @Test
    void ymlKeepsEverythingAcrossARestart() {
        try (TestServer server = new TestServer(root)) {
            keepsEverythingAcrossARestart(server);
        }
    }

    @Test
    void mysqlKeepsEverythingAcrossARestartAndClosesItsConnection() throws Exception {
        try (Connection db = DriverManager.getConnection(DB, "tribes", "tribes")) {
            // Dropping the four tables gives each run an empty database, so nothing left by an
            // earlier run can satisfy the checks.
            db.createStatement().execute("DROP TABLE IF EXISTS tribedata, chunkdata, playerdata, civilisationdata");
        }
        // String.replace turns every "Enabled: false" of the default config into true; here that
        // selects the MySQL backend, as the log check below expects.
        TestServer.config(root, "Enabled: false", "Enabled: true");
        try (TestServer server = new TestServer(root)) {
            assertTrue(server.output().contains("log: [TribesNextDoor] MySQL Backend loaded"), server.output());
            keepsEverythingAcrossARestart(server);
            // SaveAll runs on the data the second server loaded, and the restart after it must
            // read erin back as maker.
            server.asPlugin(SaveAll.class);
            server.restart();
            String saved = server.run("dave join", "dave /t Ursa");
            // Ursa is still in the renamed civilisation and still closed after all the restarts.
            assertTrue(saved.contains("dave: Civilisation: Vikings\ndave: Open: false"), saved);
            assertTrue(saved.contains("dave: Maker: erin"), saved);
            String backup = server.run("admin join", "admin op", "admin /tribeadmin backup");
            assertTrue(backup.contains("admin: Backups are only available for the yml backend"), backup);
        }
        // Every server's connection was closed when it stopped.
        try (Connection db = DriverManager.getConnection(DB, "tribes", "tribes")) {
            // Starting at 1 makes the loop run at least once; the first query is immediate, then
            // up to 49 more follow 100 ms apart, about 4.9 s in all for the database to drop the
            // closed connections.
            int others = 1;
            for (int i = 0; i < 50 && others > 0; i++) {
                Thread.sleep(i == 0 ? 0 : 100);
                ResultSet rs = db.createStatement().executeQuery(
                        "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'tribes' AND ID <> CONNECTION_ID()");
                rs.next();
                others = rs.getInt(1);
            }
            assertEquals(0, others);
        }
    }

    private void keepsEverythingAcrossARestart(TestServer server) {
        // Sets up two tribes in one civilisation: dave's $500 pays for founding Northmen, and
        // alice's accept puts Wolves into it.
        String made = server.run("admin join", "admin op", "alice join", "bob join", "carol join", "dave join", "erin join",
                "alice walk 200 64 200", "alice /t new Wolves", "dave walk 40 64 40", "dave /t new Bears",
                "dave money 500", "dave /civ new Northmen", "dave /civ add Wolves", "alice /civ accept Northmen");
        assertTrue(made.contains("alice: [TribesNextDoor] Your tribe has been added to the civilisation Northmen"), made);
        server.asPlugin(RenameCiv.class);
        // The main tribe is renamed first, so a member's rename can't hide a wrong main tribe.
        made = server.run("admin /tribeadmin rename Bears Ursa", "alice money 500", "alice /t rename Wolfpack",
                "alice /t add bob", "bob /t accept", "alice /t add carol", "carol /t accept", "alice /t add erin", "erin /t accept",
                "alice /t elder add bob",
                // 4 residents * 6 - 20 allow 4 chunks: the fifth is an extra claim, paid in gold.
                "admin /tribeadmin bonuschunks Wolfpack remove 20",
                "alice walk 216 64 200", "alice /t claim", "alice walk 232 64 200", "alice /t claim",
                "alice walk 248 64 200", "alice /t claim", "alice walk 248 64 216", "alice give GOLD_BLOCK 8", "alice /t claim",
                "alice walk 210 64 204", "alice /t set spawn", "alice /t set msg hello wolves", "alice /t set open on",
                "alice /t set chief carol");
        // The founding chunk plus 216, 232 and 248 on z 200 fill the allowance of 4, so the chunk
        // at 248 64 216 is the extra one, paid with the 8 gold blocks given.
        assertTrue(made.contains("alice: [TribesNextDoor] Extra claim successful"), made);
        assertTrue(made.contains("carol: [TribesNextDoor] carol is now chief"), made);

        server.restart();
        // Everyone rejoins after the restart; frank is new and stays out of the tribe until the
        // elder below invites him.
        String after = server.run("alice join", "bob join", "carol join", "dave join", "erin join", "frank join",
                "alice /t", "dave /t Ursa", "alice /resident", "bob /resident", "carol /resident", "erin /resident",
                "alice walk 248 64 216", "alice /t here", "alice /civ", "dave /civ list");
        assertTrue(after.contains("alice: Wolfpack: hello wolves"), after);
        // Claimed 5/4 keeps the extra chunk above the allowance; the two elders are bob and alice,
        // who stays an elder after handing the chief role to carol.
        for (String line : new String[] { "Name: Wolfpack", "Claimed: 5/4", "Extra claim: 1/10", "Chief: carol",
                "Civilisation: Vikings", "Open: true", "Co-ords: X: 210.0, Y: 64.0, Z: 204.0", "Maker: alice",
                "Elders [2]: ", "Residents [4]: alice, bob, carol, erin" }) {
            assertTrue(after.contains("alice: " + line), line + "\n" + after);
        }
        // Ursa has one resident and no bonus, so its allowance is 6.
        assertTrue(after.contains("dave: Name: Ursa\ndave: Claimed: 1/6"), after);
        assertTrue(after.contains("dave: Civilisation: Vikings"), after);
        assertTrue(after.contains("alice: Resident info for: alice\nalice: Tribe: Wolfpack\nalice: Role: Elder"), after);
        assertTrue(after.contains("bob: Resident info for: bob\nbob: Tribe: Wolfpack\nbob: Role: Elder"), after);
        assertTrue(after.contains("carol: Resident info for: carol\ncarol: Tribe: Wolfpack\ncarol: Role: Chief"), after);
        assertTrue(after.contains("erin: Resident info for: erin\nerin: Tribe: Wolfpack\nerin: Role: Resident"), after);
        assertTrue(after.contains("alice: Tribe: Wolfpack"), after);
        assertTrue(after.contains("alice: ========== Civ info for: Vikings ==========\nalice: Leader: dave\n"
                + "alice: Head tribe: Ursa\nalice: Other tribes: Wolfpack, "), after);
        // The civilisation list shows the new name with its two tribes.
        assertTrue(after.contains("dave:  Vikings [2], "), after);

        // The elders still act as elders: a claim (an extra one, the allowance being used) and an invite.
        String elder = server.run("bob give GOLD_BLOCK 8", "bob walk 248 64 232", "bob /t claim",
                "bob /t add frank", "frank /t accept");
        // bob's chunk at 248 64 232 borders 248 64 216 and, with the allowance still full, is paid
        // in gold like alice's.
        assertTrue(elder.contains("bob: [TribesNextDoor] Extra claim successful"), elder);
        assertTrue(elder.contains("frank: [TribesNextDoor] frank has been added to the tribe"), elder);

        // Those changes are kept across another restart too.
        server.restart();
        String again = server.run("alice join", "alice /t");
        // Five residents give 5 * 6 - 20 = 10 chunks allowed; the 6 claimed are the 4 plain ones
        // plus the 2 extra.
        assertTrue(again.contains("alice: Claimed: 6/10\nalice: Extra claim: 2/10"), again);
        assertTrue(again.contains("alice: Residents [5]: "), again);
    }

    @Test
    void mysqlThatCantBeReachedFallsBackToYml() throws Exception {
        // Port 1 makes the MySQL connection fail while Enabled: true still asks for MySQL.
        TestServer.config(root, "Enabled: false", "Enabled: true", "Port: 3306", "Port: 1");
        try (TestServer server = new TestServer(root)) {
            String log = server.output();
            // Why it failed, then the swap.
            assertTrue(log.contains("localhost:1"), log);
            assertTrue(log.contains("\nlog: [TribesNextDoor] Swapping data storage method to YML\n"
                    + "log: [TribesNextDoor] YML Backend loaded"), log);
            assertFalse(log.contains("MySQL Backend loaded"), log);
            String made = server.run("alice join", "alice walk 200 64 200", "alice /t new Wolves");
            assertTrue(made.contains("console: [TribesNextDoor] The tribe Wolves with the chief alice has been made"), made);
            // Reading TribeData.yml back shows that the tribe was stored by the YML backend after
            // the fallback.
            String data = Files.readString(server.file("plugins/TribesNextDoor/Data/TribeData.yml").toPath());
            assertTrue(data.contains("Wolves:\n  Name: Wolves\n  Chief: alice"), data);
        }
    }

    @Test
    void backupCopiesConfigAndTribeDataIntoADatedFolder() throws Exception {
        try (TestServer server = new TestServer(root)) {
            String done = server.run("admin join", "admin op", "alice join", "alice walk 200 64 200", "alice /t new Wolves",
                    "admin /tribeadmin backup");
            assertTrue(done.contains("admin: Backup successful"), done);
            File[] backups = server.file("plugins/TribesNextDoor/Backup").listFiles();
            assertEquals(1, backups.length);
            // The folder is named with a date and time stamp in the form yyyy-MM-dd HH-mm-ss, as
            // the pattern requires.
            assertTrue(backups[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d"), backups[0].getName());
            assertEquals(Files.readString(server.file("plugins/TribesNextDoor/config.yml").toPath()),
                    Files.readString(new File(backups[0], "config.yml").toPath()));
            String data = Files.readString(new File(backups[0], "TribeData.yml").toPath());
            assertTrue(data.contains("Wolves:\n  Name: Wolves"), data);
            // The backup's TribeData.yml must equal the live file as text, not just contain the
            // tribe.
            assertEquals(Files.readString(server.file("plugins/TribesNextDoor/Data/TribeData.yml").toPath()), data);
        }
    }
}
