/*
 * Stand-in for the Bukkit API type Command: a named command with its usage text.
 */
package org.bukkit.command;

public abstract class Command {

    private final String name;
    private final String usage;

    protected Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    /** Runs the command as typed with this label; false when it was not used correctly. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
