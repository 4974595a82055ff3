/*
 * Converts an asset descriptor to and from a UTF-8 text record with one key=value line per field.
 * A list of descriptors becomes records joined by a line of three dashes, and is split back the
 * same way. Set-valued fields are written comma-joined and split back on commas. deserialize fills
 * any missing key with a default, so a partial or even empty record still yields a descriptor,
 * while a non-numeric size or lastModified throws. deserializeCollection catches that per record,
 * logs it and skips that record alone.
 */
package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Serializes asset descriptors as line-based key=value records.
 */
public class AssetSerializer {

    private static final Logger log = LoggerFactory.getLogger(AssetSerializer.class);
    /**
     * Appended after every record, the last included; String.split drops the trailing empty piece
     * this leaves.
     */
    private static final String RECORD_DELIMITER = "\n---\n";
    private static final String FIELD_DELIMITER = "\n";

    public byte[] serialize(AssetDescriptor descriptor) {
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(descriptor.id()).append(FIELD_DELIMITER);
        sb.append("namespace=").append(descriptor.namespace()).append(FIELD_DELIMITER);
        sb.append("type=").append(descriptor.type()).append(FIELD_DELIMITER);
        sb.append("version=").append(descriptor.version()).append(FIELD_DELIMITER);
        sb.append("checksum=").append(descriptor.checksum()).append(FIELD_DELIMITER);
        sb.append("location=").append(descriptor.location()).append(FIELD_DELIMITER);
        sb.append("size=").append(descriptor.size()).append(FIELD_DELIMITER);
        // Elements must not contain commas, because parseSet splits the value on every comma.
        sb.append("dependencies=").append(String.join(",", descriptor.dependencies())).append(FIELD_DELIMITER);
        sb.append("tags=").append(String.join(",", descriptor.tags())).append(FIELD_DELIMITER);
        sb.append("displayName=").append(descriptor.displayName()).append(FIELD_DELIMITER);
        sb.append("provider=").append(descriptor.provider()).append(FIELD_DELIMITER);
        sb.append("compression=").append(descriptor.compression()).append(FIELD_DELIMITER);
        sb.append("lastModified=").append(descriptor.lastModified()).append(FIELD_DELIMITER);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public AssetDescriptor deserialize(byte[] data) {
        String content = new String(data, StandardCharsets.UTF_8);
        String[] parts = content.split(FIELD_DELIMITER);
        java.util.Map<String, String> map = new HashMap<>();
        for (String part : parts) {
            int eq = part.indexOf('=');
            // eq > 0 skips lines with no = and lines starting with one, so every key is non-empty;
            // splitting at the first = keeps later ones in the value, e.g. location=a=b gives key
            // location and value a=b.
            if (eq > 0) {
                map.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return new AssetDescriptor(
            map.getOrDefault("id", ""),
            map.getOrDefault("namespace", "default"),
            map.getOrDefault("type", "DATA"),
            map.getOrDefault("version", "1.0.0"),
            map.getOrDefault("checksum", ""),
            map.getOrDefault("location", ""),
            Long.parseLong(map.getOrDefault("size", "0")),
            parseSet(map.get("dependencies")),
            parseSet(map.get("tags")),
            map.getOrDefault("displayName", ""),
            map.getOrDefault("provider", ""),
            map.getOrDefault("compression", "none"),
            Long.parseLong(map.getOrDefault("lastModified", "0"))
        );
    }

    public byte[] serializeCollection(List<AssetDescriptor> descriptors) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (AssetDescriptor desc : descriptors) {
            try {
                bos.write(serialize(desc));
                bos.write(RECORD_DELIMITER.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                log.error(e, "Failed to serialize descriptor: {}", desc.id());
            }
        }
        return bos.toByteArray();
    }

    public List<AssetDescriptor> deserializeCollection(byte[] data) {
        String content = new String(data, StandardCharsets.UTF_8);
        String[] records = content.split(RECORD_DELIMITER);
        List<AssetDescriptor> result = new ArrayList<>();
        for (String record : records) {
            // isBlank skips empty pieces, such as one produced by a leading delimiter, instead of
            // turning them into a descriptor of defaults.
            if (!record.isBlank()) {
                try {
                    result.add(deserialize(record.getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    log.error(e, "Failed to deserialize asset record");
                }
            }
        }
        return result;
    }

    private Set<String> parseSet(String value) {
        if (value == null || value.isEmpty()) return Set.of();
        // Set.of throws IllegalArgumentException on duplicate elements, so a value like a,a makes
        // the whole record fail.
        return Set.of(value.split(","));
    }
}
