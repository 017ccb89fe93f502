// Stand-in for the Paper server's API: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
    private String name; private File dataFolder;
    // Called by the server before onEnable, with plugin.yml's name and the plug-in's folder.
    public final void init(String name, File dataFolder) { this.name = name; this.dataFolder = dataFolder; }
    public final String getName() { return name; }
    public final File getDataFolder() { return dataFolder; }
    public void onEnable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
