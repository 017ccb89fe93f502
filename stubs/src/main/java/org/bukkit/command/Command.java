// Stand-in for the Paper API: a command that plugin.yml registers.
package org.bukkit.command;

public final class Command {
    private final String name;
    public Command(String name) { this.name = name; }
    public String getName() { return name; }
}
