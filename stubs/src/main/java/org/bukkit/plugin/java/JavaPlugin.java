// Stand-in for the Paper API: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
    private String name; private File dataFolder;
    // The server calls it before onEnable.
    public final void init(String name, File dataFolder) { this.name = name; this.dataFolder = dataFolder; }
    public final String getName() { return name; }
    public final File getDataFolder() { return dataFolder; }
    public abstract void onEnable();
    public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
