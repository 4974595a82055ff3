package com.mivetix.core.command;

import com.mivetix.api.command.ICommand;
import com.mivetix.api.command.ICommandArgument;
import com.mivetix.api.command.ICommandContext;
import com.mivetix.api.command.ICommandRegistry;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.common.util.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Command registry with immutable command definitions, alias and namespace
 * resolution, and a trie index for prefix search.
 */
public final class CommandRegistry implements ICommandRegistry {

    private static final Logger log = LoggerFactory.getLogger(CommandRegistry.class);

    // ── Core structures ──

    /** command ID -> definition */
    private final Map<String, CommandDefinition> commands = new ConcurrentHashMap<>();

    /** alias -> command ID */
    private final Map<String, String> aliases = new ConcurrentHashMap<>();

    /** namespaced name -> command ID */
    private final Map<String, String> namespacedIds = new ConcurrentHashMap<>();

    /** command ID -> namespace */
    private final Map<String, String> namespaces = new ConcurrentHashMap<>();

    // ── Trie index for prefix search ──
    private final Map<String, String> trieKeyToId = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> indexedKeys = new ConcurrentHashMap<>();
    private final CommandTrie trie = new CommandTrie();

    // ── Enums ──

    public enum Category {
        UI, HUD, PERFORMANCE, AI, BUILDER, REDSTONE, MULTIPLAYER,
        REPLAY, SHADER, SETTINGS, PLUGIN, DEVELOPER, SYSTEM
    }

    // ── Argument types ──

    public enum ArgumentType {
        STRING, NUMBER, BOOLEAN, ENUM, PATH, UUID,
        RESOURCE_ID, PROFILE_REF, JSON_FRAGMENT, CUSTOM
    }

    // ── Records ──

    /**
     * Immutable command argument definition with strict validation.
     *
     * @param name          argument name
     * @param type          argument type
     * @param required      whether the argument is required
     * @param defaultValue  default value (required if !required)
     * @param description   human-readable description
     * @param enumValues    possible values when type is ENUM
     * @param validator     optional custom value predicate
     */
    public record CommandArgument(
            String name,
            ArgumentType type,
            boolean required,
            Object defaultValue,
            String description,
            List<String> enumValues,
            Predicate<Object> validator
    ) {
        public CommandArgument {
            Preconditions.checkNotNull(name, "name must not be null");
            Preconditions.checkNotNull(type, "type must not be null");
            if (defaultValue == null && !required) {
                throw new IllegalArgumentException(
                        "Optional argument '" + name + "' must have a default value");
            }
            if (type == ArgumentType.ENUM && (enumValues == null || enumValues.isEmpty())) {
                throw new IllegalArgumentException(
                        "Enum argument '" + name + "' must have enum values");
            }
            enumValues = enumValues != null ? List.copyOf(enumValues) : List.of();
            validator = validator != null ? validator : v -> true;
        }

        // Convenience constructor without enumValues/validator
        public CommandArgument(String name, ArgumentType type, boolean required,
                Object defaultValue, String description) {
            this(name, type, required, defaultValue, description, null, null);
        }

        // Convenience constructor without validator
        public CommandArgument(String name, ArgumentType type, boolean required,
                Object defaultValue, String description,
                List<String> enumValues) {
            this(name, type, required, defaultValue, description, enumValues, null);
        }
    }

