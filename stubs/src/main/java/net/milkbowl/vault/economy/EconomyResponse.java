// Stand-in for Vault's economy API: the outcome of a transaction.
package net.milkbowl.vault.economy;

/** What a transaction did. */
public class EconomyResponse {

    /** Whether a transaction went through. */
    public enum ResponseType { SUCCESS, FAILURE }

    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    /** The amount moved, the balance after, the outcome and, on failure, why. */
    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    /** Whether the transaction went through. */
    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
