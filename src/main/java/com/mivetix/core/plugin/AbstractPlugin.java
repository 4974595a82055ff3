/*
 * Base for plugins whose id, name and version are all read from the metadata field, which a
 * subclass must set before these accessors are called; category defaults to OTHER.
 */
package com.mivetix.core.plugin;

import com.mivetix.api.module.ModuleCategory;
import com.mivetix.api.plugin.Plugin;
import com.mivetix.api.plugin.PluginMetadata;

public abstract class AbstractPlugin implements Plugin {
    protected PluginMetadata metadata;

    public PluginMetadata metadata() { return metadata; }

    @Override public String id() { return metadata().id(); }
    @Override public String name() { return metadata().name(); }
    /**
     * With metadata or its version null, this and the other accessors throw NullPointerException.
     */
    @Override public String version() { return metadata().version().toString(); }

    public ModuleCategory category() { return ModuleCategory.OTHER; }
}
