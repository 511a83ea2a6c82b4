// Stand-in for the Bukkit API: the server console as a command sender; it is always an operator.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender extends CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public void sendMessage(String message) { server.print("[console] " + message); }
    @Override public boolean isOp() { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