    /**
     * Immutable command definition with comprehensive metadata and an executable handler.
     *
     * @param id                  unique command identifier
     * @param name                human-readable command name
     * @param description         command description
     * @param category            command category
     * @param module              owning module identifier
     * @param versionIntroduced   version when command was introduced (nullable)
     * @param requiredPermissions permissions required to execute
     * @param expectedContext     map of context key -> expected class
     * @param arguments           ordered list of command arguments
     * @param returnType          expected return type
     * @param undoable            whether the command is undoable
     * @param visibilityRule      supplier that determines visibility at runtime
     * @param deprecated          whether the command is deprecated
     * @param deprecationMessage  deprecation message (defaulted if deprecated and null)
     * @param metadata            extensible metadata map
     * @param handler             receives resolved argument values and returns the command result
     */
    public record CommandDefinition(
            String id,
            String name,
            String description,
            Category category,
            String module,
            String versionIntroduced,
            List<String> requiredPermissions,
            Map<String, Class<?>> expectedContext,
            List<CommandArgument> arguments,
            Class<?> returnType,
            boolean undoable,
            Supplier<Boolean> visibilityRule,
            boolean deprecated,
            String deprecationMessage,
            Map<String, String> metadata,
            Function<Map<String, Object>, Object> handler
    ) {
        public CommandDefinition {
            Preconditions.checkNotNull(id, "id must not be null");
            Preconditions.checkArgument(!id.isBlank(), "id must not be blank");
            Preconditions.checkNotNull(name, "name must not be null");
            Preconditions.checkNotNull(category, "category must not be null");

            requiredPermissions = requiredPermissions != null
                    ? List.copyOf(requiredPermissions) : List.of();
            expectedContext = expectedContext != null
                    ? Map.copyOf(expectedContext) : Map.of();
            arguments = arguments != null
                    ? List.copyOf(arguments) : List.of();
            metadata = metadata != null
                    ? Map.copyOf(metadata) : Map.of();
            returnType = returnType != null
                    ? returnType : Void.class;
            visibilityRule = visibilityRule != null
                    ? visibilityRule : () -> true;
            deprecationMessage = deprecated
                    ? Objects.requireNonNullElse(deprecationMessage, "This command is deprecated")
                    : deprecationMessage;
            Preconditions.checkNotNull(handler, "handler must not be null");
        }

        /** Convenience constructor without handler; the default handler returns null. */
        public CommandDefinition(
                String id, String name, String description, Category category,
                String module, String versionIntroduced,
                List<String> requiredPermissions, Map<String, Class<?>> expectedContext,
                List<CommandArgument> arguments, Class<?> returnType, boolean undoable,
                Supplier<Boolean> visibilityRule, boolean deprecated,
                String deprecationMessage, Map<String, String> metadata
        ) {
            this(
                    id, name, description, category, module, versionIntroduced,
                    requiredPermissions, expectedContext, arguments, returnType,
                    undoable, visibilityRule, deprecated, deprecationMessage,
                    metadata, args -> null
            );
        }
    }

    /**
     * Validation result for command definitions.
     *
     * @param valid  whether the command passed validation
     * @param errors list of validation error messages
     * @param warnings list of non-fatal warnings
     */
    public record ValidationResult(
            boolean valid,
            List<String> errors,
            List<String> warnings
    ) {
        public ValidationResult {
            errors = errors != null ? List.copyOf(errors) : List.of();
            warnings = warnings != null ? List.copyOf(warnings) : List.of();
        }

        public static ValidationResult success() {
            return new ValidationResult(true, List.of(), List.of());
        }

        public static ValidationResult failure(List<String> errors) {
            return new ValidationResult(false, errors, List.of());
        }

        public static ValidationResult warning(List<String> warnings) {
            return new ValidationResult(true, List.of(), warnings);
        }
    }

    // ── Trie for prefix search ──

    /**
     * Trie (prefix tree) for prefix-based command search over lower-cased keys.
     */
    static final class CommandTrie {
        private static final class Node {
            private final Map<Character, Node> children = new HashMap<>();
            private final Set<String> keys = new HashSet<>();
        }

        private final Node root = new Node();

        void insert(String lowerKey) {
            Node node = root;
            for (int i = 0; i < lowerKey.length(); i++) {
                node = node.children.computeIfAbsent(lowerKey.charAt(i), c -> new Node());
            }
            node.keys.add(lowerKey);
        }

        void remove(String lowerKey) {
            remove(root, lowerKey, 0);
        }

        // Returns true when the node became empty and can be pruned by its parent
        private boolean remove(Node node, String key, int index) {
            if (index == key.length()) {
                boolean removed = node.keys.remove(key);
                return removed && node.keys.isEmpty() && node.children.isEmpty();
            }

            Node child = node.children.get(key.charAt(index));
            if (child == null) {
                return false;
            }

            if (remove(child, key, index + 1)) {
                node.children.remove(key.charAt(index));
            }

            return node.keys.isEmpty() && node.children.isEmpty();
        }

        Set<String> collect(String prefix) {
            Node node = root;
            for (int i = 0; i < prefix.length(); i++) {
                node = node.children.get(prefix.charAt(i));
                if (node == null) {
                    return Set.of();
                }
            }

            Set<String> result = new HashSet<>();
            collect(node, result);
            return result;
        }

