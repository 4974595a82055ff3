/*
 * Splits a command line into a name and arguments, looks the name up in a registry the constructor
 * fills, and dispatches to the auth, instance or diagnostics module it owns. Each module result
 * becomes a CommandResult with exit code 0 or 1 and the elapsed milliseconds. Any input past the
 * blank check is counted in the diagnostics by module. Any exception is caught, counted as an
 * error and returned as a failed result. The manager also holds a small string configuration and
 * exposes its modules, so callers share the same state.
 */
package com.mivetix.core.clitools;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CLIManager {
    private static final Logger log = LoggerFactory.getLogger(CLIManager.class);
    private final CommandRegistry registry = new CommandRegistry();
    private final AuthModule authModule = new AuthModule();
    private final InstanceModule instanceModule = new InstanceModule();
    private final DiagnosticsModule diagnosticsModule = new DiagnosticsModule();
    private final CLIDiagnostics diagnostics = new CLIDiagnostics();
    /**
     * Copied into a ConcurrentHashMap because the Map.of result is immutable and later put calls
     * would fail on it.
     */
    private final ConcurrentMap<String, String> config = new ConcurrentHashMap<>(Map.of(
        "outputMode", "json", "logLevel", "info", "timeout", "30000"
    ));
    /**
     * Kept apart from config: setOutputMode updates both, but setConfiguration("outputMode", ...)
     * changes only the map.
     */
    private String outputMode = "json";

    /**
     * Registers eleven commands in the auth, instance and diagnostics modules; each name must
     * match a case label below, or executeCommand returns "Unhandled command".
     */
    public CLIManager() {
        // Register built-in commands
        registry.registerCommand(new CommandInfo("login", "auth", "Authenticate with Hero Client", "login <username> <password>", List.of("login john secret")));
        // Each CommandInfo holds the name used for lookup, the module used for counting, and the
        // help text.
        registry.registerCommand(new CommandInfo("logout", "auth", "Log out of Hero Client", "logout", List.of("logout")));
        registry.registerCommand(new CommandInfo("whoami", "auth", "Show current user", "whoami", List.of("whoami")));
        registry.registerCommand(new CommandInfo("sessions", "auth", "List active sessions", "sessions", List.of("sessions")));
        registry.registerCommand(new CommandInfo("create-instance", "instance", "Create a new Minecraft instance", "create-instance <name> <mcVersion> <loader>", List.of("create-instance MyWorld 1.20.4 fabric")));
        registry.registerCommand(new CommandInfo("list-instances", "instance", "List all instances", "list-instances", List.of("list-instances")));
        registry.registerCommand(new CommandInfo("delete-instance", "instance", "Delete an instance", "delete-instance <id>", List.of("delete-instance abc123")));
        registry.registerCommand(new CommandInfo("launch-instance", "instance", "Launch an instance", "launch-instance <id>", List.of("launch-instance abc123")));
        registry.registerCommand(new CommandInfo("diagnostics", "diagnostics", "Collect diagnostics", "diagnostics", List.of("diagnostics")));
        registry.registerCommand(new CommandInfo("health", "diagnostics", "Run health check", "health", List.of("health")));
        registry.registerCommand(new CommandInfo("logs", "diagnostics", "View logs", "logs <component> [lines]", List.of("logs core 50")));
    }

    public CommandResult executeCommand(String commandLine) {
        long start = System.currentTimeMillis();
        try {
            // A null or blank line returns exit code 1 before anything is counted in diagnostics.
            if (commandLine == null || commandLine.isBlank()) {
                long dur = System.currentTimeMillis() - start;
                return new CommandResult(false, "", "No command provided", dur, 1);
            }

            // Whitespace runs are split after trimming, e.g. "  Create-Instance  MyWorld 1.20.4
            // fabric" gives name "create-instance" and args [MyWorld, 1.20.4, fabric], with the
            // case of the args kept.
            String[] parts = commandLine.trim().split("\\s+");
            String commandName = parts[0].toLowerCase();
            // parts has at least one element because the line is non-blank, so args may be empty
            // but its length is never negative.
            String[] args = new String[parts.length - 1];
            System.arraycopy(parts, 1, args, 0, args.length);

            CommandInfo cmd = registry.getCommand(commandName);
            // Counted before the null check, under the module name rather than the command, so
            // every unrecognised name adds to "unknown".
            diagnostics.recordCommandExecuted(cmd == null ? "unknown" : cmd.module());
            if (cmd == null) {
                long dur = System.currentTimeMillis() - start;
                return new CommandResult(false, "", "Unknown command: " + commandName, dur, 1);
            }

            CommandResult result;
            switch (commandName) {
                case "login" -> {
                    // The break leaves the switch with the usage error already set, skipping the
                    // module call; arguments beyond the first two are ignored.
                    if (args.length < 2) {
                        result = new CommandResult(false, "", "Usage: login <username> <password>", System.currentTimeMillis() - start, 1);
                        break;
                    }
                    LoginResult lr = authModule.login(args[0], args[1]);
                    // The exit code follows lr.success(): 0 on success, 1 otherwise.
                    result = new CommandResult(lr.success(), "Logged in as " + lr.userId(), lr.message(), System.currentTimeMillis() - start, lr.success() ? 0 : 1);
                }
                case "logout" -> {
                    // Reports success whether or not anyone was logged in.
                    authModule.logout();
                    result = new CommandResult(true, "Logged out", null, System.currentTimeMillis() - start, 0);
                }
                case "whoami" -> {
                    UserInfo ui = authModule.whoami();
                    result = ui == null ? new CommandResult(false, "", "Not logged in", System.currentTimeMillis() - start, 1)
                        : new CommandResult(true, "User: " + ui.username() + " (" + ui.role() + ")", null, System.currentTimeMillis() - start, 0);
                }
                case "sessions" -> {
                    List<SessionInfo> sessions = authModule.listSessions();
                    // Only the number of sessions is printed, not their details.
                    String out = "Sessions: " + sessions.size();
                    result = new CommandResult(true, out, null, System.currentTimeMillis() - start, 0);
                }
                case "create-instance" -> {
                    if (args.length < 3) {
                        result = new CommandResult(false, "", "Usage: create-instance <name> <mcVersion> <loader>", System.currentTimeMillis() - start, 1);
                        break;
                    }
                    // The first three args are passed on in order as name, version and loader; any
                    // further args are ignored.
                    InstanceResult ir = instanceModule.createInstance(args[0], args[1], args[2]);
                    result = new CommandResult(ir.success(), "Created: " + ir.instanceId(), ir.message(), System.currentTimeMillis() - start, ir.success() ? 0 : 1);
                }
                case "list-instances" -> {
                    List<InstanceSummary> instances = instanceModule.listInstances();
                    String out = "Instances: " + instances.size();
                    result = new CommandResult(true, out, null, System.currentTimeMillis() - start, 0);
                }
                case "delete-instance" -> {
                    if (args.length < 1) {
                        result = new CommandResult(false, "", "Usage: delete-instance <id>", System.currentTimeMillis() - start, 1);
                        break;
                    }
                    boolean deleted = instanceModule.deleteInstance(args[0]);
                    // A missing id gives success false, empty output, the "Instance not found"
                    // error and exit code 1.
                    result = new CommandResult(deleted, deleted ? "Deleted: " + args[0] : "", deleted ? null : "Instance not found", System.currentTimeMillis() - start, deleted ? 0 : 1);
                }
                case "launch-instance" -> {
                    if (args.length < 1) {
                        result = new CommandResult(false, "", "Usage: launch-instance <id>", System.currentTimeMillis() - start, 1);
                        break;
                    }
                    LaunchResult lr = instanceModule.launchInstance(args[0]);
                    // On failure the error text comes from the module's message, and the output
                    // reads "Launched: null".
                    result = new CommandResult(lr.success(), "Launched: " + lr.processId(), lr.message(), System.currentTimeMillis() - start, lr.success() ? 0 : 1);
                }
                case "diagnostics" -> {
                    DiagnosticsPackage dp = diagnosticsModule.collectDiagnostics();
                    result = new CommandResult(true, "Diagnostics collected: " + dp.id(), null, System.currentTimeMillis() - start, 0);
                }
                case "health" -> {
                    HealthReport hr = diagnosticsModule.runHealthCheck();
                    // Exit code follows hr.healthy(); error messages are joined with ", " into the
                    // error field, which stays null when there are none.
                    result = new CommandResult(hr.healthy(), "Health: " + (hr.healthy() ? "OK" : "Issues found"),
                        hr.errors().isEmpty() ? null : String.join(", ", hr.errors()), System.currentTimeMillis() - start, hr.healthy() ? 0 : 1);
                }
                case "logs" -> {
                    // Defaults to component "core" and 20 lines, e.g. "logs network 1" returns
                    // only the last network line.
                    String component = args.length > 0 ? args[0] : "core";
                    // A non-numeric count throws NumberFormatException, which the catch below
                    // turns into a failed result and an error count.
                    int lines = args.length > 1 ? Integer.parseInt(args[1]) : 20;
                    List<String> logLines = diagnosticsModule.getLogs(component, lines);
                    result = new CommandResult(true, String.join("\n", logLines), null, System.currentTimeMillis() - start, 0);
                }
                // Reached only when a registered command has no case label here.
                default -> {
                    long dur = System.currentTimeMillis() - start;
                    result = new CommandResult(false, "", "Unhandled command: " + commandName, dur, 1);
                }
            }
            CommandResult finalResult = result;
            log.info("Executed command: " + commandName);
            return finalResult;
        } catch (Exception e) {
            diagnostics.recordError("CLIManager", e.getMessage());
            long dur = System.currentTimeMillis() - start;
            return new CommandResult(false, "", e.getMessage(), dur, 1);
        }
    }

    public List<CommandInfo> getAvailableCommands() { return registry.getAllCommands(); }

    /**
     * Lookup is lowercased, so "WHOAMI" yields "whoami (auth): Show current user" followed by a
     * usage line.
     */
    public String getCommandHelp(String command) {
        CommandInfo cmd = registry.getCommand(command.toLowerCase());
        if (cmd == null) return "Unknown command: " + command;
        return cmd.name() + " (" + cmd.module() + "): " + cmd.description() + "\nUsage: " + cmd.usage();
    }

    public void setOutputMode(String mode) { outputMode = mode; config.put("outputMode", mode); }
    /**
     * Returns a copy, so changing the returned map does not change the configuration.
     */
    public Map<String, String> getConfiguration() { return new HashMap<>(config); }
    public void setConfiguration(String key, String value) { config.put(key, value); }

    // Accessors
    public CommandRegistry getRegistry() { return registry; }
    public AuthModule getAuthModule() { return authModule; }
    public InstanceModule getInstanceModule() { return instanceModule; }
    public DiagnosticsModule getDiagnosticsModule() { return diagnosticsModule; }
    public CLIDiagnostics getDiagnostics() { return diagnostics; }
    public String getOutputMode() { return outputMode; }
}
