/*
 * Runs the player-facing /claim sub-commands and the enter and leave titles through a
 * StandInServer, and checks the printed lines, titles, particle lines and tab completions. start
 * joins Alice and Bob, who both begin in chunk (0, 0), and keeps the server in s for the AfterEach
 * hook. Each test then scripts moves, commands and ticks and asserts on the text that comes back.
 */
package com.priravo;

import com.priravo.api.events.ClaimEnterEvent;

import java.nio.file.Path;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The /claim sub-commands and the enter/leave titles in the stand-in server. */
class ClaimSubCommandsTest {

    /**
     * A fresh directory for each test keeps claims and config from carrying over between tests.
     */
    @TempDir
    Path dir;

    StandInServer s;

    @AfterEach
    void stop() {
        s.server.stop();
    }

    /**
     * A non-null config overrides settings such as particle-visualize-duration or
     * show-claim-titles for that one test.
     */
    private StandInServer start(String config) throws Exception {
        s = new StandInServer(dir, config, false);
        s.run("join Alice", "join Bob");
        return s;
    }

    @Test
    void helpListsEveryLineWithTheVersionAndUnknownSubcommandIsAnswered() throws Exception {
        String out = start(null).run("Alice /claim help", "Alice /claim dance");
        assertTrue(out.contains("Alice: ---- NewClaims v1.0.0 ----"), out);
        // 13 lines from Alice lack the [NewClaims] prefix: the version header plus the help lines;
        // the reply to the unknown sub-command carries the prefix, so it is not counted.
        assertEquals(13, out.lines().filter(l -> l.startsWith("Alice: ") && !l.contains("[NewClaims]")).count(), out);
        assertTrue(out.contains("Alice: /claim setname <name> - Rename this claim"), out);
        assertTrue(out.contains("Alice: [NewClaims] Unknown sub-command. Type /claim help."), out);
    }

    @Test
    void listNumbersOwnClaimsFromOne() throws Exception {
        // Listing before any claim hits the empty case; the second claim, at x 20, is chunk 1, and
        // it is renamed while Alice stands in it.
        String out = start(null).run("Alice /claim list", "Alice /claim", "Alice move 20 64 0", "Alice /claim",
                "Alice /claim setname Farm", "Alice /claim list");
        assertTrue(out.contains("Alice: [NewClaims] You have no claims."), out);
        assertTrue(out.contains("Alice: ---- Your claims (2) ----"), out);
        // The claim date prints as two digits, two digits and a four-digit year after the opening
        // parenthesis.
        assertTrue(out.matches("(?s).*Alice: 1\\. Alice's Claim - world 0, 0 \\(\\d\\d/\\d\\d/\\d{4} .*"), out);
        assertTrue(out.contains("Alice: 2. Farm - world 1, 0 ("), out);
    }

    @Test
    void infoShowsTheClaimWithItsTrustedAndBannedNames() throws Exception {
        // Alice asks before claiming, so there is no claim yet; Bob, still in chunk (0, 0), reads
        // the finished claim, and a trust with no level still adds him.
        String out = start(null).run("Alice /claim info", "join Carol", "Alice /claim", "Alice /claim trust Bob",
                "Alice /claim ban Carol", "Bob /claim info");
        assertTrue(out.contains("Alice: [NewClaims] There is no claim here."), out);
        for (String line : new String[]{"Name: Alice's Claim", "Owner: Alice", "Location: world 0, 0",
                "Claimed on: ", "Trusted: Bob", "Banned: Carol"}) {
            assertTrue(out.contains("Bob: " + line), line + " in " + out);
        }
    }

    @Test
    void visualizeShowsBordersEveryTenTicksForTheConfiguredSeconds() throws Exception {
        // A duration of 1 second is 20 ticks, and the borders are shown every 10 ticks, so 60
        // ticks leave exactly two particle lines for Alice; Bob asks before Alice has claimed
        // anything.
        String out = start("general:\n  particle-visualize-duration: 1\n")
                .run("Bob /claim visualize", "Alice /claim", "Alice /claim visualize", "tick 60");
        assertTrue(out.contains("Bob: [NewClaims] You are not standing in a claim."), out);
        assertTrue(out.contains("Showing the claim's borders for 1 seconds."), out);
        assertEquals(2, out.lines().filter(l -> l.equals("Alice [particles]: 68 HAPPY_VILLAGER")).count(), out);
    }

