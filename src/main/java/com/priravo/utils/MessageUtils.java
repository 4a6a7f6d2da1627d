/*
 * Turns message-config entries into chat and action-bar output. A key is looked up, optionally
 * prefixed, has its %name% placeholders substituted, and is then parsed from &-style colour codes
 * into an Adventure Component for sending. Every helper is static, and the class cannot be
 * instantiated.
 */
package com.priravo.utils;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public final class MessageUtils {

    private static final LegacyComponentSerializer SERIALIZER =
            LegacyComponentSerializer.legacyAmpersand();

    private MessageUtils() {}

    public static Component colorize(String message) {
        return SERIALIZER.deserialize(message);
    }

    public static String colorizeToString(String message) {
        // Every ampersand becomes a section sign, including ones that are not part of a colour
        // code.
        return message.replace("&", "§");
    }

    public static String getMessage(FileConfiguration messages, String key) {
        // A missing prefix falls back to a built-in default. A missing key yields a visible red
        // error text containing the key instead of null.
        String prefix = messages.getString("prefix", "&8[&bNewClaims&8] &r");
        String raw = messages.getString(key, "&cMensagem não encontrada: " + key);
        return prefix + raw;
    }

    public static String getMessageNoPrefix(FileConfiguration messages, String key) {
        return messages.getString(key, "&cMensagem não encontrada: " + key);
    }

    /**
     * Each key is wrapped in percent signs, so {"player": "Ana"} turns "%player% left" into "Ana
     * left". Replacement runs on the already prefixed text, so placeholders inside the prefix are
     * filled too.
     */
    public static String replace(String message, Map<String, String> placeholders) {
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return message;
    }

    public static void send(Player player, FileConfiguration messages, String key) {
        player.sendMessage(colorize(getMessage(messages, key)));
    }

    public static void send(Player player, FileConfiguration messages, String key, Map<String, String> placeholders) {
        String message = replace(getMessage(messages, key), placeholders);
        player.sendMessage(colorize(message));
    }

    public static void sendActionBar(Player player, FileConfiguration messages, String key, Map<String, String> placeholders) {
        // Action-bar text deliberately omits the prefix.
        String message = replace(getMessageNoPrefix(messages, key), placeholders);
        player.sendActionBar(colorize(message));
    }

    public static void sendRaw(Player player, String message) {
        player.sendMessage(colorize(message));
    }

    public static void sendRaw(CommandSender sender, String message) {
        sender.sendMessage(colorize(message));
    }
}
