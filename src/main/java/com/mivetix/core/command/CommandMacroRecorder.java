/*
 * Records timed command sequences as named macros, replays them with their recorded pauses, and
 * saves or loads them as a small JSON text. Recording runs from startRecording through
 * recordCommand to stopRecording; each recorded step rebuilds the immutable currentMacro and notes
 * the gap since the previous step. Finished macros live in the macros map, which playMacro,
 * saveMacros and the getters read and loadMacros replaces. Playback chains every step on its own
 * single-thread scheduler and coordinates with stopPlayback through the playing and cancelled
 * flags. The private parsing helpers read back only the layout that saveMacros writes.
 */
package com.mivetix.core.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.common.util.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CommandMacroRecorder {

    private static final Logger log = LoggerFactory.getLogger(CommandMacroRecorder.class);

    /**
     * Written as the "version" field of the saved file; loadMacros does not read it back.
     */
    private static final String SERIALIZATION_VERSION = "1";

    /**
     * Holds finished macros keyed by macro id, so saving or loading a macro with an id already
     * present replaces the earlier entry.
     */
    private final Map<String, Macro> macros = new ConcurrentHashMap<>();
    private final CommandExecutor executor;

    /**
     * True between startRecording and stopRecording; recordCommand and stopRecording refuse to run
     * while it is false.
     */
    private final AtomicBoolean recording = new AtomicBoolean(false);
    private final AtomicBoolean playing = new AtomicBoolean(false);

    /**
     * Replaced with a new Macro on every recorded step because Macro copies its step list into an
     * immutable list.
     */
    private volatile Macro currentMacro;
    private volatile long recordingStartTime;
    /**
     * Time of the previous recorded step, or of the recording start before the first step; each
     * step's delay is measured from it.
     */
    private volatile long lastCommandTime;
    private volatile ScheduledFuture<?> playbackFuture;
    /**
     * Checked by the playback chain before and after each pause; playMacro resets it and
     * stopPlayback sets it.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public CommandMacroRecorder(CommandExecutor executor) {
        this.executor = Preconditions.checkNotNull(executor, "executor must not be null");
    }

    public String startRecording(String name) {
        Preconditions.checkNotNull(name, "name must not be null");
        Preconditions.checkState(!recording.get(), "Already recording a macro");

        // Uses the first eight characters of a random UUID, for example "macro-1a2b3c4d", so ids
        // are short but not checked against existing keys.
        String macroId = "macro-" + UUID.randomUUID().toString().substring(0, 8);
        long now = System.currentTimeMillis();

        currentMacro = new Macro(
                macroId,
                name,
                "",
                new ArrayList<>(),
                now,
                new ArrayList<>()
        );

        // Both timestamps start at the same instant, so the first step's delay is the time from
        // starting the recording to that first command.
        recordingStartTime = now;
        lastCommandTime = now;
        recording.set(true);

        log.info("Started macro recording: {} ({})", name, macroId);
        return macroId;
    }

    public Macro stopRecording() {
        Preconditions.checkState(recording.get(), "Not recording");

        // Taken before the flag is cleared, while the recording is still active.
        long duration = getRecordingDuration();
        recording.set(false);
        Macro macro = currentMacro;
        macros.put(macro.id(), macro);
        currentMacro = null;

        log.info("Stopped macro recording: {} ({} steps, {}ms)",
                macro.name(), macro.commands().size(), duration);
        return macro;
    }

    public void recordCommand(String commandId, Map<String, Object> args) {
        Preconditions.checkState(recording.get(), "Not recording");
        Preconditions.checkNotNull(commandId, "commandId must not be null");

        long now = System.currentTimeMillis();
        // Example: with recording started at 1000 and commands at 1250 and 1300, the delays are
        // 250 and 50.
        long delayMs = now - lastCommandTime;
        lastCommandTime = now;

        // Copies the arguments so later changes to the caller's map do not alter the recorded
        // step; null becomes an empty map.
        Map<String, Object> safeArgs = args != null
                ? new LinkedHashMap<>(args)
                : new LinkedHashMap<>();

        MacroStep step = new MacroStep(commandId, safeArgs, delayMs);

        // The macro's own list cannot be changed, so a copy with the new step appended builds the
        // replacement Macro.
        List<MacroStep> steps = new ArrayList<>(currentMacro.commands());
        steps.add(step);

        currentMacro = new Macro(
                currentMacro.id(),
                currentMacro.name(),
                currentMacro.description(),
                steps,
                currentMacro.created(),
                currentMacro.tags()
        );

        log.debug("Recorded step: {} (delay: {}ms)", commandId, delayMs);
    }

    public boolean isRecording() {
        return recording.get();
    }

    public CompletableFuture<Void> playMacro(String macroId) {
        Preconditions.checkNotNull(macroId, "macroId must not be null");
        // An unknown id gives a failed future rather than an exception, and leaves the playing
        // flag untouched.
        Macro macro = macros.get(macroId);
        if (macro == null) {
            return CompletableFuture.failedFuture(
                    new IllegalArgumentException("Macro not found: " + macroId));
        }
        // Rejects a second playback while one is running; the flag is cleared again when the chain
        // completes or by stopPlayback.
        Preconditions.checkState(!playing.get(), "Already playing a macro");

        playing.set(true);
        log.info("Playing macro: {} ({} steps)", macro.name(), macro.commands().size());

        CompletableFuture<Void> completionFuture = new CompletableFuture<>();
        // A fresh single-thread scheduler per playback runs every step's pause in order on one
        // thread, and the completion handler shuts it down.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        cancelled.set(false);

        // The chain starts already completed, so a macro with no steps finishes at once and still
        // runs the completion handler.
        CompletableFuture<?> chain = CompletableFuture.completedFuture(null);
        for (MacroStep step : macro.commands()) {
            // Each step is composed onto the previous one, so a step starts only after the earlier
            // step's command future has finished.
            chain = chain.thenComposeAsync(unused -> {
                if (cancelled.get()) {
                    return CompletableFuture.completedFuture(null);
                }
                return CompletableFuture.runAsync(() -> {
                    try {
                        // Sleeps for the recorded gap on the scheduler thread, recreating the
                        // timing seen during recording.
                        Thread.sleep(step.delayMs());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }, scheduler).thenCompose((ignored) -> {
                    // Checked again after the pause, so a stop during the sleep skips this step's
                    // command; skipped steps complete normally, not exceptionally.
                    if (cancelled.get()) {
                        return CompletableFuture.<Void>completedFuture(null);
                    }
                    // A result that is not successful is only logged and playback continues; a
                    // future from execute that completes exceptionally fails the rest of the
                    // chain.
                    return executor.execute(step.commandId(), step.args())
                            .thenAccept(result -> {
                                if (!result.success()) {
                                    log.warn("Macro step {} failed: {}",
                                            step.commandId(), result.message());
                                }
                            });
                });
            }, scheduler);
        }

        // Runs once the last step finishes, resetting playing, releasing the scheduler and passing
        // success or the error on to the caller's future.
        chain.whenComplete((ignored, error) -> {
            playing.set(false);
            scheduler.shutdown();
            if (error != null) {
                log.error("Macro playback failed: {}", macro.name(), error);
                completionFuture.completeExceptionally(error);
            } else {
                log.info("Macro playback completed: {}", macro.name());
                completionFuture.complete(null);
            }
        });

        return completionFuture;
    }

    /**
     * Does not wait for the running step; the chain notices the cancelled flag at its next check
     * and then completes normally.
     */
    public void stopPlayback() {
        cancelled.set(true);
        playing.set(false);
        if (playbackFuture != null) {
            playbackFuture.cancel(true);
        }
        log.info("Macro playback stopped");
    }

    public Optional<Macro> getMacro(String id) {
        Preconditions.checkNotNull(id, "id must not be null");
        return Optional.ofNullable(macros.get(id));
    }

    public List<Macro> getMacros() {
        // Returns an unmodifiable snapshot, so later recordings or deletions do not change a list
        // already handed out.
        return List.copyOf(macros.values());
    }

    public void deleteMacro(String id) {
        Preconditions.checkNotNull(id, "id must not be null");
        macros.remove(id);
        log.info("Deleted macro: {}", id);
    }

    public void saveMacros(Path path) {
        Preconditions.checkNotNull(path, "path must not be null");

        StringBuilder sb = new StringBuilder();
        // Builds the JSON text by hand in the exact layout the private parsing helpers expect.
        sb.append("{\"version\":\"").append(escapeJson(SERIALIZATION_VERSION)).append("\",");
        sb.append("\"macros\":[");

        boolean firstMacro = true;
        // The map's iteration order is not fixed, so the order of macros in the file can vary
        // between saves.
        for (Macro macro : macros.values()) {
            if (!firstMacro) sb.append(",");
            firstMacro = false;

            sb.append("{");
            sb.append("\"id\":\"").append(escapeJson(macro.id())).append("\"");
            sb.append(",\"name\":\"").append(escapeJson(macro.name())).append("\"");
            sb.append(",\"description\":\"").append(escapeJson(macro.description())).append("\"");
            // created and delayMs are written as bare numbers, which extractLongValue reads back.
            sb.append(",\"created\":").append(macro.created());
            sb.append(",\"tags\":[");
            for (int i = 0; i < macro.tags().size(); i++) {
                if (i > 0) sb.append(",");
                sb.append("\"").append(escapeJson(macro.tags().get(i))).append("\"");
            }
            sb.append("],\"commands\":[");

            for (int i = 0; i < macro.commands().size(); i++) {
                if (i > 0) sb.append(",");
                MacroStep step = macro.commands().get(i);
                sb.append("{\"commandId\":\"").append(escapeJson(step.commandId())).append("\"");
                sb.append(",\"args\":{");
                boolean firstArg = true;
                for (Map.Entry<String, Object> entry : step.args().entrySet()) {
                    if (!firstArg) sb.append(",");
                    firstArg = false;
                    // Every argument value is written as a quoted string through String.valueOf,
                    // so after loading all argument values are Strings and a null value becomes
                    // the text "null".
                    sb.append("\"").append(escapeJson(entry.getKey()))
                            .append("\":\"").append(escapeJson(String.valueOf(entry.getValue()))).append("\"");
                }
                sb.append("}");
                sb.append(",\"delayMs\":").append(step.delayMs());
                sb.append("}");
            }

            sb.append("]}");
        }

        sb.append("]}");

        try {
            // Writes the whole file in one call; an IOException is logged and rethrown unchecked.
            Files.writeString(path, sb.toString());
            log.info("Saved {} macros to {}", macros.size(), path);
        } catch (IOException e) {
            log.error("Failed to save macros to {}", path, e);
            throw new java.io.UncheckedIOException(e);
        }
    }

    public void loadMacros(Path path) {
        Preconditions.checkNotNull(path, "path must not be null");

        try {
            // The file is read before the map is cleared, so a failed read leaves the existing
            // macros in place.
            String content = Files.readString(path);
            // Replaces every stored macro; macros in the file that fail to parse are skipped, so a
            // bad file can leave fewer macros than before.
            macros.clear();

            parseMacros(content);

            log.info("Loaded {} macros from {}", macros.size(), path);
        } catch (IOException e) {
            log.error("Failed to load macros from {}", path, e);
            throw new java.io.UncheckedIOException(e);
        }
    }

    public long getRecordingDuration() {
        // Returns 0 only when no recording is active and no macro is in progress; otherwise it
        // counts from recordingStartTime.
        if (!recording.get() && currentMacro == null) {
            return 0;
        }
        return System.currentTimeMillis() - recordingStartTime;
    }

    // Minimal hand-written reader for the format produced by saveMacros.
    private void parseMacros(String json) {
        // Without a "macros" array the call changes nothing beyond the clear already done by
        // loadMacros.
        int idx = json.indexOf("\"macros\":[");
        if (idx < 0) return;

        idx = idx + "\"macros\":[".length();
        int depth = 1;
        int start = idx;

        // Counts square brackets to find the array's closing bracket, skipping quoted text and
        // escaped characters so brackets inside names or arguments are ignored.
        while (idx < json.length() && depth > 0) {
            char c = json.charAt(idx);
            if (c == '[') depth++;
            else if (c == ']') depth--;
            else if (c == '"') {
                idx++;
                while (idx < json.length() && json.charAt(idx) != '"') {
                    if (json.charAt(idx) == '\\') idx++;
                    idx++;
                }
            }
            idx++;
        }

        // idx stops one past the closing bracket, so idx - 1 cuts the block just before it.
        String macrosBlock = json.substring(start, idx - 1);
        List<String> macroJsons = splitJsonArray(macrosBlock);

        for (String macroJson : macroJsons) {
            Macro macro = parseMacroObject(macroJson);
            if (macro != null) {
                macros.put(macro.id(), macro);
            }
        }
    }

    /**
     * Returns each top-level {...} object as its own string, ignoring braces inside quoted text.
     */
    private List<String> splitJsonArray(String arrayContent) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = 0;

        for (int i = 0; i < arrayContent.length(); i++) {
            char c = arrayContent.charAt(i);
            if (c == '{') {
                if (depth == 0) start = i;
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    items.add(arrayContent.substring(start, i + 1));
                }
            } else if (c == '"') {
                i++;
                while (i < arrayContent.length() && arrayContent.charAt(i) != '"') {
                    if (arrayContent.charAt(i) == '\\') i++;
                    i++;
                }
            }
        }

        return items;
    }

    /**
     * Missing string fields come back as "" and missing numbers as 0, so only a thrown exception
     * rejects a macro, for example a negative delayMs in MacroStep.
     */
    private Macro parseMacroObject(String obj) {
        try {
            String id = extractStringValue(obj, "id");
            String name = extractStringValue(obj, "name");
            String description = extractStringValue(obj, "description");
            long created = extractLongValue(obj, "created");
            List<String> tags = extractStringArray(obj, "tags");
            List<MacroStep> steps = extractCommands(obj);

            return new Macro(id, name, description, steps, created, tags);
        } catch (Exception e) {
            log.warn("Failed to parse macro object", e);
            return null;
        }
    }

    /**
     * Walks from the commands array and turns each object at brace depth zero into a MacroStep,
     * skipping quoted text so braces in argument values do not count.
     */
    private List<MacroStep> extractCommands(String obj) {
        List<MacroStep> steps = new ArrayList<>();
        int cmdIdx = obj.indexOf("\"commands\":[");
        if (cmdIdx < 0) return steps;

        int start = obj.indexOf('[', cmdIdx);
        if (start < 0) return steps;

        int depth = 0;
        int cmdStart = start + 1;

        for (int i = start; i < obj.length(); i++) {
            char c = obj.charAt(i);
            if (c == '{') {
                if (depth == 0) cmdStart = i;
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    String stepStr = obj.substring(cmdStart, i + 1);
                    String cId = extractStringValue(stepStr, "commandId");
                    Map<String, Object> args = extractArgsMap(stepStr);
                    long delay = extractLongValue(stepStr, "delayMs");
                    steps.add(new MacroStep(cId, args, delay));
                    cmdStart = i + 1;
                }
            } else if (c == '"') {
                i++;
                while (i < obj.length() && obj.charAt(i) != '"') {
                    if (obj.charAt(i) == '\\') i++;
                    i++;
                }
            }
        }

        return steps;
    }

    /**
     * Reads "key":"value" pairs in turn: quoted text alternates between key and value, and a pair
     * is stored when the value's closing quote is reached.
     */
    private Map<String, Object> extractArgsMap(String obj) {
        Map<String, Object> args = new LinkedHashMap<>();
        int argsIdx = obj.indexOf("\"args\":{");
        if (argsIdx < 0) return args;

        int start = obj.indexOf('{', argsIdx) + 1;
        int depth = 1;
        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();
        boolean inKey = true;
        boolean inString = false;

        for (int i = start; i < obj.length() && depth > 0; i++) {
            char c = obj.charAt(i);
            // Inside quotes a backslash keeps the following character as it is, and outside quotes
            // only braces change the depth that ends the loop.
            if (inString) {
                if (c == '\\') {
                    i++;
                    if (i < obj.length()) {
                        if (inKey) key.append(obj.charAt(i));
                        else value.append(obj.charAt(i));
                    }
                } else if (c == '"') {
                    inString = false;
                    if (!inKey) {
                        args.put(key.toString(), value.toString());
                        key.setLength(0);
                        value.setLength(0);
                    }
                    inKey = !inKey;
                } else {
                    if (inKey) key.append(c);
                    else value.append(c);
                }
            } else {
                if (c == '"') inString = true;
                else if (c == '{') depth++;
                else if (c == '}') depth--;
            }
        }

        return args;
    }

    /**
     * Finds the first "key":" in the object and collects characters up to the next unescaped
     * quote; a missing key gives "".
     */
    private String extractStringValue(String obj, String key) {
        String searchKey = "\"" + key + "\":\"";
        int idx = obj.indexOf(searchKey);
        if (idx < 0) return "";

        idx += searchKey.length();
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;

        for (int i = idx; i < obj.length(); i++) {
            char c = obj.charAt(i);
            if (escaped) {
                sb.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == '"') {
                break;
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Finds "key": and gathers the first run of digits and minus signs; for "delayMs":250} that is
     * "250".
     */
    private long extractLongValue(String obj, String key) {
        String searchKey = "\"" + key + "\":";
        int idx = obj.indexOf(searchKey);
        if (idx < 0) return 0;

        idx += searchKey.length();
        StringBuilder sb = new StringBuilder();

        for (int i = idx; i < obj.length(); i++) {
            char c = obj.charAt(i);
            // Characters before the first digit are skipped, and gathering stops at the first
            // other character after it.
            if (Character.isDigit(c) || c == '-') {
                sb.append(c);
            } else if (!sb.isEmpty()) {
                break;
            }
        }

        // An empty or malformed run gives 0 rather than an exception.
        try {
            return Long.parseLong(sb.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Collects each quoted string until the first closing bracket outside quotes, so
     * "tags":["a","b"] gives a and b.
     */
    private List<String> extractStringArray(String obj, String key) {
        List<String> list = new ArrayList<>();
        String searchKey = "\"" + key + "\":[";
        int idx = obj.indexOf(searchKey);
        if (idx < 0) return list;

        int start = obj.indexOf('[', idx) + 1;
        StringBuilder sb = new StringBuilder();
        boolean inString = false;

        for (int i = start; i < obj.length(); i++) {
            char c = obj.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                    if (i < obj.length()) sb.append(obj.charAt(i));
                } else if (c == '"') {
                    inString = false;
                    list.add(sb.toString());
                    sb.setLength(0);
                } else {
                    sb.append(c);
                }
            } else {
                if (c == '"') inString = true;
                else if (c == ']') break;
            }
        }

        return list;
    }

    /**
     * Escapes quotes, backslashes, newlines, carriage returns and tabs, and passes every other
     * character through; for example a"b becomes a\"b, and null becomes "".
     */
    private String escapeJson(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length() + 10);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    public record MacroStep(
            String commandId,
            Map<String, Object> args,
            long delayMs
    ) {
        public MacroStep {
            Preconditions.checkNotNull(commandId, "commandId must not be null");
            // Copies the arguments into an insertion-ordered map so the step keeps its own
            // argument order.
            args = args != null ? new LinkedHashMap<>(args) : new LinkedHashMap<>();
            // Rejects negative delays, so a parsed step with a negative delayMs fails its whole
            // macro during loading.
            if (delayMs < 0) {
                throw new IllegalArgumentException("delayMs must not be negative");
            }
        }
    }

    public record Macro(
            String id,
            String name,
            String description,
            List<MacroStep> commands,
            long created,
            List<String> tags
    ) {
        public Macro {
            Preconditions.checkNotNull(id, "id must not be null");
            Preconditions.checkNotNull(name, "name must not be null");
            // Null lists become empty lists and both lists are copied as unmodifiable, so a Macro
            // cannot change once built.
            commands = commands != null ? List.copyOf(commands) : List.of();
            tags = tags != null ? List.copyOf(tags) : List.of();
        }

        /**
         * Sums every step's delay, including the first step's wait from the recording start;
         * delays 0, 250 and 50 give 300.
         */
        public long totalDurationMs() {
            return commands.stream().mapToLong(MacroStep::delayMs).sum();
        }
    }
}
