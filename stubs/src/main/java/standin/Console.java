// Stand-in for the Paper server's console: starts the stand-in server with the plug-in jars named
// on the command line (--vault also offers an in-memory economy through Vault's API) and reads
// one line at a time from standard input; README.md lists the words.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Reads console lines and turns them into what players and the console do. */
public class Console {

    private final Server server;
    private final MemoryEconomy economy;

    /** A console of the server; economy is null when the server runs without Vault. */
    public Console(Server server, MemoryEconomy economy) {
        this.server = server;
        this.economy = economy;
        if (economy != null) server.getServicesManager().register(Economy.class, economy);
    }

    /** Usage: java -jar server-standin.jar [--vault] plugin.jar... */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        Console console = new Console(server, Arrays.asList(args).contains("--vault") ? new MemoryEconomy() : null);
        for (String arg : args) {
            if (!arg.startsWith("--")) server.load(new File(arg));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            // each line has run
        }
        server.stop();
    }

    /** Runs one console line; false for `stop`. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "" -> { }
            case "stop" -> { return false; }
            // Unlike Paper, joining fires no PlayerJoinEvent.
            case "join" -> {
                server.player(w[1]).setOnline(true);
                server.print(w[1] + " joined the game");
            }
            case "quit" -> {
                Player p = online(w[1]);
                if (p == null) return true;
                server.getPluginManager().callEvent(new PlayerQuitEvent(p));
                p.setOnline(false);
                server.print(w[1] + " left the game");
            }
            case "op" -> server.player(w[1]).setOp(true);
            case "perm" -> server.player(w[1]).setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
            case "money" -> {
                if (economy == null) server.print("The server runs without Vault (start it with --vault)");
                else economy.setBalance(server.player(w[1]), Double.parseDouble(w[2]));
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick();
            }
            default -> {
                if (w[0].startsWith("/")) server.dispatch(server.console, line.trim().substring(1));
                else playerAction(w, line);
            }
        }
        return true;
    }

    private void playerAction(String[] w, String line) {
        Player p = online(w[0]);
        if (p == null || w.length < 2) return;
        // A tab line keeps its trailing space: it asks for the completions of an empty word.
        String command = line.substring(line.indexOf('/') + 1);
        if (w[1].startsWith("/")) {
            server.dispatch(p, command.trim());
            return;
        }
        if (w[1].equals("tab")) {
            server.print(p.getName() + " tab: " + server.tabComplete(p, command));
            return;
        }
        Location at = new Location(w.length > 5 ? server.getWorld(w[5]) : p.getWorld(),
                Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        Block block = new Block(at);
        Entity animal = () -> at;
        Event event = switch (w[1]) {
            case "move" -> new PlayerMoveEvent(p, p.getLocation(), at);
            case "break" -> new BlockBreakEvent(block, p);
            case "place" -> new BlockPlaceEvent(block, p);
            case "use" -> new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block);
            case "hit" -> new EntityDamageByEntityEvent(p, animal);
            default -> throw new IllegalArgumentException("Unknown action: " + w[1]);
        };
        server.getPluginManager().callEvent(event);
        boolean cancelled = ((Cancellable) event).isCancelled();
        // Nothing else changes here; Paper would remove or set the block when not cancelled.
        if (!cancelled && event instanceof PlayerMoveEvent) p.teleport(at);
        server.print(p.getName() + " " + w[1] + " " + at + (cancelled ? ": cancelled" : ": done"));
    }

    private Player online(String name) {
        Player p = server.getPlayer(name);
        if (p == null) server.print(name + " is not online");
        return p;
    }
}
