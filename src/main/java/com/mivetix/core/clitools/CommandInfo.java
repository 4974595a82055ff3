/*
 * Name, module, help text, usage line and examples for a command.
 */
package com.mivetix.core.clitools;

import java.util.List;

public record CommandInfo(String name, String module, String description, String usage, List<String> examples) {}
