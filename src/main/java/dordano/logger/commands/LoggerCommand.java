/*
 * Handles the logger command from players and the console. After a permission check it sends the
 * first argument to run, reload or version, and shows a help listing for anything else. run passes
 * the sender's name to LogManager and reports the later result back to the same sender. reload
 * re-reads the configuration through ConfigManager, and version compares the plugin's own version
 * with UpdateChecker's latest version. Tab completion offers the three subcommand names.
 */
package dordano.logger.commands;

import dordano.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class LoggerCommand implements CommandExecutor, TabCompleter {

    private final Logger plugin;

    public LoggerCommand(Logger plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before any argument is read, so senders without logger.use get
        // neither help nor subcommands. onCommand returns true on every path, so Bukkit never
        // shows the usage text from the plugin description.
        if (!sender.hasPermission("logger.use")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
            return true;
        }

        if (args.length == 0) {
            sendHelpMessage(sender);
            return true;
        }

        // Only the first argument counts and its case is ignored, so "/logger RUN extra" still
        // starts logging, and an unknown word shows help.
        switch (args[0].toLowerCase()) {
            case "run":
                handleRunCommand(sender);
                break;
            case "reload":
                handleReloadCommand(sender);
                break;
            case "version":
                handleVersionCommand(sender);
                break;
            default:
                sendHelpMessage(sender);
                break;
        }

        return true;
    }

    private void handleRunCommand(CommandSender sender) {
        sender.sendMessage(ChatColor.GREEN + "Starting server information logging...");

        // Any sender that is not a player, command blocks included, is recorded as CONSOLE.
        String operatorName = sender instanceof Player ? sender.getName() : "CONSOLE";

        // This call returns at once and the lambda runs later, with message holding the file path
        // on success or the error text on failure.
        plugin.getLogManager().logServerInfo(operatorName, (success, message) -> {
            if (success) {
                sender.sendMessage(ChatColor.GREEN + "Server information logged successfully!");
                sender.sendMessage(ChatColor.YELLOW + "Log saved to: " + message);
            } else {
                sender.sendMessage(ChatColor.RED + "Failed to log server information: " + message);
            }
        });
    }

    private void handleReloadCommand(CommandSender sender) {
        plugin.getConfigManager().loadConfig();
        sender.sendMessage(ChatColor.GREEN + "Configuration reloaded successfully!");
    }

    private void handleVersionCommand(CommandSender sender) {
        String currentVersion = plugin.getDescription().getVersion();
        String latestVersion = plugin.getUpdateChecker().getLatestVersion();

        sender.sendMessage(ChatColor.GOLD + "=== Logger Plugin Version ===");
        sender.sendMessage(ChatColor.YELLOW + "Current Version: " + ChatColor.WHITE + currentVersion);

        // This is a plain string comparison, so any difference counts as an update: current 1.2
        // against latest 1.1 still reports one. A null from the checker is treated as no known
        // latest version.
        if (latestVersion != null && !currentVersion.equals(latestVersion)) {
            sender.sendMessage(ChatColor.GREEN + "Latest Version: " + ChatColor.WHITE + latestVersion);
            sender.sendMessage(ChatColor.RED + "Update available! Check console for download link.");
        } else if (latestVersion != null) {
            sender.sendMessage(ChatColor.GREEN + "You are running the latest version!");
        } else {
            sender.sendMessage(ChatColor.GRAY + "Unable to check for updates.");
        }
    }

    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Logger Plugin Commands ===");
        sender.sendMessage(ChatColor.YELLOW + "/logger run" + ChatColor.WHITE + " - Log server information");
        sender.sendMessage(ChatColor.YELLOW + "/logger reload" + ChatColor.WHITE + " - Reload configuration");
        sender.sendMessage(ChatColor.YELLOW + "/logger version" + ChatColor.WHITE + " - Check plugin version");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // The three names are offered only for the first argument, whatever has been typed so far,
        // and nothing is offered for later arguments or to senders without the permission.
        if (args.length == 1 && sender.hasPermission("logger.use")) {
            completions.add("run");
            completions.add("reload");
            completions.add("version");
        }

        return completions;
    }
}
