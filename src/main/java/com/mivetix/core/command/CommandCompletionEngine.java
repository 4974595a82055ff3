/*
 * Turns a partly typed command line into suggestions. While no space follows the command name, it
 * lists registered command names that start with the typed text. Once a space is present, it
 * completes the argument position being typed, and only enum arguments get values. A leading slash
 * and leading spaces are removed first.
 */
package com.mivetix.core.command;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CommandCompletionEngine {
    private final CommandRegistry registry;
    
    public CommandCompletionEngine(CommandRegistry registry) {
        this.registry = registry;
    }
    
    public List<String> complete(String input) {
        if (input == null || input.isEmpty()) return List.of();
        
        String normalized = input.startsWith("/") ? input.substring(1) : input;
        // Trim leading whitespace
        int start = 0;
        while (start < normalized.length() && normalized.charAt(start) == ' ') start++;
        normalized = normalized.substring(start);
        
        // The limit of 2 keeps everything after the first space as one piece: "tp north" gives
        // ["tp", "north"], and "tp " gives ["tp", ""], so argument completion starts as soon as
        // the space is typed.
        String[] parts = normalized.split(" ", 2);
        
        if (parts.length == 1) {
            String prefix = parts[0];
            return registry.searchByPrefix(prefix).stream()
                .map(c -> c.name())
                .collect(Collectors.toList());
        }
        
        Optional<CommandRegistry.CommandDefinition> def = registry.get(parts[0]);
        if (def.isEmpty()) return List.of();
        
        List<CommandRegistry.CommandArgument> argDefs = def.get().arguments();
        // Keep a trailing empty token so a finished argument moves completion to the next one
        String[] argTokens = parts[1].split(" ", -1);
        // "tp " splits to [""], giving index 0, and "tp north " gives ["north", ""], giving index
        // 1. Two spaces in a row count as an empty argument and move the index on.
        int index = argTokens.length - 1;
        
        if (index >= 0 && index < argDefs.size()) {
            CommandRegistry.CommandArgument arg = argDefs.get(index);
            // Matching ignores case, but the enum values are returned in their declared spelling.
            if (arg.type() == CommandRegistry.ArgumentType.ENUM) {
                String token = argTokens[index].toLowerCase(java.util.Locale.ROOT);
                return arg.enumValues().stream()
                    .filter(v -> v.toLowerCase(java.util.Locale.ROOT).startsWith(token))
                    .collect(Collectors.toList());
            }
        }
        
        return List.of();
    }
}
