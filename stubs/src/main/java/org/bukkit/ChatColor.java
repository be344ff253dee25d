package org.bukkit;

/** Stand-in for Bukkit's ChatColor: the colours the plug-in uses, as section-sign codes. */
public enum ChatColor {
    GREEN('a'), RED('c'), GOLD('6'), YELLOW('e'), WHITE('f'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
