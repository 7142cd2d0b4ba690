/*
 * Stand-in for the Bukkit API type FileConfigurationOptions: only the copyDefaults option.
 */
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

    private boolean copyDefaults;

    /** With copyDefaults on, saving writes the defaults that have no value of their own too. */
    public FileConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }
}
