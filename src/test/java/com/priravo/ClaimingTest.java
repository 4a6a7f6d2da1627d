/*
 * Exercises /claim and /unclaim through a StandInServer. The tests check where a claim may be
 * made, how many a player may hold, what a claim costs when the third constructor argument turns
 * on an economy, and which events a cancelled or bulk action fires. Each test builds its own
 * server so it can pass its own config and economy setting, and the AfterEach hook stops whichever
 * server is in s.
 */
package com.priravo;

import com.priravo.api.events.ClaimCreateEvent;
import com.priravo.api.events.ClaimDeleteEvent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /claim and /unclaim in the stand-in server. */
class ClaimingTest {

    @TempDir
    Path dir;

    StandInServer s;

    @AfterEach
    void stop() {
        s.server.stop();
    }

    @Test
    void claimStoresTheChunkInClaimsJsonForFreeWithoutVault() throws Exception {
        // x 20 rounds down to chunk 1 and z -5 to chunk -1 (-5 / 16 rounded down), hence "world 1,
        // -1"; with no economy, no payment line appears.
        s = new StandInServer(dir, null, false);
        String out = s.run("join Alice", "Alice move 20 64 -5", "Alice /claim");
        assertTrue(out.contains("Alice: [NewClaims] Claimed the chunk at world 1, -1!"), out);
        assertFalse(out.contains("paid"), out);
        // The text s.stop() returns is checked as the saved claims.json, which must hold the owner
        // and the negative chunk coordinate.
        String json = s.stop();
        assertTrue(json.contains("\"ownerName\": \"Alice\"") && json.contains("\"chunkZ\": -1"), json);
    }

    @Test
    void claimedChunkAnswersItsOwnerAndOthersApart() throws Exception {
        s = new StandInServer(dir, null, false);
        // All three attempts happen in chunk (0, 0): Alice's second attempt and Bob's attempt get
        // different refusals.
        String out = s.run("join Alice", "join Bob", "Alice /claim", "Alice /claim", "Bob /claim");
        assertTrue(out.contains("Alice: [NewClaims] You already own this chunk."), out);
        assertTrue(out.contains("Bob: [NewClaims] This chunk is already claimed by Alice."), out);
    }

    @Test
    void claimingOnlyInEnabledWorlds() throws Exception {
        // Only world is enabled, so the same command is refused in the nether and accepted in
        // world.
        s = new StandInServer(dir, "general:\n  enabled-worlds: [world]\n", false);
        String out = s.run("join Alice", "Alice move 0 64 0 nether", "Alice /claim",
                "Alice move 0 64 0 world", "Alice /claim");
        assertTrue(out.contains("Alice: [NewClaims] Claiming is not allowed in world nether."), out);
        assertTrue(out.contains("Claimed the chunk at world 0, 0!"), out);
    }

    @Test
    void claimLimitFromConfigThenNumberedThenUnlimitedNode() throws Exception {
        // A config limit of 1 stops the second claim at 1/1; the claims.2 node raises it to 2, so
        // chunk 1 succeeds and chunk 2 stops at 2/2; the unlimited node then lets chunk 2 through.
        s = new StandInServer(dir, "general:\n  max-claims-default: 1\n", false);
        String out = s.run("join Alice", "Alice /claim", "Alice move 20 64 0", "Alice /claim");
        assertTrue(out.contains("You have reached your claim limit (1/1)."), out);
        out = s.run("perm Alice newclaims.claims.2", "Alice /claim", "Alice move 40 64 0", "Alice /claim");
        assertTrue(out.contains("Claimed the chunk at world 1, 0!"), out);
        assertTrue(out.contains("You have reached your claim limit (2/2)."), out);
        out = s.run("perm Alice newclaims.claims.unlimited", "Alice /claim");
        assertTrue(out.contains("Claimed the chunk at world 2, 0!"), out);
    }

