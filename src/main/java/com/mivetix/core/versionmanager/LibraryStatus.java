package com.mivetix.core.versionmanager;

record LibraryStatus(boolean complete, int totalLibraries, int presentLibraries) {}
