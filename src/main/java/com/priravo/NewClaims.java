package com.priravo;

import com.priravo.api.ClaimAPI;
import com.priravo.commands.ClaimAdminCommand;
import com.priravo.commands.ClaimCommand;
import com.priravo.commands.UnclaimCommand;
import com.priravo.listeners.BlockListener;
import com.priravo.listeners.EntityListener;
import com.priravo.listeners.PlayerListener;
import com.priravo.managers.ClaimManager;
import com.priravo.managers.StorageManager;
import com.priravo.managers.VaultManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main class of the NewClaims plugin.
 *
 * <p>Responsible for plugin lifecycle management, initialization of managers,
 * command registration, listener registration, and auto-save scheduling.</p>
 */
public class NewClaims extends JavaPlugin {

    // ──────────────────────────────────────────────
    //  Fields
    // ──────────────────────────────────────────────

    /** Central manager for all chunk claim operations. */
    private ClaimManager claimManager;

    /** Handles claim serialization and disk I/O. */
    private StorageManager storageManager;

    /** Handles integration with the Vault economy plugin. */
    private VaultManager vaultManager;

    /** Public-facing API for third-party plugin integration. */
    private ClaimAPI claimAPI;

    /** The {@code messages.yml} configuration, separate from {@code config.yml}. */
    private org.bukkit.configuration.file.FileConfiguration messages;

    /** File handle for {@code messages.yml}. */
    private File messagesFile;

    /** Task that periodically saves claim data to disk. */
    private BukkitTask autoSaveTask;

    // ──────────────────────────────────────────────
    //  Plugin lifecycle
    // ──────────────────────────────────────────────

    /**
     * Called when the plugin is enabled by the server.
     *
     * <p>Initializes all managers, registers commands and listeners, and
     * schedules the periodic auto-save task.</p>
     */
    @Override
    public void onEnable() {
        // Save default config.yml if it doesn't exist yet
        saveDefaultConfig();

        // Load messages.yml
        loadMessages();

        // Initialize storage
        this.storageManager = new StorageManager(this);

        // Initialize claim manager and load existing data
        this.claimManager = new ClaimManager(this, storageManager);
        // Claims are loaded before commands, listeners and the auto-save task exist, so none of
        // them can run against an empty claim map.
        this.claimManager.loadClaims();

        // Initialize Vault economy integration
        this.vaultManager = new VaultManager(this);

        // Initialize public API
        this.claimAPI = new ClaimAPI(claimManager);

        // Register commands
        registerCommands();

        // Register event listeners
        registerListeners();

        // Schedule periodic auto-save
        scheduleAutoSave();

        // Logged last, so this line only appears once every earlier step has run without throwing.
        getLogger().info("NewClaims v" + getDescription().getVersion() + " enabled.");
    }

    /**
     * Called when the plugin is disabled.
     *
     * <p>Cancels the auto-save task and performs a final save, waiting for it to finish.</p>
     */
    @Override
    public void onDisable() {
        // Cancelling first stops a scheduled save from starting while the final save below is
        // running.
        if (autoSaveTask != null) autoSaveTask.cancel();
        // join() blocks the disable until the final save finishes; without it the server could
        // shut down mid-write. claimManager is null only if onEnable failed before creating it.
        if (claimManager != null) claimManager.saveClaimsAsync().join();
        getLogger().info("NewClaims disabled. Data saved.");
    }

    // ──────────────────────────────────────────────
    //  Initialization helpers
    // ──────────────────────────────────────────────

    /**
     * Registers all plugin commands with their executors and tab completers.
     */
    private void registerCommands() {
        ClaimCommand claimCommand = new ClaimCommand(this, claimManager, vaultManager);
        UnclaimCommand unclaimCommand = new UnclaimCommand(this, claimManager);
        ClaimAdminCommand adminCommand = new ClaimAdminCommand(this, claimManager);

        // requireNonNull fails enable with a clear exception when a command is missing from
        // plugin.yml, instead of a later NullPointerException.
        Objects.requireNonNull(getCommand("claim")).setExecutor(claimCommand);
        Objects.requireNonNull(getCommand("claim")).setTabCompleter(claimCommand);

        Objects.requireNonNull(getCommand("unclaim")).setExecutor(unclaimCommand);
        Objects.requireNonNull(getCommand("unclaim")).setTabCompleter(unclaimCommand);

        Objects.requireNonNull(getCommand("claimadmin")).setExecutor(adminCommand);
        Objects.requireNonNull(getCommand("claimadmin")).setTabCompleter(adminCommand);
    }

