/*
 * Boots the plug-in on an empty temporary folder and checks that it writes its default files and
 * serves a first tribe, then checks that enabling it again greets only tribe members with their
 * tribe's login message.
 */
package com.cyvania.tribesnextdoor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    File root;

    @Test
    void enablesOnAnEmptyFolderAndAPlayerMakesATribe() {
        try (TestServer server = new TestServer(root)) {
            assertTrue(server.file("plugins/TribesNextDoor/config.yml").isFile());
            assertTrue(server.file("plugins/TribesNextDoor/Messages.yml").isFile());
            assertTrue(server.file("plugins/TribesNextDoor/Data/TribeData.yml").isFile());

            // Walking to 200 64 200 first keeps alice more than 16 blocks from the world spawn,
            // where a new tribe is refused.
            String made = server.run("alice join", "alice walk 200 64 200", "alice /t new Wolves");
            assertTrue(made.contains("console: [TribesNextDoor] The tribe Wolves with the chief alice has been made"), made);

            String info = server.run("alice /t");
            assertTrue(info.contains("alice: **YOU HAVE UNDER THE PREFERRED AMOUNT OF PEOPLE IN YOUR TRIBE**"), info);
            assertTrue(info.contains("alice: Name: Wolves"), info);
            assertTrue(info.contains("alice: Chief: alice"), info);
        }
    }

    @Test
    void onlineMembersGetTheirJoinMessageWhenThePluginIsEnabledAgain() {
        try (TestServer server = new TestServer(root)) {
            server.run("alice join", "bob join", "alice walk 200 64 200", "alice /t new Wolves", "alice /t set msg hello wolves");
            String reload = server.run("reload");
            // alice, the chief, is sent the message again on reload; bob is online but in no
            // tribe, so no line of his starts with the tribe name.
            assertTrue(reload.contains("alice: Wolves: hello wolves"), reload);
            assertFalse(reload.contains("bob: Wolves"), reload);
        }
    }
}
