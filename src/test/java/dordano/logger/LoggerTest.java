/*
 * Each test gets a fresh temporary folder and console buffer. start() builds a Server there and
 * loads the plug-in through the test class loader, which enables it at once. run() then feeds
 * console lines, waits for the server to stop and returns everything printed since start(), enable
 * messages included. config() rewrites config.yml on disk by text replacement, so an edit takes
 * effect only if it is made before start() or is followed by logger reload. Assertions read the
 * console text and the files the plug-in left under plugins/Logger.
 */
package dordano.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dordano.logger.managers.UpdateChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.yaml.snakeyaml.Yaml;

/** Each job of /logger, driven through the stand-in server that loads the plug-in from plugin.yml. */
class LoggerTest {

    @TempDir
    Path dir;
    /**
     * JUnit makes a new instance for each test, so this buffer holds only that test's output, from
     * server construction onward.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private Server start() throws Exception {
        // Constructing the Server also sets Bukkit's static server field, so later
        // Bukkit.getPluginManager() calls in the test reach this instance.
        Server server = new Server(dir.toFile(), new PrintStream(out, true));
        server.load(getClass().getClassLoader());
        return server;
    }

    /** Runs the console lines, then stops the server, and returns all that the console printed. */
    private String run(Server server, String lines) throws Exception {
        // Server.run returns only after input ends, queued tasks finish and the plug-in is
        // disabled, so files and output are complete when it returns.
        server.run(new StringReader(lines));
        return out.toString();
    }

    private Path data() {
        return dir.resolve("plugins/Logger");
    }

    private File[] logs() {
        // listFiles gives null when the logs folder does not exist, which
        // aPlayerWithoutPermissionIsRefused checks with assertNull.
        return data().resolve("logs").toFile().listFiles();
    }