    /**
     * Registers all event listeners with the Bukkit plugin manager.
     */
    private void registerListeners() {
        // Every listener gets the same claimManager instance, so they all see one shared claim
        // state.
        getServer().getPluginManager().registerEvents(new BlockListener(this, claimManager), this);
        getServer().getPluginManager().registerEvents(new EntityListener(this, claimManager), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this, claimManager), this);
    }

    /**
     * Schedules the periodic auto-save task based on {@code general.auto-save-interval}
     * from {@code config.yml} (value is in seconds). If the value is {@code <= 0},
     * auto-saving is disabled.
     */
    private void scheduleAutoSave() {
        // The value is in seconds and defaults to 300 (five minutes) when the key is absent.
        int intervalSeconds = getConfig().getInt("general.auto-save-interval", 300);
        // Zero or negative disables auto-save and leaves autoSaveTask unchanged.
        if (intervalSeconds <= 0) return;

        // 20 ticks per second, so 300 seconds gives 6000 ticks. The 20L keeps the product in long
        // arithmetic.
        long ticks = intervalSeconds * 20L;
        // The first run also waits one full interval, because claims were just loaded. The task
        // runs off the main thread, so saveClaimsAsync must not touch world state.
        autoSaveTask = getServer().getScheduler().runTaskTimerAsynchronously(
                this,
                () -> claimManager.saveClaimsAsync(),
                ticks,
                ticks
        );
    }

    // ──────────────────────────────────────────────
    //  Configuration management
    // ──────────────────────────────────────────────

    /**
     * Reloads both {@code config.yml} and {@code messages.yml} from disk.
     * Also restarts the auto-save task with the updated interval.
     */
    public void reloadConfigurations() {
        reloadConfig();
        loadMessages();

        // The old task is cancelled before a new one is scheduled; otherwise the two timers would
        // run side by side. If the new interval is <= 0, autoSaveTask keeps pointing at the
        // cancelled task.
        if (autoSaveTask != null) autoSaveTask.cancel();
        scheduleAutoSave();
    }

    /**
     * Loads {@code messages.yml} from the plugin data folder.
     *
     * <p>If the file does not exist, it is copied from the plugin resources.
     * Default values from the embedded resource are set as fallbacks.</p>
     */
    private void loadMessages() {
        // The File reference is kept so saveMessages writes back to the same path.
        messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            // false leaves an existing user file alone; the copy happens only on first run.
            saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(messagesFile);

        // Set defaults in case a key is missing in the user's file.
        InputStream defStream = getResource("messages.yml");
        // A missing embedded resource is tolerated, and lookups then fall back to each caller's
        // inline default.
        if (defStream != null) {
            YamlConfiguration defMessages = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8));
            // Defaults come from the jar copy, so keys added in newer resources still resolve for
            // users with an older messages.yml.
            messages.setDefaults(defMessages);
        }
    }

    /**
     * Saves the current {@code messages} configuration to {@code messages.yml}.
     */
    public void saveMessages() {
        try {
            messages.save(messagesFile);
        } catch (IOException e) {
            // A write failure is only logged; the in-memory configuration keeps its changes.
            getLogger().severe("Failed to save messages.yml: " + e.getMessage());
        }
    }

    // ──────────────────────────────────────────────
    //  Getters
    // ──────────────────────────────────────────────

    /**
     * Returns the loaded {@code messages.yml} configuration.
     *
     * @return live messages configuration
     */
    public org.bukkit.configuration.file.FileConfiguration getMessages() {
        // The same object is replaced on every reload, so callers should fetch it again each time
        // rather than cache it.
        return messages;
    }

    /**
     * Returns the claim manager instance.
     *
     * @return the {@link ClaimManager}
     */
    public ClaimManager getClaimManager() {
        return claimManager;
    }

    /**
     * Returns the economy manager instance.
     *
     * @return the {@link VaultManager}
     */
    public VaultManager getVaultManager() {
        return vaultManager;
    }

    /**
     * Returns the API instance for third-party plugin integration.
     *
     * @return the {@link ClaimAPI}
     */
    public ClaimAPI getClaimAPI() {
        return claimAPI;
    }
}
