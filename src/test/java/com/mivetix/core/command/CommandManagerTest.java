/*
 * Runs commands through the bootstrapped `CommandManager` and the registry, executor, undo stack,
 * macro recorder, shortcuts and completion engine it exposes. Definitions are registered with a
 * handler that takes named arguments. Execution returns a future and posts before- and
 * after-events on the shared event bus; a cancelled before-event stops the handler from running.
 * Registrations and event listeners persist across tests, so every command id starts with "t4" and
 * is unique to its test, and listeners filter on their own id.
 */
package com.mivetix.core.command;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import com.mivetix.core.command.CommandExecutor.ExecutionResult;
import com.mivetix.core.command.CommandRegistry.ArgumentType;
import com.mivetix.core.command.CommandRegistry.Category;
import com.mivetix.core.command.CommandRegistry.CommandArgument;
import com.mivetix.core.command.CommandRegistry.CommandDefinition;
import com.mivetix.core.event.EventBusImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

class CommandManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CommandManager manager() { return Hero.services().resolve(CommandManager.class); }

    /**
     * Builds a SYSTEM command in the "core" module with its description taken from the id. Only
     * the arguments, undo flag, metadata and handler vary; every other field is null or false.
     */
    private static CommandDefinition def(String id, boolean undoable, Map<String, String> meta, List<CommandArgument> args,
                                         Function<Map<String, Object>, Object> handler) {
        // The id is validated when the definition is constructed, so a blank id throws here,
        // before any register call.
        return new CommandDefinition(id, id, "test command " + id, Category.SYSTEM, "core", null, null, null,
            args, null, undoable, null, false, null, meta, handler);
    }

    /**
     * A command with an optional "name" argument that defaults to "world", counting each call of
     * its handler.
     */
    private static CommandDefinition hello(String id, AtomicInteger calls) {
        return def(id, false, null, List.of(new CommandArgument("name", ArgumentType.STRING, false, "world", "who")),
            m -> { calls.incrementAndGet(); return "hi " + m.get("name"); });
    }

    @Test
    void registersAndExecutesWithEventsAndStats() {
        CommandManager m = manager();
        // The list is thread-safe because the after-event may be posted from whichever thread
        // completes the future.
        List<String> after = new CopyOnWriteArrayList<>();
        Hero.services().resolve(EventBusImpl.class).register(CommandManager.AfterExecuteEvent.class, e -> after.add(e.commandId()));
        m.register(hello("t4hello", new AtomicInteger()));

        // `join` waits for the async execution to finish.
        ExecutionResult r = m.execute("t4hello", Map.of("name", "bob")).join();
        assertTrue(r.success(), r.message());
        assertEquals("hi bob", r.data().orElseThrow());
        // A missing optional argument takes its default, so the reply is "hi world".
        assertEquals("hi world", m.execute("t4hello", Map.of()).join().data().orElseThrow());
        // The filter is needed because the shared bus also delivers events from other tests.
        assertEquals(2, after.stream().filter("t4hello"::equals).count());
        assertEquals(2, m.getUsageStats("t4hello").count());
        assertTrue(m.getTopCommands(50).contains("t4hello"));

        // A second registration with the same id fails validation, and the message wraps the list
        // of errors.
        IllegalStateException dup = assertThrows(IllegalStateException.class, () -> m.register(hello("t4hello", new AtomicInteger())));
        assertEquals("Command definition invalid: [Duplicate command id: t4hello]", dup.getMessage());
        assertEquals("id must not be blank",
            assertThrows(IllegalArgumentException.class, () -> hello(" ", new AtomicInteger())).getMessage());
        // An unknown id gives a failed result, not an exception.
        assertEquals("Command not found: t4nope", m.execute("t4nope", Map.of()).join().message());
        assertEquals("limit must be positive", assertThrows(IllegalArgumentException.class, () -> m.getTopCommands(0)).getMessage());
    }

    @Test
    void cancelledBeforeEventStopsTheCommand() {
        CommandManager m = manager();
        AtomicInteger calls = new AtomicInteger();
        m.register(hello("t4vetoed", calls));
        // This listener stays on the shared bus after the test, but it cancels only this one
        // command.
        Hero.services().resolve(EventBusImpl.class).register(CommandManager.BeforeExecuteEvent.class, e -> {
            if (e.commandId().equals("t4vetoed")) e.cancel();
        });
        ExecutionResult r = m.execute("t4vetoed", Map.of()).join();
        assertFalse(r.success());
        assertEquals("Command cancelled: t4vetoed", r.message());
        // The handler never ran, because cancelling the before-event stops execution.
        assertEquals(0, calls.get());
    }

    @Test
    void undoRunsTheInverseAndRedoRepeats() {
        CommandManager m = manager();
        AtomicInteger counter = new AtomicInteger();
        // The default is a Long, while the call passes an Integer, so handlers read the value as a
        // Number.
        List<CommandArgument> by = List.of(new CommandArgument("by", ArgumentType.NUMBER, false, 1L, "step"));
        // The metadata names t4dec as the inverse, so undo runs t4dec with the same arguments: 5 -
        // 5 gives 0.
        m.register(def("t4inc", true, Map.of(CommandUndoManager.UNDO_COMMAND_KEY, "t4dec"), by,
            a -> counter.addAndGet(((Number) a.get("by")).intValue())));
        m.register(def("t4dec", true, null, by, a -> counter.addAndGet(-((Number) a.get("by")).intValue())));
        // This command is undoable but names no inverse, so undo reports that it has none.
        m.register(def("t4noinverse", true, null, null, a -> null));

        m.execute("t4inc", Map.of("by", 5)).join();
        assertEquals(5, counter.get());
        assertTrue(m.undo().success());
        assertEquals(0, counter.get());
        assertTrue(m.redo().success());
        assertEquals(5, counter.get());
        // After the single redo the redo stack is empty.
        assertEquals("Nothing to redo", m.redo().message());
        assertTrue(m.undo().success());
        assertEquals(0, counter.get());

        m.execute("t4noinverse", Map.of()).join();
        assertEquals("No undo command for: t4noinverse", m.undo().message());
    }

    @Test
    void macrosRecordPlaySaveAndStop(@TempDir Path dir) throws Exception {
        CommandManager m = manager();
        AtomicInteger calls = new AtomicInteger();
        m.register(hello("t4macro", calls));

        // Recording starts here, so the next executions are captured as macro steps.
        String id = m.startMacroRecording("t4m");
        m.execute("t4macro", Map.of("name", "a")).join();
        // The 400 ms gap between the recorded steps leaves time for `stopPlayback` below to act
        // before the second step runs.
        Thread.sleep(400);
        m.execute("t4macro", Map.of("name", "b")).join();
        CommandMacroRecorder.Macro macro = m.stopMacroRecording();
        assertEquals(2, macro.commands().size());
        assertEquals("b", macro.commands().get(1).args().get("name"));
        // Stopping again after the recording has ended throws.
        assertEquals("Not recording", assertThrows(IllegalStateException.class, m::stopMacroRecording).getMessage());

        calls.set(0);
        // Playback is asynchronous; the timed `get` waits for it and stops a hung test.
        m.playMacro(id).get(5, TimeUnit.SECONDS);
        assertEquals(2, calls.get());

        calls.set(0);
        var playing = m.playMacro(id);
        // Playback is stopped straight after it starts, so fewer than two steps should run.
        m.getMacroRecorder().stopPlayback();
        playing.get(5, TimeUnit.SECONDS);
        assertTrue(calls.get() < 2, "stopped playback still ran every step");

        Path file = dir.resolve("macros.json");
        m.getMacroRecorder().saveMacros(file);
        // The macros are saved and loaded back through the same file, and the macro keeps both
        // steps afterwards.
        m.getMacroRecorder().loadMacros(file);
        assertEquals(2, m.getMacro(id).orElseThrow().commands().size());
    }

    @Test
    void lookupSearchValidationAndShortcuts() {
        CommandManager m = manager();
        m.register(hello("t4lookup", new AtomicInteger()));
        CommandRegistry reg = m.getRegistry();
        reg.registerAlias("t4lookup", "t4lk");
        reg.registerWithNamespace("t4ns", def("t4spaced", false, null, null, a -> null));

        // The search matches by prefix, and only this test's command begins with "t4look".
        assertEquals(List.of("t4lookup"), m.searchCommands("t4look").stream().map(CommandDefinition::id).toList());
        // An alias resolves to the definition's own id.
        assertEquals("t4lookup", m.getCommand("t4lk").orElseThrow().id());
        // A namespaced command is found as "namespace:id".
        assertEquals("t4spaced", m.getCommand("t4ns:t4spaced").orElseThrow().id());
        assertTrue(reg.getByCategory(Category.SYSTEM).stream().anyMatch(d -> d.id().equals("t4lookup")));

        // The validator needs no command or arguments to be created; the lookups come after.
        CommandManager.CommandValidator v = m.validateCommand(null, null);
        assertTrue(v.exists("t4lk"));
        // No errors are reported because "name" is optional.
        assertEquals(List.of(), v.getValidationErrors("t4lookup", Map.of()));
        assertEquals(List.of("Command not found: t4zzz"), v.getValidationErrors("t4zzz", Map.of()));

        m.bindShortcut(new CommandShortcuts.Shortcut("ctrl+alt+t4", "t4lookup", Map.of("name", "k")));
        assertEquals("t4lookup", m.getShortcuts().get("ctrl+alt+t4").orElseThrow().commandId());
    }

    @Test
    void completionUsesTheManagersRegistry() {
        CommandManager m = manager();
        m.register(hello("t4complete", new AtomicInteger()));
        m.register(def("t4gamemode", false, null,
            List.of(new CommandArgument("mode", ArgumentType.ENUM, true, null, "mode", List.of("creative", "survival"))), a -> null));
        // The engine comes from the registry rather than from the manager, yet it still sees the
        // commands registered above.
        CommandCompletionEngine engine = Hero.services().resolve(CommandCompletionEngine.class);
        // The leading slash is ignored when matching command names.
        assertEquals(List.of("t4complete"), engine.complete("/t4comp"));
        // Once a command name is complete, its ENUM values are offered by prefix: "cr" matches
        // only "creative".
        assertEquals(List.of("creative"), engine.complete("t4gamemode cr"));
        // An unknown command offers no argument completions.
        assertEquals(List.of(), engine.complete("t4unknown cr"));
    }

    @Test
    void isExecutingLooksOnlyAtThatCommand() throws Exception {
        CommandManager m = manager();
        CountDownLatch release = new CountDownLatch(1);
        // The handler blocks on the latch, which holds the command in the executing state while
        // the checks run.
        m.register(def("t4slow", false, null, null, a -> {
            try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            return null;
        }));
        m.register(hello("t4idle", new AtomicInteger()));
        var running = m.execute("t4slow", Map.of());
        // `isExecuting` is checked while t4slow is blocked; it reports only that command id.
        assertTrue(m.getExecutor().isExecuting("t4slow"));
        assertFalse(m.getExecutor().isExecuting("t4idle"));
        release.countDown();
        // Waits for the released command to finish before checking that it is no longer executing.
        running.get(5, TimeUnit.SECONDS);
        assertFalse(m.getExecutor().isExecuting("t4slow"));
    }
}
