// Stand-in for the Paper server API: a YAML settings file read by dotted paths, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Settings read by paths such as "general.max-claims-default". */
public class FileConfiguration {

    /** The file's content, a YAML mapping. */
    protected Map<?, ?> root = new LinkedHashMap<>();

    private FileConfiguration defaults;

    /** The value at the path, else the defaults' value, else null. */
    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            // Matches only string keys; Bukkit turns keys such as 1 into "1".
            node = node instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return node == null && defaults != null ? defaults.get(path) : node;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    /** The list at the path as strings; empty when there is none. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) list.forEach(v -> result.add(String.valueOf(v)));
        return result;
    }

    /** Settings that answer for the paths this file lacks. */
    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    /** Writes the file's content (not the defaults) as YAML. */
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root), StandardCharsets.UTF_8);
    }
}
