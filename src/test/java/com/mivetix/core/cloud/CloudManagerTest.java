package com.mivetix.core.cloud;

import com.mivetix.api.cloud.CloudSync;
import com.mivetix.api.cloud.CloudSync.CloudDataType;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.HexFormat;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class CloudManagerTest {

    /**
     * This is the real sync folder under the user's home, not a temporary directory, so tests must
     * clean up after themselves.
     */
    private static final Path SYNC_ROOT = Path.of(System.getProperty("user.home"), ".mivetix", "sync");

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    @Test
    void startRegistersTheManagersOwnCloudSync() {
        CloudManager manager = Hero.services().resolve(CloudManager.class);
        // `assertSame` demands that the registry holds the manager's own instance, not an equal
        // copy.
        assertSame(manager.getCloudSync(), Hero.services().resolve(CloudSync.class));
        assertTrue(manager.isRunning());
        // Out of the box the sync is running but not configured.
        assertFalse(manager.getCloudSync().isConfigured());
    }

    @Test
    void pushCopiesTheFileAndStoresItsHashThenPullWithoutCopyFails(@TempDir Path dir) throws Exception {
        CloudManager manager = Hero.services().resolve(CloudManager.class);
        CloudSync sync = manager.getCloudSync();
        // The random UUID keeps this file from clashing with other runs that share the sync root.
        Path settings = Files.writeString(dir.resolve("cloudtest-" + UUID.randomUUID() + ".json"), "{\"fov\":90}");
        // The remote copy keeps the local file name under a folder named after the data type.
        Path remote = SYNC_ROOT.resolve("settings").resolve(settings.getFileName());
        try {
            manager.setSyncPath(CloudDataType.SETTINGS, settings);
            // `pushAll` is asynchronous, so `join` waits for the copy before anything is checked.
            manager.pushAll().join();
            assertEquals(CloudManager.SyncResult.SUCCESS, manager.getSyncStatus().get(CloudDataType.SETTINGS).lastSyncResult());
            assertEquals("{\"fov\":90}", Files.readString(remote));
            // The stored hash is the lowercase hex form of SHA-256 over the local file's bytes.
            assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(settings))),
                    sync.getFileHash(CloudDataType.SETTINGS));
            // Because the content matches the stored hash, the file counts as unchanged.
            assertFalse(sync.hasChanged(CloudDataType.SETTINGS, settings));
            assertNotNull(sync.getLastSyncTime(CloudDataType.SETTINGS));

            Path missing = dir.resolve("cloudtest-missing-" + UUID.randomUUID() + ".json");
            // The path now points at a name that was never pushed, so the pull finds no remote
            // file.
            manager.setSyncPath(CloudDataType.SETTINGS, missing);
            manager.pullAll().join();
            CloudManager.SyncStatus status = manager.getSyncStatus().get(CloudDataType.SETTINGS);
            assertEquals(CloudManager.SyncResult.FAILED, status.lastSyncResult());
            // The full error text is passed as the assertion message, so a failure shows what was
            // reported.
            assertTrue(status.errorMessage().contains("No synced file found for settings: "), status.errorMessage());
        } finally {
            // Runs even if an assertion fails, so that no test file is left in the shared sync
            // folder.
            Files.deleteIfExists(remote);
        }
    }

    @Test
    void syncTakesTheNewerSideAndStoresTheHashOfTheResult(@TempDir Path dir) throws Exception {
        CloudSync sync = Hero.services().resolve(CloudSync.class);
        Path local = Files.writeString(dir.resolve("cloudtest-" + UUID.randomUUID() + ".txt"), "W=forward");
        Path remote = SYNC_ROOT.resolve("keybinds").resolve(local.getFileName());
        try {
            sync.push(CloudDataType.KEYBINDS, local).join();
            // newer local copy goes up, and the stored hash is the new content's (the mend)
            Files.writeString(local, "W=jump");
            // Setting the local time 10 seconds past the remote copy makes local the newer side.
            Files.setLastModifiedTime(local, FileTime.fromMillis(Files.getLastModifiedTime(remote).toMillis() + 10_000));
            sync.sync(CloudDataType.KEYBINDS, local).join();
            assertEquals("W=jump", Files.readString(remote));
            // The stored hash now matches the newly uploaded content.
            assertFalse(sync.hasChanged(CloudDataType.KEYBINDS, local));

            // older local copy is replaced by the remote one
            Files.writeString(local, "W=crouch");
            // The local time is now 10 seconds behind the remote copy, so sync must pull instead
            // of push.
            Files.setLastModifiedTime(local, FileTime.fromMillis(Files.getLastModifiedTime(remote).toMillis() - 10_000));
            // New local content differs from the stored hash, so it reads as changed before the
            // sync.
            assertTrue(sync.hasChanged(CloudDataType.KEYBINDS, local));
            sync.sync(CloudDataType.KEYBINDS, local).join();
            // The remote content overwrote the local edit, and the hash check then agrees again.
            assertEquals("W=jump", Files.readString(local));
            assertFalse(sync.hasChanged(CloudDataType.KEYBINDS, local));
        } finally {
            Files.deleteIfExists(remote);
        }
    }

    @Test
    void conflictResolverUsesOverridesBeforeTheDefaultAndMergesContent() {
        ConflictResolver resolver = Hero.services().resolve(ConflictResolver.class);
        // A per-file override takes precedence over the default strategy.
        resolver.setStrategy("cloudtest-override", ConflictResolver.ConflictStrategy.REMOTE_WINS);
        assertEquals(ConflictResolver.ConflictStrategy.REMOTE_WINS, resolver.resolve(conflict("cloudtest-override")));
        // A file with no override falls back to last-write-wins.
        assertEquals(ConflictResolver.ConflictStrategy.LAST_WRITE_WINS, resolver.resolve(conflict("cloudtest-plain")));
        // Different texts are joined with a "--- MERGED ---" line between them; identical texts
        // come back as a single copy.
        assertEquals("a\n--- MERGED ---\nb", resolver.mergeContent("a", "b"));
        assertEquals("same", resolver.mergeContent("same", "same"));
    }

    /**
     * Builds a conflict in which only the file id varies between calls, so only the file id can
     * account for different strategy results.
     */
    private static ConflictResolver.Conflict conflict(String fileId) {
        return new ConflictResolver.Conflict(fileId, Path.of("l"), Path.of("r"), Instant.now(), Instant.now(), "1", "2");
    }
}
