/*
 * Lists the three trust levels a claim can grant, each with a lowercase key and a capitalised
 * display name.
 */
package com.priravo.models;

public enum TrustLevel {
    FULL("full"),
    BUILD("build"),
    INTERACT("interact");

    private final String key;

    TrustLevel(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Matching ignores case, a null value yields FULL, and "all" and "member" are aliases for
     * FULL. Any other text returns null, so callers must check for null.
     */
    public static TrustLevel fromString(String value) {
        if (value == null) return FULL;
        return switch (value.toLowerCase()) {
            case "full", "all", "member" -> FULL;
            case "build" -> BUILD;
            case "interact" -> INTERACT;
            default -> null;
        };
    }

    @Override
    public String toString() {
        return switch (this) {
            case FULL -> "Full";
            case BUILD -> "Build";
            case INTERACT -> "Interact";
        };
    }
}
