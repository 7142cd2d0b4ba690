/*
 * Stand-in for a server's console as a CommandSender (Bukkit's console sender): named "console",
 * holds every permission, and its messages are printed as "console: <text>".
 */
package standin;

import org.bukkit.command.CommandSender;

public class ConsoleSender implements CommandSender {

    private final StandInServer server;

    ConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("console: " + message);
    }

    @Override
    public String getName() {
        return "console";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
