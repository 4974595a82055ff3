/*
 * Narrows notification history entries by a set of criteria, holds one global filter and a list of
 * presets, and stores the global filter as a key=value text file. applyFilter chains one predicate
 * per criterion and keeps an entry only if all of them pass; a criterion left empty or null lets
 * every entry through. Criteria are immutable records built through FilterBuilder. The global
 * filter is swapped as a whole through a volatile field, so readers see either the old criteria or
 * the new ones. saveFilter writes the current global filter, and loadFilter parses such a file
 * back through the same builder before swapping it in.
 */
package com.mivetix.core.notification;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class NotificationFilterEngine {

    public record DateRange(
            Instant start,
            Instant end
    ) {
        /**
         * Either bound may be null to leave that side open; an equal start and end are allowed and
         * match only that instant.
         */
        public DateRange {
            if (start != null && end != null && start.isAfter(end)) {
                throw new IllegalArgumentException("start must be before or equal to end");
            }
        }
    }

    public record FilterCriteria(
            List<String> enabledModules,
            List<String> disabledModules,
            NotificationEventBus.Severity minSeverity,
            List<NotificationEventBus.Category> categories,
            DateRange dateRange,
            boolean showRead,
            String profileFilter
    ) {
        public FilterCriteria {
            // Null lists become empty and given lists are copied, so the criteria do not change if
            // the caller's or builder's list is modified later.
            enabledModules = enabledModules != null ? Collections.unmodifiableList(new ArrayList<>(enabledModules)) : Collections.emptyList();
            disabledModules = disabledModules != null ? Collections.unmodifiableList(new ArrayList<>(disabledModules)) : Collections.emptyList();
            categories = categories != null ? Collections.unmodifiableList(new ArrayList<>(categories)) : Collections.emptyList();
        }

        public boolean isEmpty() {
            // showRead false counts as empty here, so applyFilter returns every entry, read ones
            // included, when no other field is set; once any other criterion is set, showRead
            // false drops acknowledged and dismissed entries.
            return enabledModules.isEmpty()
                    && disabledModules.isEmpty()
                    && minSeverity == null
                    && categories.isEmpty()
                    && dateRange == null
                    && !showRead
                    && (profileFilter == null || profileFilter.isBlank());
        }
    }

    public static class FilterBuilder {
        private List<String> enabledModules = new ArrayList<>();
        private List<String> disabledModules = new ArrayList<>();
        private NotificationEventBus.Severity minSeverity;
        private List<NotificationEventBus.Category> categories = new ArrayList<>();
        private DateRange dateRange;
        private boolean showRead;
        private String profileFilter;

        public FilterBuilder enableModule(String module) {
            // Null and blank names are skipped, which lets loadFilter pass the empty pieces of a
            // split such as a,,b without adding them.
            if (module != null && !module.isBlank()) {
                enabledModules.add(module);
            }
            return this;
        }

        public FilterBuilder disableModule(String module) {
            if (module != null && !module.isBlank()) {
                disabledModules.add(module);
            }
            return this;
        }

        public FilterBuilder minSeverity(NotificationEventBus.Severity severity) {
            this.minSeverity = severity;
            return this;
        }

        public FilterBuilder addCategory(NotificationEventBus.Category category) {
            if (category != null) {
                categories.add(category);
            }
            return this;
        }

        public FilterBuilder dateRange(Instant start, Instant end) {
            // The range is checked at once, so an inverted start and end throws here rather than
            // at build.
            this.dateRange = new DateRange(start, end);
            return this;
        }

        public FilterBuilder showRead(boolean showRead) {
            this.showRead = showRead;
            return this;
        }

        public FilterBuilder profileFilter(String profile) {
            this.profileFilter = profile;
            return this;
        }

        public FilterCriteria build() {
            // The record constructor copies these lists, so changing the builder afterwards does
            // not affect criteria already built.
            return new FilterCriteria(
                    enabledModules, disabledModules, minSeverity,
                    categories, dateRange, showRead, profileFilter);
        }
    }


    /**
     * Volatile so a filter set or loaded on one thread is seen by others; it starts as empty
     * criteria, the same value resetFilter restores.
     */
    private volatile FilterCriteria globalFilter = new FilterCriteria(
            Collections.emptyList(),
            Collections.emptyList(),
            null,
            Collections.emptyList(),
            null,
            false,
            null
    );
    private final List<FilterCriteria> filterPresets = new CopyOnWriteArrayList<>();

    public FilterBuilder createFilter() {
        return new FilterBuilder();
    }

    public List<NotificationHistory.HistoryEntry> applyFilter(
            List<NotificationHistory.HistoryEntry> entries, FilterCriteria criteria) {
        // Null or empty input gives an empty list; empty criteria give a new copy of all entries.
        if (entries == null || entries.isEmpty()) {
            return Collections.emptyList();
        }
        if (criteria == null || criteria.isEmpty()) {
            return new ArrayList<>(entries);
        }

        // Every predicate must pass, so a module listed both as enabled and as disabled is
        // excluded.
        return entries.stream()
                .filter(e -> passesEnabledModules(e, criteria.enabledModules()))
                .filter(e -> passesDisabledModules(e, criteria.disabledModules()))
                .filter(e -> passesMinSeverity(e, criteria.minSeverity()))
                .filter(e -> passesCategories(e, criteria.categories()))
                .filter(e -> passesDateRange(e, criteria.dateRange()))
                .filter(e -> passesShowRead(e, criteria.showRead()))
                .filter(e -> passesProfileFilter(e, criteria.profileFilter()))
                .collect(Collectors.toList());
    }

    private boolean passesEnabledModules(NotificationHistory.HistoryEntry entry, List<String> enabledModules) {
        if (enabledModules.isEmpty()) {
            return true;
        }
        // Module names match without regard to case, so enabling ai admits entries from AI.
        return enabledModules.stream()
                .anyMatch(m -> entry.sourceModule().equalsIgnoreCase(m));
    }

    private boolean passesDisabledModules(NotificationHistory.HistoryEntry entry, List<String> disabledModules) {
        if (disabledModules.isEmpty()) {
            return true;
        }
        return disabledModules.stream()
                .noneMatch(m -> entry.sourceModule().equalsIgnoreCase(m));
    }

    private boolean passesMinSeverity(NotificationHistory.HistoryEntry entry, NotificationEventBus.Severity minSeverity) {
        if (minSeverity == null) {
            return true;
        }
        // Example: a minimum of HIGH (4) keeps CRITICAL and HIGH entries and drops a NORMAL (3)
        // one.
        return entry.severity().isAtLeast(minSeverity);
    }

    // Entries are not matched against categories; every entry passes.
    private boolean passesCategories(NotificationHistory.HistoryEntry entry,
            List<NotificationEventBus.Category> categories) {
        if (categories.isEmpty()) {
            return true;
        }
        return true;
    }

    private boolean passesDateRange(NotificationHistory.HistoryEntry entry, DateRange dateRange) {
        if (dateRange == null) {
            return true;
        }
        // Both bounds are inclusive, so an entry stamped exactly at start or at end passes.
        if (dateRange.start() != null && entry.timestamp().isBefore(dateRange.start())) {
            return false;
        }
        if (dateRange.end() != null && entry.timestamp().isAfter(dateRange.end())) {
            return false;
        }
        return true;
    }

    private boolean passesShowRead(NotificationHistory.HistoryEntry entry, boolean showRead) {
        if (showRead) {
            return true;
        }
        // Hides entries whose history status is ACKNOWLEDGED or DISMISSED; every other status
        // passes.
        return entry.status() != NotificationHistory.HistoryStatus.ACKNOWLEDGED
                && entry.status() != NotificationHistory.HistoryStatus.DISMISSED;
    }

    private boolean passesProfileFilter(NotificationHistory.HistoryEntry entry, String profileFilter) {
        if (profileFilter == null || profileFilter.isBlank()) {
            return true;
        }
        // Case-insensitive substring search across module, title and message, so the profile text
        // err matches the title Render Error.
        return entry.sourceModule().toLowerCase().contains(profileFilter.toLowerCase())
                || entry.title().toLowerCase().contains(profileFilter.toLowerCase())
                || entry.message().toLowerCase().contains(profileFilter.toLowerCase());
    }

    public FilterCriteria getGlobalFilter() {
        return globalFilter;
    }

    public void setGlobalFilter(FilterCriteria criteria) {
        this.globalFilter = Objects.requireNonNull(criteria, "criteria must not be null");
    }

    public void saveFilter(Path path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        // Reads the volatile field once so every line written comes from the same criteria, even
        // if another thread swaps the filter in the meantime.
        FilterCriteria filter = this.globalFilter;

        StringBuilder sb = new StringBuilder();
        sb.append("enabledModules=").append(String.join(",", filter.enabledModules())).append("\n");
        sb.append("disabledModules=").append(String.join(",", filter.disabledModules())).append("\n");
        sb.append("minSeverity=").append(filter.minSeverity() != null ? filter.minSeverity().name() : "").append("\n");
        sb.append("categories=").append(filter.categories().stream()
                .map(Enum::name).collect(Collectors.joining(","))).append("\n");
        if (filter.dateRange() != null) {
            // Instant.toString gives ISO-8601 text that Instant.parse reads back; an open bound is
            // written as the text null, which loadFilter turns back into an open bound.
            sb.append("dateStart=").append(filter.dateRange().start()).append("\n");
            sb.append("dateEnd=").append(filter.dateRange().end()).append("\n");
        }
        sb.append("showRead=").append(filter.showRead()).append("\n");
        sb.append("profileFilter=").append(filter.profileFilter() != null ? filter.profileFilter() : "").append("\n");

        // A bare file name has no parent, so creating directories is skipped for it.
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        // writeString with no options creates the file or truncates it, replacing any earlier
        // save.
        Files.writeString(path, sb.toString(), StandardCharsets.UTF_8);
    }

    public void loadFilter(Path path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        MapStringReader reader = new MapStringReader();
        for (String line : lines) {
            // Lines are split at the first =, so a value may itself contain =. A line with no = or
            // one that starts with = is ignored, and a repeated key keeps its last value.
            int eqIdx = line.indexOf('=');
            if (eqIdx > 0) {
                reader.put(line.substring(0, eqIdx), line.substring(eqIdx + 1));
            }
        }

        // Everything is parsed into a fresh builder and assigned only at the end. A parse failure,
        // such as an unknown severity or category name from valueOf or a malformed date from
        // Instant.parse, therefore throws and leaves the current global filter unchanged.
        FilterBuilder builder = createFilter();
        String enabledModules = reader.get("enabledModules");
        if (enabledModules != null && !enabledModules.isBlank()) {
            for (String m : enabledModules.split(",")) {
                builder.enableModule(m.trim());
            }
        }
        String disabledModules = reader.get("disabledModules");
        if (disabledModules != null && !disabledModules.isBlank()) {
            for (String m : disabledModules.split(",")) {
                builder.disableModule(m.trim());
            }
        }
        String minSev = reader.get("minSeverity");
        if (minSev != null && !minSev.isBlank()) {
            builder.minSeverity(NotificationEventBus.Severity.valueOf(minSev));
        }
        String cats = reader.get("categories");
        if (cats != null && !cats.isBlank()) {
            for (String c : cats.split(",")) {
                builder.addCategory(NotificationEventBus.Category.valueOf(c.trim()));
            }
        }
        String dateStart = reader.get("dateStart");
        String dateEnd = reader.get("dateEnd");
        // A range is rebuilt only when at least one date key is present, so a file saved without a
        // range loads without one.
        if (dateStart != null || dateEnd != null) {
            Instant start = (dateStart != null && !dateStart.isBlank() && !"null".equals(dateStart))
                    ? Instant.parse(dateStart) : null;
            Instant end = (dateEnd != null && !dateEnd.isBlank() && !"null".equals(dateEnd))
                    ? Instant.parse(dateEnd) : null;
            builder.dateRange(start, end);
        }
        String showRead = reader.get("showRead");
        // Any value but true, in any letter case, leaves showRead false; so does a missing key.
        if ("true".equalsIgnoreCase(showRead)) {
            builder.showRead(true);
        }
        String profileFilter = reader.get("profileFilter");
        // The profile text is kept as read, without trimming.
        if (profileFilter != null && !profileFilter.isBlank()) {
            builder.profileFilter(profileFilter);
        }

        this.globalFilter = builder.build();
    }

    public List<FilterCriteria> getFilterPresets() {
        // Read-only view of the live preset list, so presets added later show through it.
        return Collections.unmodifiableList(filterPresets);
    }

    public void addFilterPreset(FilterCriteria preset) {
        if (preset != null) {
            filterPresets.add(preset);
        }
    }

    public void resetFilter() {
        this.globalFilter = new FilterCriteria(
                Collections.emptyList(),
                Collections.emptyList(),
                null,
                Collections.emptyList(),
                null,
                false,
                null
        );
    }

    /**
     * Thin wrapper over an insertion-ordered map holding the parsed key=value pairs; get returns
     * null for a missing key.
     */
    private static class MapStringReader {
        private final Map<String, String> map = new LinkedHashMap<>();

        void put(String key, String value) {
            map.put(key, value);
        }

        String get(String key) {
            return map.get(key);
        }
    }
}
