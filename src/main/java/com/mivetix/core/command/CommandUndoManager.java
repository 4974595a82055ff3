package com.mivetix.core.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.common.util.Preconditions;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

/** Undo/redo over the executor's undoable results; a command is undone by the command its metadata names under {@link #UNDO_COMMAND_KEY}. */
public final class CommandUndoManager {

    private static final Logger log = LoggerFactory.getLogger(CommandUndoManager.class);

    /** Metadata key of a command definition naming the command that reverses it (run with the same arguments). */
    public static final String UNDO_COMMAND_KEY = "undoCommand";
    private static final String MARKER = "commandUndo";

    private final CommandExecutor executor;
    private final Deque<CommandExecutor.ExecutionResult> done = new ConcurrentLinkedDeque<>();
    private final Deque<CommandExecutor.ExecutionResult> undone = new ConcurrentLinkedDeque<>();

    /** Creates the manager and hooks it into {@code executor} to record undoable results. */
    public CommandUndoManager(CommandExecutor executor) {
        this.executor = Preconditions.checkNotNull(executor, "executor must not be null");
        executor.addExecutionHook(new CommandExecutor.ExecutionHook() {
            @Override
            public void onBeforeExecute(String commandId, Map<String, Object> args, CommandExecutor.ExecutionContext ctx) {}

            @Override
            public void onAfterExecute(String commandId, CommandExecutor.ExecutionResult result, CommandExecutor.ExecutionContext ctx) {
                Object marker = ctx.metadata().get(MARKER);
                if (!result.success() || !result.undoable() || "undo".equals(marker)) return;
                if (marker == null) undone.clear();
                done.push(result);
            }

            @Override
            public void onExecutionFailed(String commandId, Map<String, Object> args, Throwable error, CommandExecutor.ExecutionContext ctx) {}
        });
    }

    /** Undoes the latest undoable result by running its undo command; fails with "Nothing to undo" when there is none. */
    public CommandExecutor.ExecutionResult undo() {
        CommandExecutor.ExecutionResult last = done.poll();
        if (last == null) {
            return CommandExecutor.ExecutionResult.failure("undo", Map.of(), "Nothing to undo");
        }
        String inverse = executor.registry().get(last.commandId())
                .map(def -> def.metadata().get(UNDO_COMMAND_KEY)).orElse(null);
        if (inverse == null) {
            done.push(last);
            return CommandExecutor.ExecutionResult.failure(last.commandId(), last.arguments(),
                    "No undo command for: " + last.commandId());
        }
        CommandExecutor.ExecutionResult result = executor.execute(inverse, last.arguments(),
                new CommandExecutor.ExecutionContext().withMetadata(MARKER, "undo")).join();
        if (result.success()) {
            undone.push(last);
            log.info("Undid command: {} via {}", last.commandId(), inverse);
        } else {
            done.push(last);
        }
        return result;
    }

    /** Re-runs the last undone command with its arguments; fails with "Nothing to redo" when there is none. */
    public CommandExecutor.ExecutionResult redo() {
        CommandExecutor.ExecutionResult last = undone.poll();
        if (last == null) {
            return CommandExecutor.ExecutionResult.failure("redo", Map.of(), "Nothing to redo");
        }
        CommandExecutor.ExecutionResult result = executor.execute(last.commandId(), last.arguments(),
                new CommandExecutor.ExecutionContext().withMetadata(MARKER, "redo")).join();
        if (!result.success()) undone.push(last);
        return result;
    }
}
