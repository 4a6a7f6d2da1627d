package com.priravo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.event.Listener;

import standin.Console;
import standin.MemoryEconomy;

/**
 * Test helper: the stand-in server started in a temporary folder with the plug-in as built in
 * target/classes, driven by console lines as a person drives it.
 */
class StandInServer {

    final Path root;
    final Server server;
    final NewClaims plugin;
    final MemoryEconomy economy;
    private final Console console;
    /**
     * Run resets this, so each call returns only its own output.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Starts the server. A non-null config is written to plugins/NewClaims/config.yml first;
     * vault offers the in-memory economy.
     */
    StandInServer(Path root, String config, boolean vault) throws Exception {
        this.root = root;
        // Written before load, which also enables the plug-in.
        if (config != null) {
            Files.createDirectories(root.resolve("plugins/NewClaims"));
            Files.writeString(root.resolve("plugins/NewClaims/config.yml"), config);
        }
        server = new Server(root.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        economy = vault ? new MemoryEconomy() : null;
        console = new Console(server, economy);
        // Relative to the working directory; the cast holds only if the parent loader sees
        // NewClaims, as URLClassLoader asks it first.
        plugin = (NewClaims) server.load(new File("target/classes"));
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) console.run(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Registers a listener as another plug-in would. */
    void listen(Listener listener) {
        // Registered under the plug-in, so stop drops it too.
        server.getPluginManager().registerEvents(listener, plugin);
    }

    /** Stops the server (the plug-in saves) and returns claims.json. */
    String stop() throws IOException {
        server.stop();
        // Throws NoSuchFileException if disabling wrote no claims.json.
        return Files.readString(root.resolve("plugins/NewClaims/claims.json"));
    }
}
