package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's World: no terrain, a clock of 50 ms ticks since it was created. */
public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }

    private final String name;
    private final Environment environment;
    private final Difficulty difficulty;
    private final boolean pvp;
    private final long createdAt = System.currentTimeMillis();
    private final List<Player> players = new CopyOnWriteArrayList<>();

    public World(String name, Environment environment, Difficulty difficulty, boolean pvp) {
        this.name = name;
        this.environment = environment;
        this.difficulty = difficulty;
        this.pvp = pvp;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public long getFullTime() {
        return (System.currentTimeMillis() - createdAt) / 50;
    }

    /** The time of day: a day is 24000 ticks. */
    public long getTime() {
        return getFullTime() % 24000;
    }

    public long getGameTime() {
        return getFullTime();
    }

    /** Chunks may be read on the main thread alone, as on a real server. */
    public Object[] getLoadedChunks() {
        if (Thread.currentThread() != Bukkit.server.main) {
            throw new IllegalStateException("Asynchronous chunk access");
        }
        return new Object[0];
    }

    public List<Player> getPlayers() {
        return players;
    }

    public String getSpawnLocation() {
        return "Location{world=" + name + ",x=0.0,y=64.0,z=0.0}";
    }

    public boolean getPVP() {
        return pvp;
    }

    public boolean getKeepSpawnInMemory() {
        return true;
    }
}
