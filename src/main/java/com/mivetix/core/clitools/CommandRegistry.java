/*
 * Stores command descriptions in a concurrent map keyed by exact name, and offers lookup,
 * per-module filtering and a substring search over name, description and module.
 */
package com.mivetix.core.clitools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CommandRegistry {
    private final ConcurrentMap<String, CommandInfo> commands = new ConcurrentHashMap<>();

    public void registerCommand(CommandInfo command) {
        // Registering a name that is already present replaces the earlier entry.
        commands.put(command.name(), command);
    }

    public void unregisterCommand(String name) {
        commands.remove(name);
    }

    public CommandInfo getCommand(String name) { return commands.get(name); }

    public List<CommandInfo> getCommandsByModule(String module) {
        // Module matching ignores case, unlike getCommand, which needs the exact name.
        return commands.values().stream().filter(c -> c.module().equalsIgnoreCase(module)).toList();
    }

    public List<CommandInfo> searchCommands(String query) {
        // Matching ignores case: "INST" lowercases to "inst" and finds every command in the
        // instance module through the module field.
        String q = query.toLowerCase();
        return commands.values().stream()
            .filter(c -> c.name().toLowerCase().contains(q) || c.description().toLowerCase().contains(q) || c.module().toLowerCase().contains(q))
            .toList();
    }

    public int commandCount() { return commands.size(); }
    public List<CommandInfo> getAllCommands() { return new ArrayList<>(commands.values()); }
}
