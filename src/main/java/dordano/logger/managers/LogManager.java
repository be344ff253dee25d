/*
 * Builds a snapshot of server details, memory, players, plugins and worlds, with each group gated
 * by a ConfigManager flag, and writes it to a new YAML or plain-text file. logServerInfo is the
 * public entry point. It collects on the calling thread, then passes the snapshot to an async task
 * that picks a file name, writes the file and prunes the oldest ones. The result goes back through
 * a callback scheduled on the main thread. Config flags are read again during writing, so a
 * section needs both its flag and its collected data.
 */
package dordano.logger.managers;

import dordano.logger.Logger;
import dordano.logger.models.ServerInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Takes a snapshot of server state, writes it under the plugin data folder in "logs", then prunes
 * older snapshots.
 */
public class LogManager {

    private final Logger plugin;
    /**
     * The pattern has no colons or spaces, so the formatted time can sit inside a file name; its
     * one-second resolution is why saveServerInfo numbers names that share a second.
     */
    private final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    public LogManager(Logger plugin) {
        this.plugin = plugin;
    }

    /**
     * Collecting runs on the calling main thread, as server and world state must be read there, and
     * an error in it reaches the caller. Writing runs off it; the callback is then invoked exactly
     * once, on the main thread, with either (true, path) or (false, error message).
     */
    public void logServerInfo(String operatorName, BiConsumer<Boolean, String> callback) {
        // The snapshot is complete before the task is scheduled and is only read afterwards, so
        // server changes after this point do not reach the file.
        ServerInfo serverInfo = collectServerInfo(operatorName);
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    String filePath = saveServerInfo(serverInfo);

                    Bukkit.getScheduler().runTask(plugin, () -> {
                        callback.accept(true, filePath);
                    });

                } catch (Exception e) {
                    plugin.getLogger().severe("Error logging server info: " + e.getMessage());
                    e.printStackTrace();
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        callback.accept(false, e.getMessage());
                    });
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * recordedAt and recordedBy are set whatever the flags say, so every file gets its recording
     * part or header.
     */
    private ServerInfo collectServerInfo(String operatorName) {
        ServerInfo info = new ServerInfo();

        if (plugin.getConfigManager().shouldLogServerInfo()) {
            info.setServerName(Bukkit.getServer().getName());
            info.setServerIp(Bukkit.getIp());
            info.setServerPort(Bukkit.getPort());
            info.setServerVersion(Bukkit.getVersion());
            info.setBukkitVersion(Bukkit.getBukkitVersion());
            info.setMotd(Bukkit.getMotd());
            info.setMaxPlayers(Bukkit.getMaxPlayers());
            info.setOnlineMode(Bukkit.getOnlineMode());

            // This is JVM uptime in milliseconds, not world ticks; formatUptime turns it into days
            // down to seconds.
            info.setServerUptime(ManagementFactory.getRuntimeMXBean().getUptime());
        }

        if (plugin.getConfigManager().shouldLogPerformance()) {
            Runtime runtime = Runtime.getRuntime();
            info.setMaxMemory(runtime.maxMemory());
            info.setTotalMemory(runtime.totalMemory());
            info.setFreeMemory(runtime.freeMemory());
            // Runtime is queried again here, so used memory can differ slightly from the stored
            // total minus free if the heap changes between the calls.
            info.setUsedMemory(runtime.totalMemory() - runtime.freeMemory());
        }

        if (plugin.getConfigManager().shouldLogPlayers()) {
            Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();
            info.setOnlinePlayerCount(onlinePlayers.size());

            info.setOnlinePlayerNames(onlinePlayers.stream()
                    .map(Player::getName)
                    .collect(Collectors.toList()));

            // Bukkit.getOperators includes offline players, so this list can name players missing
            // from the online names.
            info.setOpPlayers(Bukkit.getOperators().stream()
                    .map(op -> op.getName())
                    .collect(Collectors.toList()));
        }

        if (plugin.getConfigManager().shouldLogPlugins()) {
            Plugin[] plugins = Bukkit.getPluginManager().getPlugins();
            // The map is keyed by plugin name and holds the declared version; a HashMap has no
            // fixed order, so plugin lines can come out in a different order from run to run.
            Map<String, String> pluginInfo = new HashMap<>();

            for (Plugin p : plugins) {
                pluginInfo.put(p.getName(), p.getDescription().getVersion());
            }
            info.setPlugins(pluginInfo);
        }

        if (plugin.getConfigManager().shouldLogWorlds()) {
            List<World> worlds = Bukkit.getWorlds();
            Map<String, Map<String, Object>> worldInfo = new HashMap<>();

            for (World world : worlds) {
                Map<String, Object> worldData = new HashMap<>();
                worldData.put("environment", world.getEnvironment().name());
                worldData.put("difficulty", world.getDifficulty().name());
                worldData.put("time", world.getTime());
                worldData.put("fullTime", world.getFullTime());
                worldData.put("gameTime", world.getGameTime());
                worldData.put("loadedChunks", world.getLoadedChunks().length);
                worldData.put("players", world.getPlayers().stream()
                        .map(Player::getName)
                        .collect(Collectors.toList()));

                worldData.put("spawn", world.getSpawnLocation().toString());
                worldData.put("pvp", world.getPVP());
                worldData.put("keepSpawnInMemory", world.getKeepSpawnInMemory());

                worldInfo.put(world.getName(), worldData);
            }
            info.setWorlds(worldInfo);
        }

        info.setRecordedAt(new Date());
        info.setRecordedBy(operatorName);

        return info;
    }

    private String saveServerInfo(ServerInfo serverInfo) throws IOException {
        File logsDir = new File(plugin.getDataFolder(), "logs");
        if (!logsDir.exists()) {
            logsDir.mkdirs();
        }

        // The lowercased format is both the file extension and the choice of writer: yml or yaml
        // selects YAML, and any other value, such as txt, gives a plain-text file named with that
        // value.
        String format = plugin.getConfigManager().getLogFormat().toLowerCase();
        // With includeTimestamp off the name is always server-log.<format>, the loop below stops
        // at its first condition, and each run writes over that same file.
        String timestamp = plugin.getConfigManager().includeTimestamp() ?
                "_" + dateFormat.format(LocalDateTime.now()) : "";
        String fileName = "server-log" + timestamp + "." + format;

        // createNewFile checks for the file and creates it in one step, so the loop ends holding a
        // fresh empty file that another run cannot also claim; the writers then fill it.
        File logFile = new File(logsDir, fileName);
        // With timestamps on, a run in the same second as another gets a numbered name.
        for (int i = 2; !timestamp.isEmpty() && !logFile.createNewFile(); i++) {
            logFile = new File(logsDir, "server-log" + timestamp + "_" + i + "." + format);
        }

        if (format.equals("yml") || format.equals("yaml")) {
            saveAsYaml(logFile, serverInfo);
        } else {
            saveAsText(logFile, serverInfo);
        }

        // Pruning runs after the new file is written, so it counts toward the limit. With a limit
        // of 10 and 12 files afterwards, the 2 oldest are deleted, and 10 remain.
        cleanOldLogFiles(logsDir);

        // This path is built from the data folder and the file name, and it is the text shown to
        // the sender on success.
        return logFile.getPath();
    }

    /**
     * A section is written only when its flag is on now and its field was filled during
     * collection, so a reload between the two steps can drop a section from the file.
     */
    private void saveAsYaml(File file, ServerInfo info) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();

        if (plugin.getConfigManager().shouldLogServerInfo() && info.getServerName() != null) {
            yaml.set("server.name", info.getServerName());
            yaml.set("server.ip", info.getServerIp());
            yaml.set("server.port", info.getServerPort());
            yaml.set("server.version", info.getServerVersion());
            yaml.set("server.bukkit-version", info.getBukkitVersion());
            yaml.set("server.motd", info.getMotd());
            yaml.set("server.max-players", info.getMaxPlayers());
            yaml.set("server.online-mode", info.getOnlineMode());
            yaml.set("server.uptime-ms", info.getServerUptime());
            yaml.set("server.uptime-formatted", formatUptime(info.getServerUptime()));
        }

        if (plugin.getConfigManager().shouldLogPerformance() && info.getMaxMemory() > 0) {
            // Bytes become whole mebibytes through two truncating divisions: 2147483648 gives
            // 2048, and 1572863 gives 1.
            yaml.set("performance.memory.max-mb", info.getMaxMemory() / 1024 / 1024);
            yaml.set("performance.memory.total-mb", info.getTotalMemory() / 1024 / 1024);
            yaml.set("performance.memory.used-mb", info.getUsedMemory() / 1024 / 1024);
            yaml.set("performance.memory.free-mb", info.getFreeMemory() / 1024 / 1024);
            // Usage is measured against the heap allocated so far, not the maximum: 512 MB used of
            // 1024 MB total gives 50, even when the maximum is 4096 MB.
            yaml.set("performance.memory.usage-percent",
                    Math.round(((double) info.getUsedMemory() / info.getTotalMemory()) * 100));
        }

        if (plugin.getConfigManager().shouldLogPlayers() && info.getOnlinePlayerNames() != null) {
            yaml.set("players.online-count", info.getOnlinePlayerCount());
            yaml.set("players.online-names", info.getOnlinePlayerNames());
            yaml.set("players.operators", info.getOpPlayers());
        }

        if (plugin.getConfigManager().shouldLogPlugins() && info.getPlugins() != null) {
            // The plugin map becomes name: version pairs under plugins, and the world map below
            // becomes one section per world with its fields nested inside.
            yaml.set("plugins", info.getPlugins());
        }

        if (plugin.getConfigManager().shouldLogWorlds() && info.getWorlds() != null) {
            yaml.set("worlds", info.getWorlds());
        }

        // Date.toString gives text in the JVM's default time zone, so this is stored as a string,
        // not a YAML timestamp.
        yaml.set("recording.recorded-at", info.getRecordedAt().toString());
        yaml.set("recording.recorded-by", info.getRecordedBy());
        yaml.set("recording.plugin-version", plugin.getDescription().getVersion());

        yaml.save(file);
    }

    private void saveAsText(File file, ServerInfo info) throws IOException {
        // FileWriter uses the platform default charset. try-with-resources closes it even when a
        // write throws, and the exception then reaches the catch in logServerInfo.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("=== SERVER INFORMATION LOG ===\n");
            writer.write("Generated: " + info.getRecordedAt() + "\n");
            writer.write("Generated by: " + info.getRecordedBy() + "\n");
            writer.write("Plugin version: " + plugin.getDescription().getVersion() + "\n\n");

            if (plugin.getConfigManager().shouldLogServerInfo() && info.getServerName() != null) {
                writer.write("=== SERVER DETAILS ===\n");
                writer.write("Server Name: " + info.getServerName() + "\n");
                writer.write("Server IP: " + info.getServerIp() + "\n");
                writer.write("Server Port: " + info.getServerPort() + "\n");
                writer.write("Server Version: " + info.getServerVersion() + "\n");
                writer.write("Bukkit Version: " + info.getBukkitVersion() + "\n");
                writer.write("MOTD: " + info.getMotd() + "\n");
                writer.write("Max Players: " + info.getMaxPlayers() + "\n");
                writer.write("Online Mode: " + info.getOnlineMode() + "\n");
                writer.write("Uptime: " + formatUptime(info.getServerUptime()) + "\n\n");
            }

            if (plugin.getConfigManager().shouldLogPerformance() && info.getMaxMemory() > 0) {
                writer.write("=== PERFORMANCE ===\n");
                writer.write("Max Memory: " + (info.getMaxMemory() / 1024 / 1024) + " MB\n");
                writer.write("Total Memory: " + (info.getTotalMemory() / 1024 / 1024) + " MB\n");
                writer.write("Used Memory: " + (info.getUsedMemory() / 1024 / 1024) + " MB\n");
                writer.write("Free Memory: " + (info.getFreeMemory() / 1024 / 1024) + " MB\n");
                writer.write("Memory Usage: " + Math.round(((double) info.getUsedMemory() / info.getTotalMemory()) * 100) + "%\n\n");
            }

            if (plugin.getConfigManager().shouldLogPlayers() && info.getOnlinePlayerNames() != null) {
                writer.write("=== PLAYERS ===\n");
                writer.write("Online Players: " + info.getOnlinePlayerCount() + "\n");
                writer.write("Online Player Names: " + String.join(", ", info.getOnlinePlayerNames()) + "\n");
                writer.write("Operators: " + String.join(", ", info.getOpPlayers()) + "\n\n");
            }

            if (plugin.getConfigManager().shouldLogPlugins() && info.getPlugins() != null) {
                writer.write("=== PLUGINS ===\n");
                for (Map.Entry<String, String> plugin : info.getPlugins().entrySet()) {
                    writer.write(plugin.getKey() + " v" + plugin.getValue() + "\n");
                }
                writer.write("\n");
            }

            if (plugin.getConfigManager().shouldLogWorlds() && info.getWorlds() != null) {
                writer.write("=== WORLDS ===\n");
                for (Map.Entry<String, Map<String, Object>> world : info.getWorlds().entrySet()) {
                    writer.write("World: " + world.getKey() + "\n");
                    Map<String, Object> worldData = world.getValue();
                    // Fields come out in HashMap order, not in the order collectServerInfo put
                    // them.
                    for (Map.Entry<String, Object> data : worldData.entrySet()) {
                        writer.write("  " + data.getKey() + ": " + data.getValue() + "\n");
                    }
                    writer.write("\n");
                }
            }
        }
    }

    /**
     * A limit of zero or less turns pruning off, so files then pile up without bound.
     */
    private void cleanOldLogFiles(File logsDir) {
        int maxFiles = plugin.getConfigManager().getMaxLogFiles();

        if (maxFiles <= 0) return;

        // Every snapshot counts, whatever its format's extension.
        File[] logFiles = logsDir.listFiles((dir, name) -> name.startsWith("server-log"));

        // listFiles returns null when the folder cannot be read, and this run then skips pruning.
        if (logFiles != null && logFiles.length > maxFiles) {
            // Sorted oldest first by modification time, so the first length-minus-limit entries
            // are the ones removed.
            Arrays.sort(logFiles, Comparator.comparingLong(File::lastModified));

            for (int i = 0; i < logFiles.length - maxFiles; i++) {
                // A failed delete is skipped without a message, so the folder can stay above the
                // limit until a later run.
                if (logFiles[i].delete()) {
                    plugin.getLogger().info("Deleted old log file: " + logFiles[i].getName());
                }
            }
        }
    }

    /**
     * Integer divisions cascade down from milliseconds, and each unit except days is taken modulo
     * the next one: 90061000 ms gives 90061 s, 1501 min, 25 h and 1 day, printed as "1 days, 1
     * hours, 1 minutes, 1 seconds".
     */
    private String formatUptime(long uptimeMillis) {
        long seconds = uptimeMillis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        return String.format("%d days, %d hours, %d minutes, %d seconds",
                days, hours % 24, minutes % 60, seconds % 60);
    }
}