    /** Edits config.yml in the data folder as a server owner would, writing the default one first. */
    private void config(String from, String to) throws Exception {
        Path file = data().resolve("config.yml");
        // Tests edit before start(), when the plug-in has not yet written its default, so the
        // bundled resource is copied first to give text to replace.
        if (!Files.exists(file)) {
            Files.createDirectories(data());
            Files.copy(getClass().getResourceAsStream("/config.yml"), file);
        }
        // A from string that does not occur leaves the file unchanged without failing, so each one
        // must match the default config.yml exactly.
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    @Test
    void enableWritesTheConfigAndRegistersTheCommand() throws Exception {
        String output = run(start(), "logger\n");
        assertTrue(Files.exists(data().resolve("config.yml")));
        assertTrue(output.contains("[Logger] Logger plugin has been enabled!"));
        assertFalse(output.contains("Unknown command"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void runRecordsWhatTheServerHasInYaml() throws Exception {
        // Alex joins the first world, but Steve is only made an operator. So Steve appears under
        // operators and not among the online names, and two runs give two files.
        String output = run(start(), "join Alex\nop Steve\nlogger run\nlogger run\n");
        assertEquals(2, logs().length);
        File log = logs()[0];
        assertTrue(output.contains("Server information logged successfully!"));
        // The order of listFiles is unspecified, but both saved paths are printed, so whichever
        // file comes first passes this check.
        assertTrue(output.contains("Log saved to: " + log.getPath()));
        Map<String, Map<String, Object>> yaml = new Yaml().load(Files.readString(log.toPath()));
        assertEquals(List.of("Alex"), yaml.get("players").get("online-names"));
        assertEquals(List.of("Steve"), yaml.get("players").get("operators"));
        assertEquals(Map.of("Logger", "1.0"), yaml.get("plugins"));
        assertEquals(Set.of("world", "world_nether", "world_the_end"), yaml.get("worlds").keySet());
        assertEquals("CONSOLE", yaml.get("recording").get("recorded-by"));
    }

    @Test
    void runInTextWithoutTimestampsAndASectionOff() throws Exception {
        config("log-format: yml", "log-format: txt");
        config("include-timestamp: true", "include-timestamp: false");
        config("log-players: true", "log-players: false");
        // With timestamps off, both runs write server-log.txt, so the second replaces the first
        // and one file remains.
        run(start(), "join Alex\nlogger run\nlogger run\n");
        File[] logs = logs();
        assertEquals(1, logs.length);
        assertEquals("server-log.txt", logs[0].getName());
        String text = Files.readString(logs[0].toPath());
        assertTrue(text.contains("=== WORLDS ===\nWorld: world"));
        assertFalse(text.contains("=== PLAYERS ==="));
    }

    @Test
    void runReportsAFailure() throws Exception {
        Server server = start();
        // This comes after start(), so the data folder exists. The regular file named logs then
        // stands where the logs folder should be, so writing the log fails.
        Files.createFile(data().resolve("logs"));
        assertTrue(run(server, "logger run\n").contains("Failed to log server information: "));
    }

    @Test
    void runKeepsAtMostMaxLogFilesOfAnyFormat() throws Exception {
        // The yaml extension checks that pruning counts files whatever the format. Three old files
        // plus the new log make four, and with a limit of 2 old0 and old1 are removed.
        config("max-log-files: 10", "max-log-files: 2");
        config("log-format: yml", "log-format: yaml");
        Path logs = Files.createDirectories(data().resolve("logs"));
        for (int i = 0; i < 3; i++) {
            // Modification times of 0, 1000 and 2000 ms make these files older than the new log
            // and order them old0, old1, old2.
            Files.createFile(logs.resolve("server-log_old" + i + ".yaml")).toFile().setLastModified(i * 1000L);
        }
        String output = run(start(), "logger run\n");
        List<String> names = Arrays.stream(logs()).map(File::getName).sorted().toList();
        assertEquals(2, names.size());
        // After sorting, the new log's name comes before server-log_old2.yaml, so it is the first
        // entry.
        assertTrue(output.contains("Log saved to: " + logs.resolve(names.get(0))));
        assertEquals("server-log_old2.yaml", names.get(1));
    }

    @Test
    void reloadAppliesTheEditedConfigToTheNextRun() throws Exception {
        Server server = start();
        // The edit is made after enable, so only the reload on the next line can bring txt into
        // the run.
        config("log-format: yml", "log-format: txt");
        assertTrue(run(server, "logger reload\nlogger run\n").contains("Configuration reloaded successfully!"));
        assertTrue(logs()[0].getName().endsWith(".txt"));
    }

    @ParameterizedTest
    @CsvSource({"9.9, Update available!", "1.0, You are running the latest version!", ", Unable to check for updates."})
    @Timeout(10)
    void versionComparesWithTheFeed(String feed, String expected) throws Exception {
        Path file = dir.resolve("version.txt");
        if (feed != null) {
            Files.writeString(file, feed + "\n");
        }
        // For the blank CSV case the value is null and no file is written, so opening the URI
        // fails and the checker never records a version.
        config("http://localhost:8080/version.txt", file.toUri().toString());
        Server server = start();
        UpdateChecker checker = ((Logger) Bukkit.getPluginManager().getPlugins()[0]).getUpdateChecker();
        // The first check runs asynchronously at enable, so the test waits for a version before
        // asking for it. With no feed the loop is skipped, and the timeout bounds the wait.
        while (feed != null && checker.getLatestVersion() == null) {
            Thread.sleep(10);
        }
        String output = run(server, "logger version\n");
        assertTrue(output.contains(expected));
        // The notice is logged only when the feed differs from the running 1.0. Its link is the
        // default because only the url key was changed.
        assertEquals("9.9".equals(feed), output.contains("9.9 (running 1.0). Download it at http://localhost:8080/"));
    }

    @Test
    void helpForNoOrAnUnknownSubcommand() throws Exception {
        String output = run(start(), "logger\nlogger foo\n");
        // Splitting gives one more piece than there are headings, so 3 means the help printed
        // twice: once for no subcommand and once for foo.
        assertEquals(3, output.split("=== Logger Plugin Commands ===").length);
    }

    @Test
    void aPlayerWithoutPermissionIsRefused() throws Exception {
        String output = run(start(), "as Alex logger run\ntab as Alex logger \ntab logger \n");
        assertTrue(output.contains("[Alex] You don't have permission to use this command!"));
        assertTrue(output.contains("\n[]\n"));
        assertTrue(output.contains("[run, reload, version]"));
        assertNull(logs());
    }
}
