/*
 * Drives a StandInServer through scripted command lines, then checks the text it prints, the
 * claims.json it writes and what ClaimAPI returns, for the admin command, reloads, auto-save and
 * restarts. Output lines read "Name: text", and commands sent without a player name answer as
 * "Console:". Most tests call start, which keeps the server in s so the AfterEach hook can stop
 * it. Restart tests replace s with a new server on the same temporary directory, so it reads the
 * files the stopped one left behind.
 */
package com.priravo;

import com.priravo.api.ClaimAPI;
import com.priravo.api.events.ClaimDeleteEvent;
import com.priravo.models.Claim;
import com.priravo.models.TrustLevel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /claimadmin, persistence across restarts and ClaimAPI in the stand-in server. */
class ClaimAdminTest {

    /**
     * JUnit gives each test a fresh empty directory, so no claims or config carry over between
     * tests; the plugin's files sit under plugins/NewClaims inside it.
     */
    @TempDir
    Path dir;

    /**
     * Assigned by start, or replaced when a test restarts; the AfterEach hook stops whichever
     * server it holds last.
     */
    StandInServer s;

    @AfterEach
    void stop() {
        s.server.stop();
    }

    /** Alice claims chunks (1, 0) and (0, 0), where all three stand; Carol is an op. */
    private StandInServer start(String config) throws Exception {
        // A non-null config text changes settings such as auto-save-interval for this one test;
        // false leaves the server without an economy, so claims here cost nothing.
        s = new StandInServer(dir, config, false);
        // x 20 lies in chunk 1 (20 / 16 rounded down) and x 0 in chunk 0, so Alice claims (1, 0)
        // first and (0, 0) second; the list numbering below depends on that order.
        s.run("join Alice", "join Bob", "join Carol", "op Carol", "Alice move 20 64 0", "Alice /claim",
                "Alice move 0 64 0", "Alice /claim");
        return s;
    }

    @Test
    void onlyAdminsAndUnknownSubcommandShowsHelp() throws Exception {
        // Bob has no admin rights, so his command and his tab completion are both refused; Carol
        // gets the help page both with no sub-command and with an unknown one.
        String out = start(null).run("Bob /claimadmin stats", "Bob tab /claimadmin ", "Carol /claimadmin",
                "Carol /claimadmin dance", "Carol tab /claimadmin de");
        assertTrue(out.contains("Bob: [NewClaims] You don't have permission to do that."), out);
        assertTrue(out.contains("Bob tab: []"), out);
        // Counting exact header lines checks that the bare command and "dance" each printed help
        // once.
        assertEquals(2, out.lines().filter(l -> l.equals("Carol: ---- NewClaims Admin Help ----")).count(), out);
        assertTrue(out.contains("Carol tab: [delete]"), out);
    }

    @Test
    void listFindsOfflinePlayersWhoJoinedBefore() throws Exception {
        // Alice quits first, so the lookup must find her as a player who joined before; Nobody
        // never joined, and Bob joined but owns nothing.
        String out = start(null).run("quit Alice", "Carol /claimadmin list Alice", "Carol /claimadmin list Nobody",
                "Carol /claimadmin list Bob");
        assertTrue(out.contains("Carol: ---- Claims of Alice (2) ----"), out);
        // Entry 2 is chunk (0, 0) because start claimed (1, 0) first; the claim date follows the
        // opening parenthesis and is not matched.
        assertTrue(out.contains("Carol: 2. Alice's Claim - world 0, 0 ("), out);
        assertTrue(out.contains("Carol: [NewClaims] Player Nobody not found."), out);
        assertTrue(out.contains("Carol: [NewClaims] This player has no claims."), out);
    }

    @Test
    void deleteHereOrAllFiresAdminDeleteEvents() throws Exception {
        start(null);
        // Records isByAdmin for each ClaimDeleteEvent, in the order the events fire.
        List<Boolean> byAdmin = new ArrayList<>();
        s.listen(new Listener() {
            @EventHandler
            public void on(ClaimDeleteEvent event) {
                byAdmin.add(event.isByAdmin());
            }
        });
        // Carol first stands in chunk 2 (x 40), which is unclaimed, then in chunk 0, where the
        // delete works; the console has no location to delete "here", so only its "all" form
        // works, removing Alice's re-made (0, 0) and her (1, 0).
        String out = s.run("Carol move 40 64 0", "Carol /claimadmin delete Alice", "Carol move 0 64 0",
                "Carol /claimadmin delete Alice", "/claimadmin delete Alice", "Alice /claim",
                "/claimadmin delete Alice all");
        assertTrue(out.contains("Carol: [NewClaims] There is no claim here."), out);
        assertTrue(out.contains("Carol: [NewClaims] Current chunk claim of Alice successfully removed!"), out);
        assertTrue(out.contains("Console: To delete a specific claim, run this command in-game or use 'all'."), out);
        assertTrue(out.contains("Console: [NewClaims] 2 claim(s) of Alice successfully removed!"), out);
        // One event for the single delete plus two for the "all" delete, each flagged as by an
        // admin; the refused attempts fire none.
        assertEquals(List.of(true, true, true), byAdmin);
        assertEquals(0, s.plugin.getClaimAPI().getTotalClaims());
    }

