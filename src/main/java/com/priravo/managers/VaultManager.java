package com.priravo.managers;

import com.priravo.NewClaims;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/**
 * Reaches the economy plugin through Vault, a soft dependency: without Vault (or without an
 * economy behind it) {@link #isAvailable()} is false and claims are free.
 */
public class VaultManager {

    /** Vault's economy provider, or null when economy is off. */
    private final Economy economy;

    /**
     * Looks up Vault's economy provider and logs whether economy is on.
     *
     * @param plugin the main plugin instance
     */
    public VaultManager(NewClaims plugin) {
        Economy found;
        try {
            // load returns null when Vault is installed but no economy plugin has registered,
            // which also turns economy off.
            found = plugin.getServer().getServicesManager().load(Economy.class);
        } catch (NoClassDefFoundError e) {
            // Vault's classes are absent when Vault is not installed.
            found = null;
        }
        // This is set once: an economy provider registered after construction is never picked up.
        this.economy = found;
        plugin.getLogger().info(economy != null
                ? "Economy enabled through Vault."
                : "Vault economy not found; claims are free.");
    }

    /** Returns whether an economy is available. */
    public boolean isAvailable() {
        return economy != null;
    }

    /** Returns whether the player holds at least the amount. */
    public boolean has(Player player, double amount) {
        // Callers must check isAvailable first. With economy off this and the next two methods
        // throw NullPointerException.
        return economy.has(player, amount);
    }

    /** Returns the player's balance. */
    public double getBalance(Player player) {
        return economy.getBalance(player);
    }

    /**
     * Takes the amount from the player.
     *
     * @return whether the withdrawal went through
     */
    public boolean withdraw(Player player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    /** Returns the currency's name for the amount: singular for exactly 1, plural otherwise. */
    public String getCurrencyName(double amount) {
        // The comparison is exact: 1.0 takes the singular name, while 0, 0.5 and 1.5 take the
        // plural.
        return amount == 1 ? economy.currencyNameSingular() : economy.currencyNamePlural();
    }
}
