package com.mivetix.api.command;

import java.util.Map;

/** What a command is executed with. */
public interface ICommandContext {
    String commandLine();

    String[] rawArgs();

    Map<String, Object> args();

    Object world();

    Object client();

    Map<String, Object> metadata();
}