    @Test
    void bypassTogglesAndInfoShowsTheOwnersUuid() throws Exception {
        // Carol still stands in Alice's chunk (0, 0), so info names that claim's owner, with the
        // UUID taken from the server's own player object.
        String out = start(null).run("Carol /claimadmin bypass", "Carol /claimadmin bypass", "Carol /claimadmin info");
        assertTrue(out.contains("Carol: [NewClaims] Bypass mode ON.\nCarol: [NewClaims] Bypass mode OFF."), out);
        assertTrue(out.contains("Carol: Owner: Alice (" + s.server.player("Alice").getUniqueId() + ")"), out);
    }

    /** Whether claims.json is written within a second (saves run off the server thread). */
    private boolean savedWithinASecond(Path json) throws InterruptedException {
        // 50 polls of 20 ms make up the second; the loop stops as soon as the file exists.
        for (int i = 0; i < 50 && !Files.exists(json); i++) Thread.sleep(20);
        return Files.exists(json);
    }

    /** Waits for every queued save, then deletes claims.json, so only a later save brings it back. */
    private Path deleteClaimsJson() throws Exception {
        // Joining the future first means no save queued by earlier commands can land after the
        // delete and pass for an auto-save.
        s.plugin.getClaimManager().saveClaimsAsync().join();
        Path json = dir.resolve("plugins/NewClaims/claims.json");
        Files.delete(json);
        return json;
    }

    @Test
    void reloadTakesEditedFilesAndReschedulesAutoSave() throws Exception {
        start(null);
        Path data = dir.resolve("plugins/NewClaims");
        // These edits reach the disk after start; the reload command below must pick them up
        // without a restart.
        Files.writeString(data.resolve("messages.yml"), "claim-success: \"&aYours now\"\n");
        // An interval of 1 means 20 ticks, as the tick 19 and tick 1 steps below check; a limit of
        // 3 lets Alice, who holds 2 claims, make exactly one more.
        Files.writeString(data.resolve("config.yml"), "general:\n  auto-save-interval: 1\n  max-claims-default: 3\n");
        s.run("Carol /claimadmin reload");
        Path json = deleteClaimsJson();
        // After 19 ticks no auto-save may have run yet; the twentieth tick must trigger one, which
        // shows the task was rescheduled with the new interval.
        s.run("tick 19");
        assertFalse(savedWithinASecond(json));
        s.run("tick 1");
        assertTrue(savedWithinASecond(json));
        // Chunk 2 (x 40) becomes Alice's third claim and is answered with the reloaded message;
        // chunk 3 (x 60) then hits the limit of 3.
        String out = s.run("Alice move 40 64 0", "Alice /claim", "Alice move 60 64 0", "Alice /claim");
        assertTrue(out.contains("Alice: [NewClaims] Yours now"), out);
        assertTrue(out.contains("You have reached your claim limit (3/3)."), out);
    }

    @Test
    void autoSaveIntervalZeroIsOff() throws Exception {
        // With the interval at 0 no auto-save runs, so 200 ticks, ten seconds at 20 per second,
        // pass without claims.json coming back.
        start("general:\n  auto-save-interval: 0\n");
        Path json = deleteClaimsJson();
        s.run("tick 200");
        assertFalse(savedWithinASecond(json));
    }

    @Test
    void statsCountClaimsPlayersAndChunks() throws Exception {
        // Bob at z 40 claims chunk (0, 2), which adds a third claim and a second owner to Alice's
        // two.
        String out = start(null).run("Bob move 0 64 40", "Bob /claim", "/claimadmin stats");
        assertTrue(out.contains("Console: Claims: 3\nConsole: Players with claims: 2\nConsole: Chunks claimed: 3"), out);
    }

