/*
 * Stand-in for Vault's economy API (no registry serves Vault): only the members the plug-in calls.
 * The stand-in server registers standin.StandInEconomy as the provider.
 */
package net.milkbowl.vault.economy;

public interface Economy {

    EconomyResponse withdrawPlayer(String playerName, double amount);

    String format(double amount);
}
