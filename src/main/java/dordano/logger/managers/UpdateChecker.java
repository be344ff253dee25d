package dordano.logger.managers;

import dordano.logger.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Reads the latest published version, as plain text, from config.yml's update-checker.url: off the
 * main thread, at enable and then every CHECK_INTERVAL_HOURS.
 */
public class UpdateChecker {

    private static final long CHECK_INTERVAL_HOURS = 6;

    private final Logger plugin;

    /**
     * Null until a check succeeds. A failed check keeps the last value.
     */
    private volatile String latestVersion;

    public UpdateChecker(Logger plugin) {
        this.plugin = plugin;
    }

    public void startUpdateChecker() {
        new BukkitRunnable() {
            @Override
            public void run() {
                checkForUpdate();
            }
        }.runTaskTimerAsynchronously(plugin, 0L, CHECK_INTERVAL_HOURS * 60 * 60 * 20);
    }

    private void checkForUpdate() {
        String url = plugin.getConfig().getString("update-checker.url", "http://localhost:8080/version.txt");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
            // The first line of the file is the version.
            String version = reader.readLine().trim();
            String currentVersion = plugin.getDescription().getVersion();
            if (!currentVersion.equals(version)) {
                plugin.getLogger().info("A new version is available: " + version + " (running "
                        + currentVersion + "). Download it at "
                        + plugin.getConfig().getString("update-checker.download-url", "http://localhost:8080/"));
            }
            latestVersion = version;
        } catch (Exception e) {
            plugin.getLogger().warning("Could not check for updates: " + e.getMessage());
        }
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
