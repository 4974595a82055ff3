/*
 * Keeps organizations in memory in a concurrent map keyed by their id; adding one with an existing
 * id replaces the earlier entry.
 */
package com.mivetix.core.enterprise;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EnterpriseStore {
    private final Map<String, Organization> organizations = new ConcurrentHashMap<>();

    public void add(Organization org) { organizations.put(org.id(), org); }
    public void remove(String orgId) { organizations.remove(orgId); }
    public Organization get(String orgId) { return organizations.get(orgId); }
    /**
     * Returns an unmodifiable snapshot, so later adds or removes do not change it, but the
     * Organization objects in it are shared and still mutable.
     */
    public List<Organization> getAll() { return List.copyOf(organizations.values()); }
    public int count() { return organizations.size(); }
    public void clear() { organizations.clear(); }
}
