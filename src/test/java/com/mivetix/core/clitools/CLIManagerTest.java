/*
 * Exercises the command-line front end by sending text lines to one `CLIManager` taken from the
 * service registry after a single bootstrap, then checking the output, error text and exit code of
 * each `CommandResult`. The manager is static and shared, so login sessions, instances,
 * configuration and usage counts carry over between tests. Most checks therefore either create
 * their own data or compare against a value read before acting. The help, registry and diagnostics
 * views are read back from the same manager, so they show exactly what the command lines did.
 */
package com.mivetix.core.clitools;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CLIManagerTest {
    /**
     * Shared by every test; it is filled once in boot because the bootstrap runs only before all
     * tests.
     */
    private static CLIManager cli;

    @BeforeAll
    static void boot() {
        // The bootstrap has to run before resolving, or the registry has no CLI manager to return.
        HeroBootstrap.start();
        cli = Hero.services().resolve(CLIManager.class);
    }

    @Test
    void authCommandsLogInShowTheUserAndLogOut() {
        CommandResult login = cli.executeCommand("login carol pw");
        assertTrue(login.success());
        // The success text uses the user id that the auth module reports, not the typed user name,
        // so the expected text is built from `whoami()`.
        assertEquals("Logged in as " + cli.getAuthModule().whoami().userId(), login.output());
        // The CLI form of whoami shows the name together with the role in parentheses: "carol"
        // maps to "User: carol (user)".
        assertEquals("User: carol (user)", cli.executeCommand("whoami").output());
        assertEquals("Sessions: 1", cli.executeCommand("sessions").output());
        assertEquals("Logged out", cli.executeCommand("logout").output());
        // After logout, whoami fails and reports its message through error() rather than output().
        assertEquals("Not logged in", cli.executeCommand("whoami").error());
    }

    @Test
    void instanceCommandsCreateListLaunchAndDelete() {
        // The count is taken first, because instances made by other tests stay in the shared
        // manager.
        int before = cli.getInstanceModule().listInstances().size();
        CommandResult created = cli.executeCommand("create-instance MyWorld 1.20.4 fabric");
        // The new instance id is whatever follows the "Created: " prefix; for example, "Created:
        // abc" gives "abc".
        String id = created.output().substring("Created: ".length());
        cli.executeCommand("create-instance Other 1.21 forge");
        assertEquals("Instances: " + (before + 2), cli.executeCommand("list-instances").output());
        assertTrue(cli.executeCommand("launch-instance " + id).output().startsWith("Launched: "));
        assertEquals("Deleted: " + id, cli.executeCommand("delete-instance " + id).output());
        CommandResult again = cli.executeCommand("delete-instance " + id);
        assertEquals("Instance not found", again.error());
        // A failed command reports exit code 1 along with its error text.
        assertEquals(1, again.exitCode());
        // The launch error repeats the id, while the delete error above does not.
        assertEquals("Instance not found: " + id, cli.executeCommand("launch-instance " + id).error());
    }

    @Test
    void diagnosticsCommandsReportHealthAndLogs() {
        assertTrue(cli.executeCommand("diagnostics").output().startsWith("Diagnostics collected: "));
        assertEquals("Health: OK", cli.executeCommand("health").output());
        // With a limit of 50, the core log returns both of its lines, joined by a newline.
        assertEquals("[INFO] Core initialized\n[INFO] Modules loaded", cli.executeCommand("logs core 50").output());
        // A limit of 1 keeps only the last line, so the count selects the newest entries.
        assertEquals("[INFO] Modules loaded", cli.executeCommand("logs core 1").output());
    }

    @Test
    void mistakesGiveTheirErrorsAndExitCodes() {
        // A blank line has no command word and is rejected before any lookup.
        assertEquals("No command provided", cli.executeCommand("  ").error());
        CommandResult unknown = cli.executeCommand("frob");
        assertEquals("Unknown command: frob", unknown.error());
        assertEquals(1, unknown.exitCode());
        // Too few arguments give the usage line registered for that command.
        assertEquals("Usage: login <username> <password>", cli.executeCommand("login john").error());
        assertEquals("Usage: create-instance <name> <mcVersion> <loader>", cli.executeCommand("create-instance x").error());
        assertEquals("Usage: delete-instance <id>", cli.executeCommand("delete-instance").error());
        // A count that is not a number gives a failed result with exit code 1.
        CommandResult badCount = cli.executeCommand("logs core many");
        assertFalse(badCount.success());
        assertEquals(1, badCount.exitCode());
    }

    @Test
    void helpFollowsTheRegisteredUsageAndItsExampleRuns() {
        // Help is the name and module, a colon and the description, then the usage on a new line.
        assertEquals("login (auth): Authenticate with Hero Client\nUsage: login <username> <password>", cli.getCommandHelp("login"));
        assertEquals("Unknown command: x", cli.getCommandHelp("x"));
        // Eleven commands are registered in total, and four of them belong to the instance module.
        assertEquals(11, cli.getAvailableCommands().size());
        assertEquals(4, cli.getRegistry().getCommandsByModule("instance").size());
        CommandInfo login = cli.getRegistry().getCommand("login");
        // The first registered example for login is run as a real command line, so the examples
        // stay valid input.
        assertTrue(cli.executeCommand(login.examples().getFirst()).success());
    }

    @Test
    void configurationHasDefaultsAndTakesChanges() {
        // `Map.of` equality ignores order; every default, including the timeout, is held as a
        // string.
        assertEquals(Map.of("outputMode", "json", "logLevel", "info", "timeout", "30000"), cli.getConfiguration());
        cli.setConfiguration("timeout", "5000");
        assertEquals("5000", cli.getConfiguration().get("timeout"));
    }

    @Test
    void reportCountsCommandsByModule() {
        CLIReport before = cli.getDiagnostics().generateReport();
        // Five lines are sent: two logins, health and logs, plus the unknown "frob". All five
        // count toward the total, but only four land in a module.
        for (String line : List.of("login a b", "login c d", "health", "logs", "frob")) cli.executeCommand(line);
        CLIReport after = cli.getDiagnostics().generateReport();
        assertEquals(before.totalCommands() + 5, after.totalCommands());
        // `getOrDefault` covers a module that had no commands before this test.
        assertEquals(before.commandsByModule().getOrDefault("auth", 0L) + 2, after.commandsByModule().get("auth"));
        assertEquals(before.commandsByModule().getOrDefault("diagnostics", 0L) + 2, after.commandsByModule().get("diagnostics"));
        // Counts are keyed by module name, never by command name.
        assertFalse(after.commandsByModule().containsKey("login"));
    }
}
