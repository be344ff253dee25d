/*
 * Carries one server snapshot as plain mutable fields. Each field has a getter and a setter that
 * read or assign it directly, with no validation and no values worked out from other fields.
 * Setters keep the list, map and Date objects they are given, and getters hand back those same
 * objects, so a change made through either reference shows up in the snapshot. Related fields are
 * not tied together: counts, name lists and memory figures each hold whatever was last set.
 */
package dordano.logger.models;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One snapshot of the server, as LogManager collects it. A section that was not collected keeps
 * its fields null or 0.
 */
public class ServerInfo {

    private String serverName;
    private String serverIp;
    private int serverPort;
    private String serverVersion;
    private String bukkitVersion;
    private String motd;
    private int maxPlayers;
    private boolean onlineMode;
    private long serverUptime;
    private long maxMemory;
    private long totalMemory;
    private long freeMemory;
    /**
     * Nothing here works this out from totalMemory and freeMemory or checks that the three agree,
     * so whoever fills the snapshot must keep them consistent.
     */
    private long usedMemory;
    /**
     * This is independent of onlinePlayerNames, so the count and that list's size can differ if
     * the two setters are given different sources.
     */
    private int onlinePlayerCount;
    private List<String> onlinePlayerNames;
    private List<String> opPlayers;
    private Map<String, String> plugins;
    /**
     * The inner maps take Object values, so a reader must cast each entry to whatever type its
     * writer stored there.
     */
    private Map<String, Map<String, Object>> worlds;
    private Date recordedAt;
    private String recordedBy;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getBukkitVersion() {
        return bukkitVersion;
    }

    public void setBukkitVersion(String bukkitVersion) {
        this.bukkitVersion = bukkitVersion;
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public boolean getOnlineMode() {
        return onlineMode;
    }

    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    public long getServerUptime() {
        return serverUptime;
    }

    public void setServerUptime(long serverUptime) {
        this.serverUptime = serverUptime;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public void setMaxMemory(long maxMemory) {
        this.maxMemory = maxMemory;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(long usedMemory) {
        this.usedMemory = usedMemory;
    }

    public int getOnlinePlayerCount() {
        return onlinePlayerCount;
    }

    public void setOnlinePlayerCount(int onlinePlayerCount) {
        this.onlinePlayerCount = onlinePlayerCount;
    }

    public List<String> getOnlinePlayerNames() {
        return onlinePlayerNames;
    }

    /**
     * Accepts null, which puts the players section back into the uncollected state the class
     * comment describes.
     */
    public void setOnlinePlayerNames(List<String> onlinePlayerNames) {
        this.onlinePlayerNames = onlinePlayerNames;
    }

    public List<String> getOpPlayers() {
        return opPlayers;
    }

    public void setOpPlayers(List<String> opPlayers) {
        this.opPlayers = opPlayers;
    }

    public Map<String, String> getPlugins() {
        return plugins;
    }

    public void setPlugins(Map<String, String> plugins) {
        this.plugins = plugins;
    }

    public Map<String, Map<String, Object>> getWorlds() {
        return worlds;
    }

    public void setWorlds(Map<String, Map<String, Object>> worlds) {
        this.worlds = worlds;
    }

    public Date getRecordedAt() {
        return recordedAt;
    }

    /**
     * Stores the caller's Date object itself, so the recorded time changes if that object is
     * modified afterwards.
     */
    public void setRecordedAt(Date recordedAt) {
        this.recordedAt = recordedAt;
    }

    public String getRecordedBy() {
        return recordedBy;
    }

    public void setRecordedBy(String recordedBy) {
        this.recordedBy = recordedBy;
    }
}