    @Test
    void trustUntrustAndTrustedList() throws Exception {
        // The refused trusts come in turn: an offline name, Alice herself, the unknown level
        // "owner", and Bob, who may not trust others; trust with no level gives Full, and Carol as
        // an op may read the list.
        String out = start(null).run("join Carol", "op Carol", "Alice /claim", "Alice /claim trust Zed",
                "Alice /claim trust Alice", "Alice /claim trust Bob owner", "Bob /claim trust Carol",
                "Alice /claim trustedlist", "Alice /claim trust Bob", "Carol /claim trustedlist");
        assertTrue(out.contains("Alice: [NewClaims] Player Zed is not online."), out);
        assertTrue(out.contains("Alice: [NewClaims] You cannot trust yourself."), out);
        assertTrue(out.contains("Alice: [NewClaims] Unknown trust level; use full, build or interact."), out);
        assertTrue(out.contains("Bob: [NewClaims] You don't have permission to do that."), out);
        assertTrue(out.contains("Alice: [NewClaims] Nobody is trusted here."), out);
        assertTrue(out.contains("Alice: [NewClaims] Bob now has Full trust in Alice's Claim."), out);
        assertTrue(out.contains("Carol: Bob - Full"), out);
        // Bob has quit and the name is typed in lowercase, yet untrust still finds him; the second
        // untrust finds nothing left to remove.
        out = s.run("quit Bob", "Alice /claim untrust bob", "Alice /claim untrust Bob");
        assertTrue(out.contains("Alice: [NewClaims] Bob is no longer trusted here."), out);
        assertTrue(out.contains("Alice: [NewClaims] That player is not trusted here."), out);
    }

    @Test
    void banEjectsFromTheClaimKeepsOutAndUnbanWorksOffline() throws Exception {
        // x 100, z 100 is chunk (6, 6); Bob stands in it in world, while Carol stands at the same
        // spot in the nether, outside the claim.
        String out = start(null).run("join Carol", "Alice move 100 64 100", "Alice /claim",
                "Bob move 101 64 101", "Carol move 101 64 101 nether", "Alice /claim ban Bob",
                "Alice /claim ban Carol", "Bob move 102 64 102");
        assertTrue(out.contains("Bob: [NewClaims] You are banned from Alice's claim."), out);
        // The ban sends Bob to 0, 64, 0 in world; Carol is in another world, so she is neither
        // moved nor told.
        assertEquals("world 0.0 64.0 0.0", s.server.player("Bob").getLocation().toString());
        assertEquals("nether 101.0 64.0 101.0", s.server.player("Carol").getLocation().toString());
        assertFalse(out.contains("Carol: [NewClaims] You are banned"), out);
        // Walking back into the chunk is cancelled for a banned player.
        assertTrue(out.contains("Bob move world 102.0 64.0 102.0: cancelled"), out);
        // The bypass node lets Bob in despite the ban; the unban works after he quits and matches
        // the lowercase name.
        out = s.run("perm Bob newclaims.bypass", "Bob move 102 64 102", "quit Bob", "Alice /claim unban bob");
        assertTrue(out.contains("Bob move world 102.0 64.0 102.0: done"), out);
        assertTrue(out.contains("Alice: [NewClaims] Bob is no longer banned here."), out);
    }

    @Test
    void setNameTakesAtMost32Characters() throws Exception {
        // 33 characters is one too many; "Home of " has 8 characters, so adding 24 gives exactly
        // 32, which is accepted.
        String out = start(null).run("Alice /claim", "Alice /claim setname " + "a".repeat(33),
                "Alice /claim setname Home of " + "b".repeat(24));
        assertTrue(out.contains("Alice: [NewClaims] A claim name holds at most 32 characters."), out);
        assertTrue(out.contains("Alice: [NewClaims] Claim renamed to Home of " + "b".repeat(24) + "."), out);
    }

    @Test
    void enteringAndLeavingShowTitlesAndEnterEventCanKeepOut() throws Exception {
        // Alice's claim is chunk 2 (x 40); Bob walks into it, then on to chunk 5 (x 80), which no
        // one has claimed.
        start(null).run("Alice move 40 64 0", "Alice /claim");
        String out = s.run("Bob move 40 64 0", "Bob move 80 64 0");
        assertTrue(out.contains("Bob [title]: Alice's Claim | Owned by Alice"), out);
        assertTrue(out.contains("Bob [title]: Wilderness | You left Alice's Claim"), out);
        // From here every ClaimEnterEvent is cancelled, so Bob's move into the claim is refused
        // and no title is shown.
        s.listen(new Listener() {
            @EventHandler
            public void on(ClaimEnterEvent event) {
                event.setCancelled(true);
            }
        });
        out = s.run("Bob move 40 64 0");
        assertTrue(out.contains(": cancelled") && !out.contains("[title]"), out);
    }

    @Test
    void titlesOffShowsNone() throws Exception {
        // Bob leaves Alice's chunk (0, 0) and walks back in, which would show two titles if titles
        // were on.
        String out = start("messages:\n  show-claim-titles: false\n").run("Alice /claim", "Bob move 40 64 0", "Bob move 0 64 0");
        assertFalse(out.contains("[title]"), out);
    }

    @Test
    void tabCompletesSubcommandsNamesAndLevels() throws Exception {
        // Completions follow the typed prefix: "tr" keeps trust and trustedlist, "B" keeps Bob,
        // and after a name the trust levels come in the order build, interact, full.
        String out = start(null).run("Alice tab /claim tr", "Alice tab /claim ban B", "Alice tab /claim trust Bob ");
        assertTrue(out.contains("Alice tab: [trust, trustedlist]"), out);
        assertTrue(out.contains("Alice tab: [Bob]"), out);
        assertTrue(out.contains("Alice tab: [build, interact, full]"), out);
    }
}
