/*
 * Plugin entry point: onEnable builds the config, log and update managers, loads the
 * configuration, binds the logger command and starts update checks. The getters let the command
 * and the managers reach each other through this one instance.
 */
package dordano.logger;

import dordano.logger.commands.LoggerCommand;
import dordano.logger.managers.ConfigManager;
import dordano.logger.managers.LogManager;
import dordano.logger.managers.UpdateChecker;

import org.bukkit.plugin.java.JavaPlugin;

public final class Logger extends JavaPlugin {

    /**
     * These are set only in onEnable, so the getters return null if they are called before the
     * plugin is enabled.
     */
    private ConfigManager configManager;
    private LogManager logManager;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        // Initialize managers
        this.configManager = new ConfigManager(this);
        this.logManager = new LogManager(this);
        this.updateChecker = new UpdateChecker(this);

        // Load configuration
        configManager.loadConfig();

        // Register commands
        getCommand("logger").setExecutor(new LoggerCommand(this));

        // Start update checker
        updateChecker.startUpdateChecker();

        getLogger().info("Logger plugin has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Logger plugin has been disabled!");
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LogManager getLogManager() {
        return logManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
