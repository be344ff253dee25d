package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Minecraft server: it loads the plug-in jars in plugins/ and runs console lines,
 * one at a time, on its main thread. Console lines: join NAME, op NAME, as NAME LINE,
 * tab [as NAME] LINE, stop, or a command.
 */
public class Server {

    final Properties properties = new Properties();
    final List<World> worlds = new ArrayList<>();
    final Map<String, Player> players = new ConcurrentHashMap<>();
    public final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2);
    final Thread main = Thread.currentThread();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final File folder;
    private final PrintStream out;
    private boolean running = true;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** Reads server.properties in the folder when it is there, and creates the three worlds. */
    public Server(File folder, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        File file = new File(folder, "server.properties");
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                properties.load(reader);
            }
        }
        String level = properties.getProperty("level-name", "world");
        World.Difficulty difficulty = World.Difficulty.valueOf(properties.getProperty("difficulty", "easy").toUpperCase());
        boolean pvp = Boolean.parseBoolean(properties.getProperty("pvp", "true"));
        worlds.add(new World(level, World.Environment.NORMAL, difficulty, pvp));
        worlds.add(new World(level + "_nether", World.Environment.NETHER, difficulty, pvp));
        worlds.add(new World(level + "_the_end", World.Environment.THE_END, difficulty, pvp));
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        server.run(new InputStreamReader(System.in));
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, registers its commands and enables it. */
    public void load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + description.getName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Each PluginCommand here starts with no executor, unlike Bukkit, where the owning plug-in
        // is the default executor, so a command never given one throws on execute.
        description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand()));
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Runs console lines until stop or the end of input, then lets running tasks end and disables the plug-ins. */
    public void run(Reader in) throws InterruptedException {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(in)) {
                for (String line; (line = lines.readLine()) != null && !line.equals("stop"); ) {
                    String command = line;
                    tasks.add(() -> console(console, command, false));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            tasks.add(() -> running = false);
        });
        reader.setDaemon(true);
        reader.start();
        while (running) {
            runSafely(tasks.take());
        }
        pool.shutdown();
        pool.awaitTermination(30, TimeUnit.SECONDS);
        tasks.forEach(this::runSafely);
        plugins.forEach(JavaPlugin::onDisable);
    }

    private void runSafely(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void console(CommandSender sender, String line, boolean tab) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> worlds.get(0).getPlayers().add(player(words[1]));
            case "op" -> player(words[1]).setOp(true);
            case "as" -> console(player(words[1]), words[2], tab);
            case "tab" -> console(sender, line.substring(4), true);
            default -> {
                String[] args = line.split(" ", -1);
                PluginCommand command = commands.get(args[0]);
                String[] rest = Arrays.copyOfRange(args, 1, args.length);
                if (command == null) {
                    sender.sendMessage("Unknown command");
                } else if (tab) {
                    print(command.tabComplete(sender, args[0], rest).toString());
                } else {
                    command.execute(sender, args[0], rest);
                }
            }
        }
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    /** Prints a line on the console, colour codes stripped. */
    public void print(String message) {
        out.println(message.replaceAll("\u00a7.", ""));
    }

    /**
     * Returns a fixed name, where a Bukkit server reports its own implementation's name.
     */
    public String getName() {
        return "Stand-in";
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /**
     * Ignores the plugin argument and returns nothing, whereas Bukkit's scheduler returns a
     * BukkitTask. Here the task is simply queued for the main loop.
     */
    public void runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
    }
}
