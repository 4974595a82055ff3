/*
 * Tests the shared-core services, each taken from the booted container: login tokens, cloud sync
 * storage, configuration keys, feature flags, localization, logging, the marketplace, a small JSON
 * serializer and buffered telemetry. Each test drives one service through normal input and through
 * null, blank or unknown values, then checks the result or that nothing changed. The services are
 * shared, so keys carry an "sc-" prefix, counts are measured against a starting value, and state a
 * test changes (login, locale, telemetry on or off) is set back at the end.
 */
package com.mivetix.core.sharedcore;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SharedCoreTest {

    /**
     * Boots the container once; every get below resolves from it.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void loginGivesATokenUntilLogout() {
        AuthenticationClient auth = get(AuthenticationClient.class);
        // The time is taken before login, so the token must expire at least one hour (3600000 ms)
        // after this moment.
        long before = System.currentTimeMillis();
        AuthenticationClient.AuthToken token = auth.login("sc-alice", "pw");
        assertTrue(token.expiresAt() >= before + 3600000);
        assertTrue(auth.isAuthenticated());
        assertEquals("sc-alice", auth.getUserId());
        // A refresh works while logged in. After logout it returns false, as checked below.
        assertTrue(auth.refreshToken());
        auth.logout();
        assertFalse(auth.isAuthenticated());
        assertNull(auth.getCurrentToken());
        assertFalse(auth.refreshToken());
        // A null user id gives a null token, not an exception.
        assertNull(auth.login(null, "pw"));
        // A blank token is refused and leaves the client logged out.
        assertFalse(auth.loginWithToken(" "));
        assertFalse(auth.isAuthenticated());
        // A non-blank token string is accepted and becomes the current access token.
        assertTrue(auth.loginWithToken("sc-tok"));
        assertEquals("sc-tok", auth.getCurrentToken().accessToken());
        // Logs out so that later tests do not start authenticated.
        auth.logout();
    }

    @Test
    void syncStoresDataPerUserAndType() {
        CloudSyncClient cloud = get(CloudSyncClient.class);
        // A user who never synced reports -1.
        assertEquals(-1, cloud.getLastSync("sc-u1"));
        assertEquals(new CloudSyncClient.SyncResponse(true, "Sync completed", 0),
            cloud.sync("sc-u1", "settings", Map.of("fov", "90")));
        cloud.sync("sc-u1", "keys", Map.of("jump", "space"));
        assertEquals(Map.of("fov", "90"), cloud.getRemote("sc-u1", "settings"));
        assertEquals(Map.of("jump", "space"), cloud.getRemote("sc-u1", "keys"));
        // Data is kept per user and data type; an unknown pair gives an empty map, not null.
        assertEquals(Map.of(), cloud.getRemote("sc-u2", "settings"));
        assertTrue(cloud.getLastSync("sc-u1") > 0);
        // A null user fails with the message "Invalid arguments", as does a null data type below.
        assertEquals(new CloudSyncClient.SyncResponse(false, "Invalid arguments", 0), cloud.sync(null, "settings", Map.of()));
        assertFalse(cloud.sync("sc-u1", null, Map.of()).success());
        // A user with no synced data has no conflict to resolve, so this returns false.
        assertFalse(cloud.resolveConflict("sc-none", "local"));
    }

    @Test
    void configSetsRemovesAndChecksKeys() {
        ConfigurationFramework config = get(ConfigurationFramework.class);
        config.setConfig("sc-theme", "dark");
        config.setConfig("sc-lang", "en");
        assertEquals("dark", config.getConfig("sc-theme"));
        assertEquals("en", config.getAll().get("sc-lang"));
        // Setting a null value removes the key instead of storing null.
        config.setConfig("sc-theme", null);
        assertFalse(config.hasKey("sc-theme"));
        assertNull(config.getConfig("sc-theme"));
        // A null key is ignored and stores nothing.
        config.setConfig(null, "x");
        assertFalse(config.hasKey(null));
        assertTrue(config.validate().isEmpty());
        // An empty source is refused, while the non-empty one below is accepted.
        assertFalse(config.load(""));
        assertTrue(config.load("file:sc.cfg"));
    }

    @Test
    void userFlagOverridesTheGlobalFlag() {
        FeatureFlagSystem flags = get(FeatureFlagSystem.class);
        flags.setFlag("sc-beta", false);
        // Enables the flag for one user while it is off globally. Other users stay off, and
        // isEnabled reports the global value.
        flags.enableForUser("sc-beta", "sc-u1");
        assertTrue(flags.isEnabledForUser("sc-beta", "sc-u1"));
        assertFalse(flags.isEnabledForUser("sc-beta", "sc-u2"));
        assertFalse(flags.isEnabled("sc-beta"));
        flags.setFlag("sc-beta", true);
        // Once the flag is on globally, a user without an override sees it on too.
        assertTrue(flags.isEnabledForUser("sc-beta", "sc-u2"));
        assertEquals(true, flags.getAllFlags().get("sc-beta"));
        // A null or unknown flag name reads as off.
        assertFalse(flags.isEnabled(null));
        assertFalse(flags.isEnabled("sc-unknown"));
        assertFalse(flags.isEnabledForUser(null, "sc-u1"));
    }

    @Test
    void translateFillsParamsAndFallsBackToEnglish() {
        LocalizationEngine l10n = get(LocalizationEngine.class);
        l10n.addBundle("en_US", Map.of("sc-bye", "Bye"));
        l10n.addBundle("fr_FR", Map.of("sc-hi", "Bonjour {name}"));
        l10n.setLocale("fr_FR");
        // A blank locale is ignored, so "fr_FR" stays set.
        l10n.setLocale(" ");
        assertEquals("fr_FR", l10n.getLocale());
        // "{name}" is replaced with the value under "name" in the parameter map.
        assertEquals("Bonjour Ana", l10n.translate("sc-hi", Map.of("name", "Ana")));
        // The key is missing from fr_FR but found in the en_US bundle.
        assertEquals("Bye", l10n.translate("sc-bye"));
        // A key found in no bundle comes back wrapped in "!".
        assertEquals("!sc-nokey!", l10n.translate("sc-nokey"));
        // Sets the locale back to en_US for the other tests.
        l10n.setLocale("en_US");
    }

    @Test
    void logKeepsHistoryAndFeedsAppenders() {
        LoggingFramework logging = get(LoggingFramework.class);
        List<LoggingFramework.LogEntry> seen = new ArrayList<>();
        // The appender receives each accepted entry, which is appended to seen.
        logging.addAppender("sc-app", seen::add);
        // The history is shared, so this count is a baseline. The lowercase "warn" query must
        // match entries logged as "WARN".
        int warns = logging.getLogHistory("warn").size();
        logging.log("WARN", "sc disk low", null);
        logging.log("INFO", "sc started", Map.of("k", "v"));
        // Entries with a null level or a null message are dropped, and neither reaches the
        // appender.
        logging.log(null, "sc dropped", null);
        logging.log("WARN", null, null);
        logging.removeAppender("sc-app");
        // After the appender is removed, this entry still goes into the history but not into seen.
        logging.log("WARN", "sc after removal", null);
        // Two WARN entries were accepted, "sc disk low" and "sc after removal"; the INFO entry is
        // not counted for "warn".
        assertEquals(warns + 2, logging.getLogHistory("warn").size());
        assertEquals(List.of("sc disk low", "sc started"), seen.stream().map(LoggingFramework.LogEntry::message).toList());
        assertEquals(Map.of("k", "v"), seen.get(1).context());
    }

    @Test
    void purchaseAddsTheItemToTheLibrary() {
        MarketplaceClient market = get(MarketplaceClient.class);
        MarketplaceClient.CatalogItem sword = new MarketplaceClient.CatalogItem("sc-i1", "ScSword", "model", 2.5, "Bob");
        market.addItem(sword);
        market.addItem(new MarketplaceClient.CatalogItem("sc-i2", "ScShield", "model", 1.0, "Eve"));
        // Search matches names while ignoring case: "scsword" finds "ScSword".
        assertEquals(List.of(sword), market.search("scsword"));
        MarketplaceClient.PurchaseReceipt receipt = market.purchase("sc-i1", "sc-u1");
        assertTrue(receipt.success());
        assertEquals("sc-i1", receipt.itemId());
        // 36 characters, the length of a UUID's text form.
        assertEquals(36, receipt.transactionId().length());
        assertEquals(List.of(sword), market.getLibrary("sc-u1"));
        // An unknown item fails with a null transaction id and adds nothing to the library, as the
        // size check below confirms.
        assertFalse(market.purchase("sc-none", "sc-u1").success());
        assertNull(market.purchase("sc-none", "sc-u1").transactionId());
        assertEquals(1, market.getLibrary("sc-u1").size());
    }

    @Test
    void serializationWritesJsonAndValidates() {
        SerializationLibrary ser = get(SerializationLibrary.class);
        // String values are quoted, and numbers are written bare.
        assertEquals("{\"a\":\"x\"}", ser.toJson(Map.of("a", "x")));
        assertEquals("{\"n\":3}", ser.toJson(Map.of("n", 3)));
        // List elements are written bare, strings included, and a null element becomes null.
        assertEquals("[1,null,b]", ser.serializeList(java.util.Arrays.asList(1, null, "b")));
        // The input text is kept under the "_source" key.
        assertEquals("{x}", ser.toMap("{x}").get("_source"));
        assertEquals("s", ser.deserialize("s", String.class));
        // A StringBuilder target yields an empty builder, and an interface type such as Runnable
        // yields null.
        assertEquals(new StringBuilder().toString(), ser.deserialize("{}", StringBuilder.class).toString());
        assertNull(ser.deserialize("{}", Runnable.class));
        // Balanced brackets pass, even with whitespace around them; empty text and mismatched
        // brackets fail.
        assertTrue(ser.validate("[1]"));
        assertTrue(ser.validate(" {\"a\":1} "));
        assertFalse(ser.validate(""));
        assertFalse(ser.validate("{1]"));
    }

    @Test
    void telemetryBuffersUntilFlushAndNotWhileDisabled() {
        Telemetry telemetry = get(Telemetry.class);
        // Clears events that other tests left in the shared buffer, so the count below starts at
        // zero.
        telemetry.flush();
        telemetry.trackEvent("sc-launch", null);
        telemetry.trackMetric("sc-fps", 60);
        telemetry.trackError("sc-boom", "main");
        // A null event name is not buffered, so three events are pending.
        telemetry.trackEvent(null, null);
        assertEquals(3, telemetry.getPendingEvents());
        telemetry.flush();
        assertEquals(0, telemetry.getPendingEvents());
        telemetry.setEnabled(false);
        // While tracking is disabled, events are dropped. The finally block turns it back on even
        // if the assertion fails.
        try {
            telemetry.trackEvent("sc-off", null);
            assertEquals(0, telemetry.getPendingEvents());
        } finally {
            telemetry.setEnabled(true);
        }
    }
}