    @Test
    void claimsWithNamesTrustAndBansAreBackAtOnceAfterRestart() throws Exception {
        // Alice stands in chunk (0, 0), so the name, the trust and the ban all land on that claim,
        // which the filter below finds by its name.
        start(null).run("Alice /claim setname Farm", "Alice /claim trust Bob build", "Alice /claim ban Carol");
        // The new server on the same directory must load the claims as it starts, before any
        // player joins.
        s.stop();
        s = new StandInServer(dir, null, false);
        List<Claim> claims = new ArrayList<>(s.plugin.getClaimAPI().getClaimsOf(s.server.player("Alice").getUniqueId()));
        assertEquals(2, claims.size());
        Claim farm = claims.stream().filter(c -> c.getName().equals("Farm")).findFirst().orElseThrow();
        assertEquals(TrustLevel.BUILD, farm.getTrustLevel(s.server.player("Bob").getUniqueId()));
        assertTrue(farm.isBanned(s.server.player("Carol").getUniqueId()));
        // Bob joins in chunk (0, 0), the renamed claim, so its info lists the trusted and banned
        // players by name.
        String out = s.run("join Bob", "Bob /claim info");
        assertTrue(out.contains("Bob: Trusted: Bob") && out.contains("Bob: Banned: Carol"), out);
    }

    @Test
    void anUnreadableClaimsFileIsKeptRatherThanSavedOver() throws Exception {
        // Stopping right after start leaves a valid claims.json; replacing its first "[" with "[
        // 42," puts a bare number into the first JSON array, so the next server cannot read the
        // file.
        start(null).stop();
        Path json = dir.resolve("plugins/NewClaims/claims.json");
        String broken = Files.readString(json).replaceFirst("\\[", "[ 42,");
        Files.writeString(json, broken);
        s = new StandInServer(dir, null, false);
        // A new claim followed by a stop gives the plugin cause to save; the assertion checks that
        // the unreadable text survives unchanged as claims.json.broken.
        s.run("join Alice", "Alice move 0 64 40", "Alice /claim");
        s.stop();
        assertEquals(broken, Files.readString(dir.resolve("plugins/NewClaims/claims.json.broken")));
    }

    @Test
    void quickChangesAreAllSavedInOrder() throws Exception {
        start(null);
        List<String> severe = new ArrayList<>();
        // Collects every SEVERE log message, so an error from overlapping saves fails the test.
        s.plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                if (r.getLevel() == Level.SEVERE) severe.add(r.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        List<String> lines = new ArrayList<>();
        // Makes 300 claims in one run, one per chunk at x 0 to 299 and z 200 (chunk 12), each
        // queueing a save right after the one before.
        for (int x = 0; x < 300; x++) lines.addAll(List.of("Carol move " + x * 16 + " 64 200", "Carol /claim"));
        s.run(lines.toArray(String[]::new));
        // 2 claims of Alice plus 300 of Carol; splitting on the ownerName key gives one more piece
        // than there are keys, as long as the JSON does not end with that key.
        assertEquals(302, s.stop().split("\"ownerName\"").length - 1);
        assertEquals(List.of(), severe);
    }

    @Test
    void claimApiAnswersForAnotherPlugin() throws Exception {
        start(null);
        ClaimAPI api = s.plugin.getClaimAPI();
        // The Chunk is built directly from a world and chunk coordinates, the way another plugin
        // could pass one.
        Chunk home = new Chunk(s.server.getWorld("world"), 0, 0);
        assertEquals("Alice", api.getClaimAt(home).orElseThrow().getOwnerName());
        assertTrue(api.isClaimed(home));
        assertFalse(api.isClaimed(new Chunk(s.server.getWorld("world"), 5, 5)));
        assertEquals(2, api.getClaimsOf(s.server.player("Alice").getUniqueId()).size());
        assertEquals(2, api.getTotalClaims());
        // Bob still stands in chunk (0, 0); canBuild and canInteract judge the chunk each player
        // stands in, so interact trust allows only the second.
        s.run("Alice /claim trust Bob interact");
        assertFalse(api.canBuild(s.server.player("Bob")));
        assertTrue(api.canInteract(s.server.player("Bob")));
        assertTrue(api.canBuild(s.server.player("Alice")));
        // The bypass node makes canBuild true for Bob without any trust; Carol, an op without
        // bypass mode, is still refused.
        s.run("perm Bob newclaims.bypass");
        assertTrue(api.canBuild(s.server.player("Bob")));
        assertFalse(api.canBuild(s.server.player("Carol")));
        // z 80 is chunk (0, 5), which is unclaimed, so Carol may build there.
        s.run("Carol move 0 64 80");
        assertTrue(api.canBuild(s.server.player("Carol")));
    }
}
