package com.mivetix.api.command;

import java.util.List;

/** A command as the registry sees it. */
public interface ICommand {
    String id();

    String name();

    String description();

    String category();

    boolean execute(ICommandContext context);

    default List<ICommandArgument> arguments() { return List.of(); }
}
