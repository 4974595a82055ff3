package com.mivetix.core.versionmanager;

import java.util.List;

record InstallStatus(boolean installed, boolean intact, List<String> missingFiles, List<String> damagedFiles) {}