        private void collect(Node node, Set<String> result) {
            result.addAll(node.keys);
            for (Node child : node.children.values()) {
                collect(child, result);
            }
        }
    }

    // ── Registration ──

    /**
     * Registers a command definition, replacing any existing one with the same ID.
     *
     * @param definition command definition
     */
    public void register(CommandDefinition definition) {
        Preconditions.checkNotNull(definition, "definition must not be null");

        // Drop stale trie keys when replacing an existing command
        String id = definition.id();
        if (commands.containsKey(id)) {
            removeTrieKeysFor(id);
        }
        commands.put(id, definition);

        indexTrieKey(definition.name(), id);
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            if (entry.getValue().equals(id)) {
                indexTrieKey(entry.getKey(), id);
            }
        }

        log.info("Registered command: {} ({})", id, definition.name());
    }

    public void unregister(String id) {
        Preconditions.checkNotNull(id, "id must not be null");

        commands.remove(id);
        aliases.entrySet().removeIf(e -> e.getValue().equals(id));
        namespacedIds.entrySet().removeIf(e -> e.getValue().equals(id));
        namespaces.remove(id);
        apiCommands.remove(id);
        removeTrieKeysFor(id);

        log.info("Unregistered command: {}", id);
    }

    /**
     * Registers a command definition within a namespace.
     * The command also becomes resolvable as "namespace:name".
     *
     * @param namespace       namespace identifier (e.g. "core", "plugin-x")
     * @param definition      command definition
     */
    public void registerWithNamespace(String namespace, CommandDefinition definition) {
        Preconditions.checkNotNull(namespace, "namespace must not be null");
        Preconditions.checkArgument(!namespace.isBlank(), "namespace must not be blank");
        Preconditions.checkNotNull(definition, "definition must not be null");

        register(definition);

        // Track namespace mapping
        String qualifiedName = namespace + ":" + definition.name();
        namespacedIds.put(qualifiedName, definition.id());
        namespaces.put(definition.id(), namespace);
        indexTrieKey(qualifiedName, definition.id());

        log.info("Registered command '{}' in namespace '{}'",
                definition.id(), namespace);
    }

    // ── Queries ──

    public Optional<CommandDefinition> get(String id) {
        Preconditions.checkNotNull(id, "id must not be null");

        // Try direct ID lookup
        CommandDefinition def = commands.get(id);
        if (def != null) {
            return Optional.of(def);
        }

        // Try alias resolution
        String resolvedId = aliases.get(id);
        if (resolvedId != null) {
            return Optional.ofNullable(commands.get(resolvedId));
        }

        // Try namespaced name resolution
        String namespacedId = namespacedIds.get(id);
        if (namespacedId != null) {
            return Optional.ofNullable(commands.get(namespacedId));
        }

        // Try name match
        for (CommandDefinition candidate : commands.values()) {
            if (candidate.name().equals(id)) {
                return Optional.of(candidate);
            }
        }

        return Optional.empty();
    }

    public List<CommandDefinition> getAll() {
        return List.copyOf(commands.values());
    }

    public List<CommandDefinition> getByCategory(Category category) {
        Preconditions.checkNotNull(category, "category must not be null");

        return commands.values().stream()
                .filter(def -> def.category() == category)
                .toList();
    }

    /**
     * Searches commands by ID, name, or description (case-insensitive substring match).
     *
     * @param query search query
     * @return matching command definitions
     */
    public List<CommandDefinition> search(String query) {
        Preconditions.checkNotNull(query, "query must not be null");
        if (query.isBlank()) {
            return List.of();
        }

        String lower = query.toLowerCase(Locale.ROOT);
        return commands.values().stream()
                .filter(def ->
                        def.id().toLowerCase(Locale.ROOT).contains(lower)
                        || def.name().toLowerCase(Locale.ROOT).contains(lower)
                        || (def.description() != null
                                && def.description().toLowerCase(Locale.ROOT).contains(lower))
                )
                .toList();
    }

    public List<CommandDefinition> searchByPrefix(String prefix) {
        Preconditions.checkNotNull(prefix, "prefix must not be null");
        if (prefix.isEmpty()) {
            return List.of();
        }

        Set<String> lowerKeys = trie.collect(prefix.toLowerCase(Locale.ROOT));
        LinkedHashSet<CommandDefinition> result = new LinkedHashSet<>();
        for (String lowerKey : lowerKeys) {
            String commandId = trieKeyToId.get(lowerKey);
            if (commandId == null) {
                continue;
            }

            CommandDefinition def = commands.get(commandId);
            if (def != null) {
                result.add(def);
            }
        }

        List<CommandDefinition> sorted = new ArrayList<>(result);
        sorted.sort(Comparator.comparing(CommandDefinition::name, String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(sorted);
    }

    public List<String> getAliases(String id) {
        Preconditions.checkNotNull(id, "id must not be null");

        List<String> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            if (entry.getValue().equals(id)) {
                result.add(entry.getKey());
            }
        }
        return List.copyOf(result);
    }

    public void registerAlias(String id, String alias) {
        Preconditions.checkNotNull(id, "id must not be null");
        Preconditions.checkNotNull(alias, "alias must not be null");
        Preconditions.checkArgument(commands.containsKey(id),
                "No command registered with id: " + id);

        if (aliases.containsKey(alias)) {
            log.warn("Alias '{}' already mapped to '{}', overwriting",
                    alias, aliases.get(alias));
        }

        aliases.put(alias, id);
        indexTrieKey(alias, id);
        log.info("Registered alias '{}' -> '{}'", alias, id);
    }

    public Optional<String> getNamespace(String id) {
        Preconditions.checkNotNull(id, "id must not be null");
        return Optional.ofNullable(namespaces.get(id));
    }

    public int getCommandCount() {
        return commands.size();
    }

    // ── Validation ──

    /**
     * Validates a command definition without registering it.
     *
     * @param definition the definition to validate
     * @return validation result with errors and warnings
     */
    public ValidationResult validateCommand(CommandDefinition definition) {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        // Check duplicate ID
        if (commands.containsKey(definition.id())) {
            errors.add("Duplicate command id: " + definition.id());
        }

        // Check ID against existing aliases
        if (aliases.containsKey(definition.id())) {
            errors.add("Command id conflicts with existing alias: " + definition.id());
        }

        // Check arguments
        Set<String> argNames = new HashSet<>();
        for (CommandArgument arg : definition.arguments()) {
            if (!argNames.add(arg.name())) {
                errors.add("Duplicate argument name: " + arg.name());
            }
            if (arg.required() && arg.defaultValue() != null) {
                warnings.add("Required argument '" + arg.name()
                        + "' has a default value which will be ignored");
            }
            if (arg.type() == ArgumentType.ENUM
                    && (arg.enumValues() == null || arg.enumValues().isEmpty())) {
                errors.add("Enum argument '" + arg.name() + "' has no enum values");
            }
        }

        // Check expected context
        for (Map.Entry<String, Class<?>> entry : definition.expectedContext().entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank()) {
                errors.add("Expected context key must not be blank");
            }
            if (entry.getValue() == null) {
                errors.add("Expected context class for key '" + entry.getKey() + "' must not be null");
            }
        }

        return new ValidationResult(errors.isEmpty(), errors, warnings);
    }

    private void indexTrieKey(String key, String id) {
        if (key == null || key.isBlank()) {
            return;
        }

        String lower = key.toLowerCase(Locale.ROOT);
        trieKeyToId.put(lower, id);
        trie.insert(lower);
        indexedKeys.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(lower);
    }

    private void removeTrieKeysFor(String id) {
        Set<String> keys = indexedKeys.remove(id);
        if (keys == null) {
            return;
        }

        for (String key : keys) {
            trie.remove(key);
            trieKeyToId.remove(key, id);
        }
    }

    // ── ICommandRegistry API methods ──

    // Map from command ID to the original ICommand (if registered via API)
    private final Map<String, ICommand> apiCommands = new ConcurrentHashMap<>();

    @Override
    public void register(ICommand command) {
        Preconditions.checkNotNull(command, "command must not be null");

        // Convert ICommand to CommandDefinition for internal storage
        CommandDefinition definition = toDefinition(command);
        register(definition);
        apiCommands.put(command.id(), command);
    }

    @Override
    public ICommand find(String nameOrAlias) {
        if (nameOrAlias == null) return null;
        // Try to return the original API command first (preserves class identity)
        ICommand direct = this.apiCommands.get(nameOrAlias);
        if (direct != null) return direct;
        return this.get(nameOrAlias)
                .map(d -> (ICommand) new DefinitionCommand(d))
                .orElse(null);
    }

    @Override
    public Collection<ICommand> all() {
        // Return API commands for commands registered via the API, definition-based wrappers for internal ones
        List<ICommand> result = new ArrayList<ICommand>();
        for (CommandDefinition def : this.commands.values()) {
            ICommand apiCmd = this.apiCommands.get(def.id());
            result.add(apiCmd != null ? apiCmd : new DefinitionCommand(def));
        }
        return List.copyOf(result);
    }

    @Override
    public Collection<ICommand> byCategory(String category) {
        if (category == null) return List.of();
        return all().stream().filter(command -> category.equalsIgnoreCase(command.category())).toList();
    }

    private record DefinitionCommand(CommandDefinition def) implements ICommand {
        @Override public String id() { return def.id(); }
        @Override public String name() { return def.name(); }
        @Override public String description() { return def.description() != null ? def.description() : ""; }
        public String usage() { return "/" + def.name(); }
        @Override public String category() { return def.category().name().toLowerCase(Locale.ROOT); }
        @Override public boolean execute(ICommandContext context) {
            try {
                Map<String, Object> args = context != null && context.args() != null ? context.args() : Map.of();
                def.handler().apply(args);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    private record SimpleCommandContext(String commandLine, String[] rawArgs, Map<String, Object> args, Object world, Object client, Map<String, Object> metadata) implements ICommandContext {
        SimpleCommandContext(String line, Map<String, Object> args) {
            this(line, new String[0], args != null ? Map.copyOf(args) : Map.of(), null, null, Map.of());
        }
    }

    // ── Conversion ──

    private static CommandDefinition toDefinition(ICommand command) {
        // Convert API ICommandArgument list to internal CommandArgument list
        List<CommandArgument> argDefs = new ArrayList<CommandArgument>();
        if (command.arguments() != null) {
            for (ICommandArgument arg : command.arguments()) {
                argDefs.add(toCommandArgument(arg));
            }
        }
        String id = command.id();
        String name = command.name() != null ? command.name() : id;
        return new CommandDefinition(
                id,
                name,
                command.description() != null ? command.description() : "",
                toCategory(command.category()),
                "api",
                null,
                List.of(),
                Map.of(),
                argDefs,
                Object.class,
                false,
                null,
                false,
                null,
                Map.of(),
                args -> {
                    try {
                        return command.execute(new SimpleCommandContext(name, args));
                    } catch (Exception e) {
                        throw new RuntimeException("Command '" + id + "' failed: " + e.getMessage(), e);
                    }
                }
        );
    }

    private static Category toCategory(String cat) {
        if (cat == null || cat.isBlank()) {
            return Category.SYSTEM;
        }
        for (Category c : Category.values()) {
            if (c.name().equalsIgnoreCase(cat)) {
                return c;
            }
        }
        return Category.SYSTEM;
    }

    /**
     * Converts an API ICommandArgument to an internal CommandArgument.
     * ICommandArgument is string-based (type, required, description),
     * while CommandArgument is enum-based (ArgumentType, defaultValue, enumValues, validator).
     */
    private static CommandArgument toCommandArgument(ICommandArgument apiArg) {
        ArgumentType type = ArgumentType.STRING;
        if (apiArg.type() != null) {
            for (ArgumentType t : ArgumentType.values()) {
                if (t.name().equalsIgnoreCase(apiArg.type())) {
                    type = t;
                    break;
                }
            }
        }
        // Map ENUM type -> STRING since we can't derive enum values from a string type
        if (type == ArgumentType.ENUM) {
            type = ArgumentType.STRING;
        }

        // Determine a default value based on the argument type
        Object defaultValue;
        switch (type) {
            case NUMBER:
                defaultValue = 0L;
                break;
            case BOOLEAN:
                defaultValue = false;
                break;
            default:
                defaultValue = "";
                break;
        }

        // CommandArgument invariant: optional args must have a default value
        // Required args can have null default value
        return new CommandArgument(
                apiArg.name(),
                type,
                apiArg.required(),
                apiArg.required() ? null : defaultValue,
                apiArg.description() != null ? apiArg.description() : ""
        );
    }
}
