/*
 * Checks which actions a claim allows for each player, using a StandInServer in which Alice claims
 * chunk (0, 0) before every test. Block 1, 64, 1 lies in that chunk; the outcomes helper runs each
 * action there and reduces the replies to a string of results, one word per action.
 */
package com.priravo;

import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What a claim protects, and from whom, in the stand-in server. */
class ProtectionTest {

    @TempDir
    Path dir;

    StandInServer s;

    @BeforeEach
    void start() throws Exception {
        // No config and no economy; Bob joins without any trust.
        s = new StandInServer(dir, null, false);
        s.run("join Alice", "join Bob", "Alice /claim");
    }

    @AfterEach
    void stop() {
        s.server.stop();
    }

    /** The outcomes of break, place, use and hit inside Alice's claim, e.g. "done cancelled ...". */
    private String outcomes(String player) {
        // Keeps only this player's action lines that end in done or cancelled, and takes the last
        // word of each, in command order.
        return s.run(player + " break 1 64 1", player + " place 1 64 1", player + " use 1 64 1",
                        player + " hit 1 64 1").lines()
                .filter(l -> l.startsWith(player + " ") && l.matches(".*: (done|cancelled)"))
                .map(l -> l.substring(l.lastIndexOf(' ') + 1))
                .collect(Collectors.joining(" "));
    }

    @Test
    void untrustedPlayerIsStoppedWithTheOwnerOnTheActionBar() {
        String out = s.run("Bob break 1 64 1", "Bob use 1 64 1");
        assertTrue(out.contains("Bob [action bar]: You can't build here: this land belongs to Alice."), out);
        assertTrue(out.contains("Bob [action bar]: You can't use that here: this land belongs to Alice."), out);
        // Hit is cancelled as well, because hurting a non-player entity in a claim needs build
        // trust.
        assertEquals("cancelled cancelled cancelled cancelled", outcomes("Bob"));
        assertEquals("done done done done", outcomes("Alice"));
    }

    @Test
    void eachTrustLevelGrantsItsOwnActions() {
        // Each trust command replaces Bob's level: build allows break, place and hit but not use,
        // interact allows only use, and full allows all four.
        s.run("Alice /claim trust Bob build");
        assertEquals("done done cancelled done", outcomes("Bob"));
        s.run("Alice /claim trust Bob interact");
        assertEquals("cancelled cancelled done cancelled", outcomes("Bob"));
        s.run("Alice /claim trust Bob full");
        assertEquals("done done done done", outcomes("Bob"));
    }

    @Test
    void adminBuildsOnlyInBypassModeOrWithTheBypassNode() {
        s.run("join Carol", "op Carol", "join Dave", "perm Dave newclaims.bypass");
        // Being an op alone does not let Carol through; the same command turns bypass mode on and
        // then off, while Dave's bypass node works without that mode.
        assertEquals("cancelled cancelled cancelled cancelled", outcomes("Carol"));
        s.run("Carol /claimadmin bypass");
        assertEquals("done done done done", outcomes("Carol"));
        s.run("Carol /claimadmin bypass");
        assertEquals("cancelled cancelled cancelled cancelled", outcomes("Carol"));
        assertEquals("done done done done", outcomes("Dave"));
    }

    @Test
    void unclaimedLandIsFree() {
        // x 20 is chunk 1, outside Alice's claim, so all four actions go through.
        String out = s.run("Bob break 20 64 1", "Bob place 20 64 1", "Bob use 20 64 1", "Bob hit 20 64 1");
        assertEquals(4, out.lines().filter(l -> l.endsWith(": done")).count(), out);
    }
}
