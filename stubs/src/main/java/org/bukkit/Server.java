// Stand-in for the Paper server: loads plug-in jars as the server does (plugin.yml, a class loader
// of their own, plugins/<name>/ as data folder), keeps worlds and players, dispatches commands and
// events, and prints what players are sent. standin.Console drives it.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The stand-in server. */
public class Server {

    private final File root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** The console: it holds every permission and its messages are printed as "Console: ...". */
    public final CommandSender console = new CommandSender() {
        @Override public void sendMessage(Component message) { print("Console: " + plain(message)); }
        @Override public boolean hasPermission(String node) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    /** A server working in root (plug-ins' data goes to root/plugins) and printing to out. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
    }

    // ─── Plug-in loading ─────────────────────────────────────────────────────

    /** Loads a plug-in jar (or classes folder) through its plugin.yml and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(jar + " holds no plugin.yml");
        Map<String, Object> desc;
        try (InputStream in = yml.openStream()) {
            desc = new Yaml().load(in);
        }
        String name = (String) desc.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) desc.getOrDefault("commands", Map.of())).forEach((cmd, spec) -> {
            Map<String, Object> s = spec == null ? Map.of() : spec;
            PluginCommand command = new PluginCommand(String.valueOf(s.getOrDefault("usage", "/" + cmd)));
            own.put(cmd, command);
            commands.put(cmd, command);
            Object aliases = s.get("aliases");
            for (Object alias : aliases instanceof List<?> l ? l : aliases == null ? List.of() : List.of(aliases)) {
                commands.put(String.valueOf(alias).toLowerCase(), command);
            }
        });
        ((Map<String, Map<String, Object>>) desc.getOrDefault("permissions", Map.of())).forEach((node, spec) -> {
            if (spec != null && spec.get("default") != null) permissionDefaults.put(node, String.valueOf(spec.get("default")));
        });

        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) desc.get("main")).getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                print("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage()
                        + (r.getThrown() == null ? "" : " (" + r.getThrown() + ")"));
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        plugin.init(this, new PluginDescriptionFile(String.valueOf(desc.get("version"))),
                new File(new File(root, "plugins"), name), loader, logger, own);
        print("[Server] Enabling " + name + " v" + desc.get("version"));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every plug-in and drops its handlers and tasks. */
    public void stop() {
        // Disables in load order; Bukkit disables plug-ins in reverse load order.
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
            HandlerList.unregisterAll(plugin);
            scheduler.cancelTasks(plugin);
        }
        plugins.clear();
    }

    /** A plug-in's node default from plugin.yml (true, false, op, not op); else op status. */
    public boolean permissionDefault(String node, boolean op) {
        // Exact spellings only; Bukkit also reads forms such as "notop" or "!op", which here count
        // as op.
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    // ─── Commands ────────────────────────────────────────────────────────────

    /** Runs a command line (without its slash) for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: /" + words[0]));
        } else if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
    }

    /** The completions of a command line (without its slash); its last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // ─── Worlds, players, ticks ──────────────────────────────────────────────

    /** The world of that name, created on first use. */
    public World getWorld(String name) {
        // Creates any name asked for; Bukkit returns null for a world that is not loaded.
        return worlds.computeIfAbsent(name, World::new);
    }

    /** The player object of a name, online or not, created on first use. */
    public Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), k -> new Player(this, name));
    }

    /** The online player of that name, ignoring case, or null. */
    public Player getPlayer(String name) {
        // Exact names only; Bukkit's getPlayer also takes the online player whose name best fits a
        // prefix.
        Player p = players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    /** The player of that name; hasPlayedBefore tells whether the name ever joined. */
    public OfflinePlayer getOfflinePlayer(String name) {
        return players.containsKey(name.toLowerCase()) ? players.get(name.toLowerCase()) : new Player(this, name);
    }

    /** The players online now. */
    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** Advances the scheduler by one tick and prints the particles players were shown in it. */
    public void tick() {
        scheduler.tick();
        players.values().forEach(Player::flushParticles);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }

    // ─── Output ──────────────────────────────────────────────────────────────

    /** Prints a line on the console. */
    public void print(String line) {
        out.println(line);
    }

    /** A text component as plain text, colours dropped. */
    public static String plain(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component).replaceAll("§.", "");
    }
}
