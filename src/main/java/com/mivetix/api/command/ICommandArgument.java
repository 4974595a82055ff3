package com.mivetix.api.command;

/** One declared argument of an {@link ICommand}. */
public interface ICommandArgument {
    String name();

    String type();

    boolean required();

    String description();
}
