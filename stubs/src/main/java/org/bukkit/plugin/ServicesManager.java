/*
 * Stand-in for the Bukkit API type ServicesManager: looks up the provider of a service.
 */
package org.bukkit.plugin;

public interface ServicesManager {

    /** The registration for the service, or null when nothing provides it. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
