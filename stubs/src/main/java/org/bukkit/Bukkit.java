package org.bukkit;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's static entry point: it answers from the one running stand-in Server. */
public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static String getIp() {
        return server.properties.getProperty("server-ip", "");
    }

    public static int getPort() {
        return Integer.parseInt(server.properties.getProperty("server-port", "25565"));
    }

    /**
     * getVersion and getBukkitVersion give fixed strings, where Bukkit reports those of the
     * running server.
     */
    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static String getBukkitVersion() {
        return "1.0-stand-in";
    }

    public static String getMotd() {
        return server.properties.getProperty("motd", "A Minecraft Server");
    }

    public static int getMaxPlayers() {
        return Integer.parseInt(server.properties.getProperty("max-players", "20"));
    }

    public static boolean getOnlineMode() {
        return Boolean.parseBoolean(server.properties.getProperty("online-mode", "true"));
    }

    public static List<Player> getOnlinePlayers() {
        return server.worlds.stream().flatMap(world -> world.getPlayers().stream()).collect(Collectors.toList());
    }

    public static List<Player> getOperators() {
        return server.players.values().stream().filter(Player::isOp).collect(Collectors.toList());
    }

    /** The server itself holds the plug-ins. */
    public static Server getPluginManager() {
        return server;
    }

    public static List<World> getWorlds() {
        return server.worlds;
    }

    /** The server itself runs the tasks. */
    public static Server getScheduler() {
        return server;
    }
}
