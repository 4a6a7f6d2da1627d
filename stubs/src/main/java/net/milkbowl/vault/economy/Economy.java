// Stand-in for Vault's economy API: the members that NewClaims calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy plug-in as Vault offers it through the ServicesManager. */
public interface Economy {

    /** Whether the player holds at least amount. */
    boolean has(OfflinePlayer player, double amount);

    /** The player's balance. */
    double getBalance(OfflinePlayer player);

    /** Takes amount from the player; fails past the balance. */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    /** The currency's name for one unit, e.g. "Dollar". */
    String currencyNameSingular();

    /** The currency's name for other amounts, e.g. "Dollars". */
    String currencyNamePlural();
}
