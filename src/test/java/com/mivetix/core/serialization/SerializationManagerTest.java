/*
 * Tests the serialization pipeline taken from the shared service container. A schema in
 * SchemaManager names an object type and namespace, and SerializerRegistry maps those, plus a
 * format, to a handler that SerializationManager calls to write and read bytes. Writing returns an
 * empty array, and reading returns null, for unknown schemas, null objects, missing required
 * fields, failing validation rules or a missing handler. Other tests cover format preference,
 * stored schema versions, ordered migration steps, and the compression and encryption chosen by a
 * migrated schema. Services are shared across tests, so each test uses its own "ser-" ids.
 */
package com.mivetix.core.serialization;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SerializationManagerTest {

    /**
     * Starts the container once for the class, before any test calls get.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Later lookups of a class are expected to return the same instance, since a handler
     * registered through one lookup is used by a manager fetched separately.
     */
    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /** Writes a map of strings as "key=value" lines, prefixed with a tag naming the handler. */
    private record LinesHandler(String tag) implements SerializerRegistry.SerializationHandler {
        /**
         * Writes the tag line, then one "key=value" line per entry in the map's iteration order.
         * For example, tag "json" with {name=Steve} gives "json\nname=Steve\n".
         */
        @Override public byte[] serialize(Object object) {
            StringBuilder out = new StringBuilder(tag).append('\n');
            ((Map<?, ?>) object).forEach((k, v) -> out.append(k).append('=').append(v).append('\n'));
            return out.toString().getBytes(StandardCharsets.UTF_8);
        }
        @Override public <T> T deserialize(byte[] data, Class<T> type) {
            // split drops trailing empty strings, so the closing newline adds no empty last line.
            String[] lines = new String(data, StandardCharsets.UTF_8).split("\n");
            // Text written under another tag is refused with null, so a test can tell which
            // handler did the writing.
            if (!lines[0].equals(tag)) return null;
            Map<String, String> map = new LinkedHashMap<>();
            // Each line is cut at "=" into key and value; the LinkedHashMap keeps the lines'
            // order.
            for (int i = 1; i < lines.length; i++) map.put(lines[i].split("=")[0], lines[i].split("=")[1]);
            // The cast checks the rebuilt map against the caller's type; every caller here passes
            // Map.class.
            return type.cast(map);
        }
    }

    /**
     * Builds a schema in namespace "ser-game" with one field, "name", which is also listed as
     * required. It has no optional fields, no defaults and no migration strategy. The type
     * argument is the object type that handlers are registered under.
     */
    private static SchemaDefinition schema(String id, String type, int version, CompressionAlgorithm c, EncryptionAlgorithm e) {
        return new SchemaDefinition(id, type, "ser-game", version, List.of(new FieldDefinition("name", "string", true, null, false)),
                List.of("name"), List.of(), Map.of(), null, c, e);
    }

    /**
     * Copies every part of a schema except the version and the two algorithms, so tests can derive
     * the next version or an altered copy of one schema.
     */
    private static SchemaDefinition withVersion(SchemaDefinition s, int version, CompressionAlgorithm c, EncryptionAlgorithm e) {
        return new SchemaDefinition(s.schemaId(), s.objectType(), s.namespace(), version, s.fields(), s.requiredFields(),
                s.optionalFields(), s.defaultValues(), s.migrationStrategy(), c, e);
    }

    /**
     * Returns a one-step migration from version "from" to "from + 1" that sets the given
     * algorithms. Each run appends "from" to applied, which lets tests check which steps ran and
     * in what order.
     */
    private static MigrationCoordinator.MigrationStrategy step(String schemaId, int from, List<Integer> applied,
                                                               CompressionAlgorithm c, EncryptionAlgorithm e) {
        return new MigrationCoordinator.MigrationStrategy() {
            @Override public String schemaId() { return schemaId; }
            @Override public int fromVersion() { return from; }
            @Override public SchemaDefinition migrate(SchemaDefinition s) { applied.add(from); return withVersion(s, from + 1, c, e); }
        };
    }

    /**
     * The handler is found through the schema's object type "ser-Player" and namespace "ser-game",
     * not through the schema id.
     */
    @Test
    void objectsRoundTripThroughTheSchemasHandler() {
        get(SchemaManager.class).registerSchema(schema("ser-player", "ser-Player", 1, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE));
        get(SerializerRegistry.class).register("ser-Player", "ser-game", SerializationFormat.JSON, new LinesHandler("json"));
        SerializationManager m = get(SerializationManager.class);
        // With compression and encryption both NONE, the bytes are exactly the handler's text, as
        // the next line checks.
        byte[] bytes = m.serialize("ser-player", Map.of("name", "Steve"));
        assertEquals("json\nname=Steve\n", new String(bytes, StandardCharsets.UTF_8));
        assertEquals(Map.of("name", "Steve"), m.deserialize("ser-player", bytes, Map.class));
        // An unknown schema id gives an empty array here and null on reading, with no exception.
        assertEquals(0, m.serialize("ser-unknown", Map.of("name", "Steve")).length);
        assertNull(m.deserialize("ser-unknown", bytes, Map.class));
        // A null object gives an empty array as well.
        assertEquals(0, m.serialize("ser-player", null).length);
        // The map lacks the required "name" field, so nothing is written. Reading a map decoded
        // without "name" likewise gives null.
        assertEquals(0, m.serialize("ser-player", Map.of("nick", "Steve")).length);
        assertNull(m.deserialize("ser-player", "json\nnick=Alex\n".getBytes(StandardCharsets.UTF_8), Map.class));
    }

    /**
     * A rule added to ValidationEngine is checked on both writing and reading. A schema whose
     * object type has no registered handler writes nothing.
     */
    @Test
    void failingRuleAndMissingSerializerGiveNothing() {
        SchemaManager schemas = get(SchemaManager.class);
        schemas.registerSchema(schema("ser-ruled", "ser-Ruled", 1, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE));
        schemas.registerSchema(schema("ser-orphan", "ser-Orphan", 1, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE));
        get(SerializerRegistry.class).register("ser-Ruled", "ser-game", SerializationFormat.JSON, new LinesHandler("json"));
        get(ValidationEngine.class).addRule(new ValidationEngine.ValidationRule() {
            @Override public String name() { return "ser-no-herobrine"; }
            // Fails any map holding the value "ser-Herobrine". The cast means the rule only
            // handles map objects.
            @Override public boolean validate(SchemaDefinition s, Object o) { return !((Map<?, ?>) o).containsValue("ser-Herobrine"); }
        });
        SerializationManager m = get(SerializationManager.class);
        assertTrue(m.serialize("ser-ruled", Map.of("name", "Alex")).length > 0);
        // The same schema as above, but the value breaks the rule, so nothing is written.
        assertEquals(0, m.serialize("ser-ruled", Map.of("name", "ser-Herobrine")).length);
        // The bytes decode fine but the rebuilt map breaks the rule, so reading gives null.
        assertNull(m.deserialize("ser-ruled", "json\nname=ser-Herobrine\n".getBytes(StandardCharsets.UTF_8), Map.class));
        // "ser-orphan" has a schema, but no handler is registered for "ser-Orphan".
        assertEquals(0, m.serialize("ser-orphan", Map.of("name", "Alex")).length);
    }

    @Test
    void formatPreferencePicksTheHandlerAndFallsBackToJson() {
        get(SchemaManager.class).registerSchema(schema("ser-fmt", "ser-Fmt", 1, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE));
        SerializerRegistry registry = get(SerializerRegistry.class);
        registry.register("ser-Fmt", "ser-game", SerializationFormat.JSON, new LinesHandler("json"));
        // A second JSON handler for the same type and namespace. The "json\n" prefix expected
        // below shows that the first registration stays in effect.
        registry.register("ser-Fmt", "ser-game", SerializationFormat.JSON, new LinesHandler("dup"));
        SerializerResolver resolver = get(SerializerResolver.class);
        SerializationManager m = get(SerializationManager.class);
        // With no preference set, the format resolves to JSON.
        assertEquals(SerializationFormat.JSON, resolver.resolveFormat("ser-fmt"));
        // YAML is preferred before any YAML handler exists. The next line expects the JSON
        // handler's output, so a missing handler falls back to JSON.
        resolver.setFormatPreference("ser-fmt", SerializationFormat.YAML);
        assertTrue(new String(m.serialize("ser-fmt", Map.of("name", "A")), StandardCharsets.UTF_8).startsWith("json\n"));
        // Once a YAML handler exists, the stored preference applies without being set again.
        registry.register("ser-Fmt", "ser-game", SerializationFormat.YAML, new LinesHandler("yaml"));
        byte[] yaml = m.serialize("ser-fmt", Map.of("name", "A"));
        assertTrue(new String(yaml, StandardCharsets.UTF_8).startsWith("yaml\n"));
        // Reading picks the handler the same way as writing, so YAML bytes read back to the same
        // map.
        assertEquals(Map.of("name", "A"), m.deserialize("ser-fmt", yaml, Map.class));
    }

    @Test
    void schemaVersionsAreAllKept() {
        SchemaManager schemas = get(SchemaManager.class);
        SchemaDefinition v1 = schema("ser-ver", "ser-Ver", 1, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE);
        SchemaDefinition v2 = withVersion(v1, 2, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE);
        // v1 and v2 differ only in version number.
        schemas.registerSchema(v1);
        schemas.registerSchema(v2);
        // Registers version 1 again with GZIP. The checks below still expect the first v1, so
        // registering an existing version again does not replace it.
        schemas.registerSchema(withVersion(v1, 1, CompressionAlgorithm.GZIP, EncryptionAlgorithm.NONE));
        // The latest version is the highest one registered, and getSchema without a version
        // returns that schema.
        assertEquals(2, schemas.getLatestVersion("ser-ver"));
        assertEquals(v2, schemas.getSchema("ser-ver"));
        assertEquals(v1, schemas.getSchema("ser-ver", 1));
        assertEquals(v2, schemas.getSchema("ser-ver", 2));
        // A version that was never registered gives null.
        assertNull(schemas.getSchema("ser-ver", 3));
        // Moving from v1 to v2, with the same fields, is accepted; moving back from v2 to v1 is
        // not.
        assertTrue(schemas.validateCompatibility(v1, v2));
        assertFalse(schemas.validateCompatibility(v2, v1));
        // A later version that drops the required "name" field is refused.
        assertFalse(schemas.validateCompatibility(v1, new SchemaDefinition("ser-ver", "ser-Ver", "ser-game", 3, List.of(),
                List.of(), List.of(), Map.of(), null, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE)));
    }

    @Test
    void migrationsRunInOrderFromTheSchemasVersion() {
        MigrationCoordinator migrations = get(MigrationCoordinator.class);
        List<Integer> applied = new ArrayList<>();
        // Steps are added out of order, version 2 first. The run below must still apply step 1
        // before step 2.
        migrations.addStrategy(step("ser-mig", 2, applied, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE));
        migrations.addStrategy(step("ser-mig", 1, applied, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE));
        SchemaDefinition v1 = schema("ser-mig", "ser-Mig", 1, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE);
        // With no target version set, the same schema instance comes back and no step runs.
        assertSame(v1, migrations.resolve(v1));
        migrations.setTargetVersion("ser-mig", 3);
        // With target 3, starting from version 1 runs step 1 (1 to 2), then step 2 (2 to 3).
        assertEquals(3, migrations.resolve(v1).version());
        assertEquals(List.of(1, 2), applied);
        applied.clear();
        // Starting from version 2 skips step 1 and runs only step 2.
        assertEquals(3, migrations.resolve(withVersion(v1, 2, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE)).version());
        assertEquals(List.of(2), applied);
        applied.clear();
        SchemaDefinition v3 = withVersion(v1, 3, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE);
        // A schema already at the target comes back as the same instance, untouched.
        assertSame(v3, migrations.resolve(v3));
        assertTrue(applied.isEmpty());
    }

    @Test
    void dataWrittenAfterAMigrationOfAlgorithmsReadsBack() {
        CompressionManager codecs = get(CompressionManager.class);
        // This "LZ4" codec only reverses the UTF-8 text. Reversing twice restores the input, so
        // decompress can reuse compress.
        codecs.registerCodec("LZ4", new CompressionManager.CompressionCodec() {
            @Override public byte[] compress(byte[] d) { return new StringBuilder(new String(d, StandardCharsets.UTF_8)).reverse().toString().getBytes(StandardCharsets.UTF_8); }
            @Override public byte[] decompress(byte[] d) { return compress(d); }
        });
        EncryptionAdapter crypto = get(EncryptionAdapter.class);
        // XORs each byte with the key, cycling through the key's bytes. XOR twice with the same
        // key restores the input, so decrypt reuses encrypt. For example, 106 XOR 7 is 109, and
        // 109 XOR 7 is 106 again.
        crypto.registerProvider("RSA", new EncryptionAdapter.EncryptionProvider() {
            @Override public byte[] encrypt(byte[] d, byte[] key) {
                byte[] out = d.clone();
                for (int i = 0; i < out.length; i++) out[i] ^= key[i % key.length];
                return out;
            }
            @Override public byte[] decrypt(byte[] d, byte[] key) { return encrypt(d, key); }
        });
        // A two-byte key: bytes at even positions are XORed with 7 and those at odd positions with
        // 42.
        crypto.setEncryptionKey(new byte[]{7, 42});
        get(SchemaManager.class).registerSchema(schema("ser-moved", "ser-Moved", 1, CompressionAlgorithm.NONE, EncryptionAlgorithm.NONE));
        get(SerializerRegistry.class).register("ser-Moved", "ser-game", SerializationFormat.JSON, new LinesHandler("json"));
        get(MigrationCoordinator.class).addStrategy(step("ser-moved", 1, new ArrayList<>(), CompressionAlgorithm.LZ4, EncryptionAlgorithm.RSA));
        get(MigrationCoordinator.class).setTargetVersion("ser-moved", 2);
        SerializationManager m = get(SerializationManager.class);
        // The schema was registered with NONE, but the migration to version 2 sets LZ4 and RSA, so
        // the written bytes are no longer the plain handler text.
        byte[] bytes = m.serialize("ser-moved", Map.of("name", "Steve"));
        assertNotEquals("json\nname=Steve\n", new String(bytes, StandardCharsets.UTF_8));
        // Reading must undo the same migrated algorithms, in reverse order, to get the map back.
        assertEquals(Map.of("name", "Steve"), m.deserialize("ser-moved", bytes, Map.class));
        byte[] plain = "abc".getBytes(StandardCharsets.UTF_8);
        // NONE returns the input bytes unchanged, for both compression and encryption.
        assertArrayEquals(plain, codecs.compress(plain, CompressionAlgorithm.NONE));
        assertArrayEquals(plain, crypto.encrypt(plain, EncryptionAlgorithm.NONE));
        // No ZSTD codec is registered in this test, and the bytes are expected to come back
        // unchanged.
        assertArrayEquals(plain, codecs.compress(plain, CompressionAlgorithm.ZSTD));
    }

    /**
     * Policies hold any value under a string key; a key never set gives null.
     */
    @Test
    void policiesAreStoredByKey() {
        SerializationManager m = get(SerializationManager.class);
        m.setPolicy("ser-maxDepth", 8);
        m.setPolicy("ser-strict", true);
        // The expected 8 is boxed to Integer and compared with equals against the stored value.
        assertEquals(8, m.getPolicy("ser-maxDepth"));
        assertEquals(true, m.getPolicy("ser-strict"));
        assertNull(m.getPolicy("ser-none"));
    }
}
