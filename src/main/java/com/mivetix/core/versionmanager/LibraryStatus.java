/*
 * Immutable outcome of a library check: completeness flag plus total and present counts.
 */
package com.mivetix.core.versionmanager;

public record LibraryStatus(boolean complete, int totalLibraries, int presentLibraries) {}
