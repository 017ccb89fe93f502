// Stand-in for the Paper API: whoever typed a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
}
