package dordano.logger.managers;

import dordano.logger.Logger;

/**
 * Reads config.yml. Every getter reads the loaded config at call time, so a reload takes effect on
 * the next call. The defaults below match the config.yml shipped in the jar.
 */
public class ConfigManager {

    private final Logger plugin;

    public ConfigManager(Logger plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes the default config.yml into the data folder when it is absent, then reads it from
     * disk, so edits made since the last load are picked up.
     */
    public void loadConfig() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
    }

    public boolean shouldLogServerInfo() {
        return plugin.getConfig().getBoolean("log-server-info", true);
    }

    public boolean shouldLogPerformance() {
        return plugin.getConfig().getBoolean("log-performance", true);
    }

    public boolean shouldLogPlayers() {
        return plugin.getConfig().getBoolean("log-players", true);
    }

    public boolean shouldLogPlugins() {
        return plugin.getConfig().getBoolean("log-plugins", true);
    }

    public boolean shouldLogWorlds() {
        return plugin.getConfig().getBoolean("log-worlds", true);
    }

    public String getLogFormat() {
        return plugin.getConfig().getString("log-format", "yml");
    }

    public boolean includeTimestamp() {
        return plugin.getConfig().getBoolean("include-timestamp", true);
    }

    public int getMaxLogFiles() {
        return plugin.getConfig().getInt("max-log-files", 10);
    }
}
