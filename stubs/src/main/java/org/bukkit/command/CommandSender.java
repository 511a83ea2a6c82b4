// Stand-in for the Bukkit API: whoever can send a command and receive messages.
package org.bukkit.command;

public abstract class CommandSender {
    public abstract void sendMessage(String message);
    public abstract boolean isOp();
    public abstract String getName();
}
