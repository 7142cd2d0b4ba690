package com.cyvania.tribesnextdoor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.Console;
import standin.StandInServer;

/**
 * Test helper: the plug-in (target/classes) enabled in the stand-in server on a folder of its own,
 * driven by the console's lines. The plug-in's classes are only reached through the server, which
 * gives them their own class loader, as a server process would.
 */
public class TestServer implements AutoCloseable {

    private final File root;
    private final List<String> output = new ArrayList<String>();
    private StandInServer server;
    private Console console;

    public TestServer(File root) {
        this.root = root;
        start();
    }

    /**
     * Writes plugins/TribesNextDoor/config.yml before the server starts: the plug-in's default
     * config with each "from" text replaced by the "to" text that follows it.
     */
    public static void config(File root, String... fromTo) throws IOException {
        String config = new String(Files.readAllBytes(new File("target/classes/config.yml").toPath()), "UTF-8");
        for (int i = 0; i < fromTo.length; i += 2) {
            if (!config.contains(fromTo[i])) {
                throw new IllegalArgumentException("config.yml has no " + fromTo[i]);
            }
            config = config.replace(fromTo[i], fromTo[i + 1]);
        }
        File file = new File(root, "plugins/TribesNextDoor/config.yml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes("UTF-8"));
    }

    private void start() {
        server = new StandInServer(root, output::add);
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
        console = new Console(server);
    }

    /** Asserts that the output holds each of the lines. */
    public static void has(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), line + " in:\n" + out);
        }
    }

    /** Runs the console lines and gives what they printed, a line each. */
    public String run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            console.run(line);
        }
        return String.join("\n", output.subList(from, output.size()));
    }

    /** Everything printed since the server first started, the enable included. */
    public String output() {
        return String.join("\n", output);
    }

    /** Stops the server and starts it again on the same folder. */
    public void restart() {
        server.stop();
        start();
    }

    /**
     * Runs a test class's Runnable as another plug-in would: loaded by a class loader of its own
     * that finds the plug-in's classes through the server.
     */
    public void asPlugin(Class<? extends Runnable> code) {
        ((Runnable) server.newPluginObject(new File("target/test-classes"), code.getName())).run();
    }

    public File file(String path) {
        return new File(root, path);
    }

    @Override
    public void close() {
        server.stop();
    }
}
