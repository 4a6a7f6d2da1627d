// Stand-in for Vault's economy API: the outcome of a transaction.
package net.milkbowl.vault.economy;

/** What a transaction did. */
public class EconomyResponse {

    /** Whether a transaction went through. */
    public enum ResponseType { SUCCESS, FAILURE }

    private final ResponseType type;

    /** The outcome. */
    public EconomyResponse(ResponseType type) {
        // Vault's also takes amount, balance and error message.
        this.type = type;
    }

    /** Whether the transaction went through. */
    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
