package com.mivetix.api.command;

import java.util.Collection;

/** Registry of commands by id, name or alias. */
public interface ICommandRegistry {
    void register(ICommand command);

    ICommand find(String nameOrAlias);

    Collection<ICommand> all();

    Collection<ICommand> byCategory(String category);
}
