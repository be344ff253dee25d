package org.bukkit.scheduler;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's BukkitRunnable: runs on the server's pool, a tick being 50 ms. */
public abstract class BukkitRunnable implements Runnable {

    public void runTaskAsynchronously(Plugin plugin) {
        Bukkit.getServer().pool.execute(this);
    }

    public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        Bukkit.getServer().pool.scheduleAtFixedRate(this, delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }
}