    @Test
    void claimCostIsCheckedAndChargedThroughVault() throws Exception {
        // true turns on an economy, and "money Alice 150" sets her balance.
        s = new StandInServer(dir, null, true);
        String out = s.run("join Alice", "money Alice 150", "Alice /claim");
        // Paying 100 out of 150 leaves 50, too little for the second claim at chunk 1, so only one
        // claim exists.
        assertTrue(out.contains("Alice: [NewClaims] You paid 100.0 Dollars for this claim."), out);
        assertTrue(out.contains("Claimed the chunk at world 0, 0!"), out);
        out = s.run("Alice move 20 64 0", "Alice /claim");
        assertTrue(out.contains("A claim costs 100.0; your balance is 50.0."), out);
        assertEquals(1, s.plugin.getClaimAPI().getTotalClaims());
    }

    @Test
    void cancelledCreateEventStoresAndChargesNothing() throws Exception {
        s = new StandInServer(dir, null, true);
        // Cancels the create event only when Alice is the one claiming.
        s.listen(new Listener() {
            @EventHandler
            public void on(ClaimCreateEvent event) {
                event.setCancelled(event.getPlayer().getName().equals("Alice"));
            }
        });
        String out = s.run("join Alice", "money Alice 500", "Alice /claim");
        assertFalse(out.contains("Claimed") || out.contains("paid"), out);
        assertEquals(0, s.plugin.getClaimAPI().getTotalClaims());
        // The balance stays 500 because the event is cancelled before any charge.
        assertEquals(500, s.economy.getBalance(s.server.player("Alice")));
    }

    @Test
    void unclaimHereByOwnerOrAdminOnly() throws Exception {
        s = new StandInServer(dir, null, false);
        // Bob tries /unclaim in Alice's chunk (0, 0), then in chunk 1, where nothing is claimed;
        // Alice then removes her own claim.
        String out = s.run("join Alice", "join Bob", "join Carol", "op Carol", "Alice /claim",
                "Bob /unclaim", "Bob move 20 64 0", "Bob /unclaim", "Alice /unclaim");
        assertTrue(out.contains("Bob: [NewClaims] This claim is not yours."), out);
        assertTrue(out.contains("Bob: [NewClaims] There is no claim here."), out);
        assertTrue(out.contains("Alice: [NewClaims] Claim removed."), out);
        // Carol is an op, so she may remove Alice's re-made claim without owning it.
        out = s.run("Alice /claim", "Carol /unclaim");
        assertTrue(out.contains("Carol: [NewClaims] Claim removed."), out);
        assertEquals(0, s.plugin.getClaimAPI().getTotalClaims());
    }

    @Test
    void unclaimAllFiresDeleteEventsWhileClaimsStillExist() throws Exception {
        s = new StandInServer(dir, null, false);
        // For each delete event, records whether the claim was still among all claims when the
        // event fired.
        List<Boolean> stillClaimed = new ArrayList<>();
        s.listen(new Listener() {
            @EventHandler
            public void on(ClaimDeleteEvent event) {
                stillClaimed.add(s.plugin.getClaimManager().getAllClaims().contains(event.getClaim()));
            }
        });
        // The first "/unclaim all" runs before any claim, to hit the empty case; Alice then claims
        // chunks 0 and 1 and removes both.
        String out = s.run("join Alice", "Alice /unclaim all", "Alice /claim", "Alice move 20 64 0",
                "Alice /claim", "Alice /unclaim all", "Alice tab /unclaim a");
        assertTrue(out.contains("Alice: [NewClaims] You have no claims."), out);
        assertTrue(out.contains("Alice: [NewClaims] Removed 2 claim(s)."), out);
        assertTrue(out.contains("Alice tab: [all]"), out);
        // Two events, one per claim, each fired before its claim was removed.
        assertEquals(List.of(true, true), stillClaimed);
        assertEquals(0, s.plugin.getClaimAPI().getTotalClaims());
    }
}
