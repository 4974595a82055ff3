/*
 * Runs registered commands asynchronously, one virtual thread per call, and reports each run as an
 * ExecutionResult. execute looks up the definition, rejects it if its visibility rule fails, and
 * checks each required permission. It then builds a context whose expected entries are copied into
 * metadata, coerces the arguments, and calls the hooks around the handler. Every result the task
 * returns first goes through recordResult into a newest-first history capped at 200. Running
 * futures are tracked under a generated execution id until they complete. validate repeats the
 * argument checks without running anything.
 */
package com.mivetix.core.command;

import com.mivetix.api.permission.PermissionSystem;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.common.util.Preconditions;
import com.mivetix.core.command.CommandRegistry.CommandArgument;
import com.mivetix.core.command.CommandRegistry.CommandDefinition;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class CommandExecutor {

    /**
     * Describes where a command is invoked from. Metadata is always held in its own
     * ConcurrentHashMap copy, so later changes to the caller's map are not seen here.
     */
    public record ExecutionContext(
        Object world,
        Object client,
        Object profile,
        Object workspace,
        Object selectedObject,
        String activeScreen,
        String focusedWidget,
        String pluginScope,
        Map<String, Object> metadata
    ) {
        /**
         * A null map becomes empty. ConcurrentHashMap rejects null keys and values, so copying a
         * map that contains one throws NullPointerException.
         */
        public ExecutionContext {
            metadata = metadata != null ? new ConcurrentHashMap<>(metadata) : new ConcurrentHashMap<>();
        }

        public ExecutionContext() {
            this(null, null, null, null, null, null, null, null, new ConcurrentHashMap<>());
        }

        /**
         * Returns a new context and leaves this one unchanged. A null value throws
         * NullPointerException from ConcurrentHashMap.
         */
        public ExecutionContext withMetadata(String key, Object value) {
            Map<String, Object> newMeta = new ConcurrentHashMap<>(metadata);
            newMeta.put(key, value);
            return new ExecutionContext(world, client, profile, workspace, selectedObject, activeScreen, focusedWidget, pluginScope, newMeta);
        }

        /**
         * Metadata wins when it holds a value of the requested type. Otherwise only the five
         * object fields can be reached by key, so "activeScreen" always falls to the default
         * branch and gives null. For example, metadata "world" set to a String, queried with a
         * World type, falls back to the world field.
         */
        @SuppressWarnings("unchecked")
        public <T> T getContext(String key, Class<T> type) {
            Object value = metadata.get(key);
            if (value != null && type.isInstance(value)) {
                return (T) value;
            }
            return switch (key) {
                case "world" -> type.isInstance(world) ? (T) world : null;
                case "client" -> type.isInstance(client) ? (T) client : null;
                case "profile" -> type.isInstance(profile) ? (T) profile : null;
                case "workspace" -> type.isInstance(workspace) ? (T) workspace : null;
                case "selectedObject" -> type.isInstance(selectedObject) ? (T) selectedObject : null;
                default -> null;
            };
        }
    }

    public record ExecutionResult(
        boolean success,
        String message,
        Optional<Object> data,
        long durationMs,
        String commandId,
        Map<String, Object> arguments,
        boolean undoable
    ) {
        /**
         * commandId is mandatory, a null data becomes empty, and arguments are frozen into an
         * unmodifiable copy.
         */
        public ExecutionResult {
            Preconditions.checkNotNull(commandId, "commandId must not be null");
            data = data != null ? data : Optional.empty();
            arguments = arguments != null ? Map.copyOf(arguments) : Map.of();
        }

        public static ExecutionResult success(String commandId, Map<String, Object> args, Object data, long durationMs, boolean undoable) {
            return new ExecutionResult(true, "Command executed successfully", Optional.ofNullable(data), durationMs, commandId, args, undoable);
        }

        /**
         * Failures built here report zero duration and are never undoable.
         */
        public static ExecutionResult failure(String commandId, Map<String, Object> args, String message) {
            return new ExecutionResult(false, message, Optional.empty(), 0, commandId, args, false);
        }
    }

    public record ValidationResult(boolean valid, List<String> errors, List<String> warnings) {
        public ValidationResult {
            errors = errors != null ? List.copyOf(errors) : List.of();
            warnings = warnings != null ? List.copyOf(warnings) : List.of();
        }
    }

    /**
     * Hooks run on the worker thread of the execution. Exceptions they throw are logged and
     * ignored, except a CancellationException from onBeforeExecute, which aborts the run.
     */
    public interface ExecutionHook {
        void onBeforeExecute(String commandId, Map<String, Object> args, ExecutionContext ctx);
        void onAfterExecute(String commandId, ExecutionResult result, ExecutionContext ctx);
        void onExecutionFailed(String commandId, Map<String, Object> args, Throwable error, ExecutionContext ctx);
    }

    private static final Logger log = LoggerFactory.getLogger(CommandExecutor.class);
    private static final int MAX_HISTORY = 200;
    /**
     * Static, so ids such as "exec-1" and "exec-2" stay unique across all executors in the
     * process.
     */
    private static final AtomicInteger executionIdCounter = new AtomicInteger(0);

    private final CommandRegistry registry;
    private final PermissionSystem permissionSystem;
    private final ExecutorService executor;
    /**
     * Both maps are keyed by the same execution id. The second one maps that id back to its
     * command id so isExecuting can search by command.
     */
    private final Map<String, CompletableFuture<ExecutionResult>> activeExecutions = new ConcurrentHashMap<>();
    private final Map<String, String> executionCommands = new ConcurrentHashMap<>();
    private final Deque<ExecutionResult> executionHistory = new ConcurrentLinkedDeque<>();
    /**
     * Copy-on-write lets hooks be added or removed while a running task is iterating over them.
     */
    private final List<ExecutionHook> hooks = new CopyOnWriteArrayList<>();

    public CommandExecutor(CommandRegistry registry, PermissionSystem permissionSystem) {
        this.registry = Preconditions.checkNotNull(registry, "registry must not be null");
        this.permissionSystem = Preconditions.checkNotNull(permissionSystem, "permissionSystem must not be null");
        this.executor = Executors.newVirtualThreadPerTaskExecutor();
    }

    public void addExecutionHook(ExecutionHook hook) {
        Preconditions.checkNotNull(hook, "hook must not be null");
        hooks.add(hook);
    }

    public void removeExecutionHook(ExecutionHook hook) {
        hooks.remove(hook);
    }

    public CompletableFuture<ExecutionResult> execute(String commandId, Map<String, Object> args) {
        return execute(commandId, args, new ExecutionContext());
    }

    public CompletableFuture<ExecutionResult> execute(String commandId, Map<String, Object> args, ExecutionContext ctx) {
        Preconditions.checkNotNull(commandId, "commandId must not be null");
        // Copied so that changes the caller makes to its map after submitting do not affect the
        // run.
        Map<String, Object> safeArgs = args != null ? new HashMap<>(args) : new HashMap<>();
        String executionId = "exec-" + executionIdCounter.incrementAndGet();

        CompletableFuture<ExecutionResult> future = CompletableFuture.supplyAsync(() -> {
            long startTime = System.currentTimeMillis();
            try {
                CommandDefinition def = locateCommand(commandId, ctx);
                if (def == null) {
                    return recordResult(ExecutionResult.failure(commandId, safeArgs, "Command not found: " + commandId));
                }

                if (!checkPermissions(def)) {
                    return recordResult(ExecutionResult.failure(commandId, safeArgs, "Insufficient permissions for command: " + commandId));
                }

                ExecutionContext resolvedCtx = resolveContext(def, ctx);
                // A missing or unconvertible argument throws IllegalArgumentException. That lands
                // in the outer catch, so no failure hook fires, and the result carries the
                // unresolved arguments.
                Map<String, Object> resolvedArgs = resolveArguments(def, safeArgs);

                fireBeforeExecute(commandId, resolvedArgs, resolvedCtx);

                Object resultData;
                // Only Exceptions from the handler take this path, which fires the failure hooks
                // and records the resolved arguments. Errors go to the outer catch.
                try {
                    resultData = def.handler().apply(resolvedArgs);
                } catch (Exception e) {
                    long duration = System.currentTimeMillis() - startTime;
                    fireExecutionFailed(commandId, resolvedArgs, e, resolvedCtx);
                    log.error("Command execution failed: {}", commandId, e);
                    return recordResult(new ExecutionResult(false, e.getMessage(), Optional.empty(), duration, commandId, resolvedArgs, false));
                }

                long duration = System.currentTimeMillis() - startTime;
                ExecutionResult result = ExecutionResult.success(commandId, resolvedArgs, resultData, duration, def.undoable());
                fireAfterExecute(commandId, result, resolvedCtx);
                log.info("Executed command: {} ({}ms)", commandId, duration);
                return recordResult(result);
            } catch (Throwable t) {
                long duration = System.currentTimeMillis() - startTime;
                log.error("Unexpected error executing command: {}", commandId, t);
                return recordResult(new ExecutionResult(false, t.getMessage(), Optional.empty(), duration, commandId, safeArgs, false));
            }
        }, executor);

        // Registered before whenComplete is attached. If the task has already finished, the
        // callback then runs at once on this thread and still finds the entries to remove.
        activeExecutions.put(executionId, future);
        executionCommands.put(executionId, commandId);
        future.whenComplete((r, t) -> { activeExecutions.remove(executionId); executionCommands.remove(executionId); });
        return future;
    }

    /**
     * Checks the arguments the same way execution would, but collects messages instead of
     * throwing. Visibility and permissions are not checked here. An omitted optional argument only
     * yields a warning naming its default.
     */
    public ValidationResult validate(String id, Map<String, Object> args) {
        Preconditions.checkNotNull(id, "id must not be null");
        Map<String, Object> safeArgs = args != null ? new HashMap<>(args) : new HashMap<>();
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        Optional<CommandDefinition> optDef = registry.get(id);
        if (optDef.isEmpty()) {
            errors.add("Command not found: " + id);
            return new ValidationResult(false, errors, warnings);
        }

        CommandDefinition def = optDef.get();
        for (CommandArgument arg : def.arguments()) {
            if (safeArgs.containsKey(arg.name())) {
                Object value = safeArgs.get(arg.name());
                CommandRegistry.ValidationResult argResult = validateArgument(arg, value);
                // Warnings are kept even when the argument is valid.
                if (!argResult.valid()) errors.addAll(argResult.errors());
                warnings.addAll(argResult.warnings());
            } else if (arg.required()) {
                errors.add("Missing required argument: " + arg.name());
            } else {
                warnings.add("Argument '" + arg.name() + "' not provided, using default: " + arg.defaultValue());
            }
        }

        return new ValidationResult(errors.isEmpty(), errors, warnings);
    }

    /**
     * Cancelling completes the future with a CancellationException. For CompletableFuture the
     * interrupt flag has no effect, so the task body can keep running and still add its own result
     * to history. Unknown or finished ids are ignored.
     */
    public void cancelExecution(String executionId) {
        Preconditions.checkNotNull(executionId, "executionId must not be null");
        CompletableFuture<ExecutionResult> future = activeExecutions.get(executionId);
        if (future != null && !future.isDone()) {
            future.cancel(true);
            activeExecutions.remove(executionId);
            log.info("Cancelled execution: {}", executionId);
        }
    }

    public List<String> getActiveExecutions() {
        return List.copyOf(activeExecutions.keySet());
    }

    /**
     * Matches by command id, not execution id, so it is true while any run of that command is
     * unfinished.
     */
    public boolean isExecuting(String id) {
        Preconditions.checkNotNull(id, "id must not be null");
        return activeExecutions.entrySet().stream()
            .anyMatch(e -> id.equals(executionCommands.get(e.getKey())) && !e.getValue().isDone());
    }

    /**
     * History is newest first. A limit of 5 with 3 entries returns all 3, and a limit of zero or
     * less is rejected.
     */
    public List<ExecutionResult> getExecutionHistory(int limit) {
        Preconditions.checkArgument(limit > 0, "limit must be positive");
        List<ExecutionResult> history = new ArrayList<>(executionHistory);
        int endIndex = Math.min(limit, history.size());
        return List.copyOf(history.subList(0, endIndex));
    }

    public void clearHistory() {
        executionHistory.clear();
    }

    /**
     * Gives null for an unknown command or when the visibility rule supplier returns false.
     * Deprecated commands still run, with only a warning logged. The rule is evaluated again on
     * every call.
     */
    private CommandDefinition locateCommand(String commandId, ExecutionContext ctx) {
        Optional<CommandDefinition> optDef = registry.get(commandId);
        if (optDef.isEmpty()) return null;
        CommandDefinition def = optDef.get();

        if (def.deprecated()) {
            log.warn("Command '{}' is deprecated: {}", commandId, def.deprecationMessage());
        }

        if (def.visibilityRule() != null && !def.visibilityRule().get()) {
            log.debug("Command '{}' is not visible in current context", commandId);
            return null;
        }

        return def;
    }

    /**
     * Every listed permission must pass. The loop stops at the first one that is missing.
     */
    private boolean checkPermissions(CommandDefinition def) {
        if (def.requiredPermissions().isEmpty()) return true;
        for (String perm : def.requiredPermissions()) {
            if (!permissionSystem.check(perm)) {
                log.warn("Permission denied for command '{}': missing '{}'", def.id(), perm);
                return false;
            }
        }
        return true;
    }

    /**
     * Starts from the caller's metadata. For each expected key, it writes the value found by
     * getContext, which lifts fields such as world into metadata under that key. Keys with no
     * value of the expected type keep whatever metadata already held.
     */
    private ExecutionContext resolveContext(CommandDefinition def, ExecutionContext ctx) {
        Map<String, Object> resolvedMeta = new ConcurrentHashMap<>(ctx.metadata());

        for (Map.Entry<String, Class<?>> entry : def.expectedContext().entrySet()) {
            String key = entry.getKey();
            Class<?> expectedType = entry.getValue();
            Object value = ctx.getContext(key, expectedType);
            if (value != null) {
                resolvedMeta.put(key, value);
            }
        }

        return new ExecutionContext(
            ctx.world(), ctx.client(), ctx.profile(), ctx.workspace(),
            ctx.selectedObject(), ctx.activeScreen(), ctx.focusedWidget(),
            ctx.pluginScope(), resolvedMeta
        );
    }

    /**
     * Only declared arguments are kept, and extra keys in args are dropped. Optional arguments
     * that are absent get their default value.
     */
    private Map<String, Object> resolveArguments(CommandDefinition def, Map<String, Object> args) {
        Map<String, Object> resolved = new HashMap<>();
        for (CommandArgument arg : def.arguments()) {
            if (args.containsKey(arg.name())) {
                resolved.put(arg.name(), coerceArgument(arg, args.get(arg.name())));
            } else if (arg.required()) {
                throw new IllegalArgumentException("Missing required argument: " + arg.name());
            } else {
                resolved.put(arg.name(), arg.defaultValue());
            }
        }
        return resolved;
    }

    /**
     * Examples: NUMBER "3.5" becomes a Double and "42" becomes a Long, while "1e3" fails as a Long
     * and becomes an IllegalArgumentException. BOOLEAN "yes" gives false, since only "true" in any
     * case parses as true. ENUM values must match exactly, unlike the case-insensitive completion.
     */
    private Object coerceArgument(CommandArgument arg, Object value) {
        if (value == null && arg.required()) {
            throw new IllegalArgumentException("Required argument '" + arg.name() + "' must not be null");
        }
        if (value == null) return arg.defaultValue();

        try {
            return switch (arg.type()) {
                case STRING -> value.toString();
                case NUMBER -> {
                    if (value instanceof Number n) yield n;
                    if (value instanceof String s) {
                        yield s.contains(".") ? (Object) Double.parseDouble(s) : (Object) Long.parseLong(s);
                    }
                    throw new IllegalArgumentException("Cannot convert " + value + " to number");
                }
                case BOOLEAN -> {
                    if (value instanceof Boolean b) yield b;
                    if (value instanceof String s) yield Boolean.parseBoolean(s);
                    throw new IllegalArgumentException("Cannot convert " + value + " to boolean");
                }
                case ENUM -> {
                    String strVal = value.toString();
                    if (!arg.enumValues().contains(strVal)) {
                        throw new IllegalArgumentException("Invalid enum value '" + strVal + "' for argument '" + arg.name() + "'. Allowed: " + arg.enumValues());
                    }
                    yield strVal;
                }
                case PATH, UUID, RESOURCE_ID, PROFILE_REF, JSON_FRAGMENT -> value.toString();
                case CUSTOM -> value;
            };
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Cannot convert value for argument '" + arg.name() + "': " + value, e);
        }
    }

    /**
     * Coercion is run only to detect conversion errors. The validator is then tested against the
     * raw value, not the coerced one.
     */
    private CommandRegistry.ValidationResult validateArgument(CommandArgument arg, Object value) {
        if (value == null && !arg.required()) return CommandRegistry.ValidationResult.success();
        if (value == null) return CommandRegistry.ValidationResult.failure(List.of("Required argument '" + arg.name() + "' is null"));

        try {
            coerceArgument(arg, value);
            if (!arg.validator().test(value)) {
                return CommandRegistry.ValidationResult.failure(List.of("Argument '" + arg.name() + "' failed validation"));
            }
            return CommandRegistry.ValidationResult.success();
        } catch (Exception e) {
            return CommandRegistry.ValidationResult.failure(List.of(e.getMessage()));
        }
    }

    /**
     * The newest result goes to the front, and the oldest are dropped from the tail whenever there
     * are more than 200.
     */
    private ExecutionResult recordResult(ExecutionResult result) {
        executionHistory.addFirst(result);
        while (executionHistory.size() > MAX_HISTORY) {
            executionHistory.pollLast();
        }
        return result;
    }

    /**
     * A CancellationException is rethrown so a before-hook can abort the run, and execute records
     * the abort as a failure. Any other hook error is logged and the next hook still runs.
     */
    private void fireBeforeExecute(String commandId, Map<String, Object> args, ExecutionContext ctx) {
        for (ExecutionHook hook : hooks) {
            try {
                hook.onBeforeExecute(commandId, args, ctx);
            } catch (java.util.concurrent.CancellationException e) {
                throw e;
            } catch (Exception e) {
                log.warn("BeforeExecute hook failed: {}", e.getMessage());
            }
        }
    }

    private void fireAfterExecute(String commandId, ExecutionResult result, ExecutionContext ctx) {
        for (ExecutionHook hook : hooks) {
            try {
                hook.onAfterExecute(commandId, result, ctx);
            } catch (Exception e) {
                log.warn("AfterExecute hook failed: {}", e.getMessage());
            }
        }
    }

    private void fireExecutionFailed(String commandId, Map<String, Object> args, Throwable error, ExecutionContext ctx) {
        for (ExecutionHook hook : hooks) {
            try {
                hook.onExecutionFailed(commandId, args, error, ctx);
            } catch (Exception e) {
                log.warn("ExecutionFailed hook failed: {}", e.getMessage());
            }
        }
    }

    CommandRegistry registry() {
        return registry;
    }

    /**
     * Stops new tasks from being accepted while submitted runs continue. A later execute gets a
     * RejectedExecutionException from supplyAsync.
     */
    public void shutdown() {
        executor.shutdown();
    }
}
