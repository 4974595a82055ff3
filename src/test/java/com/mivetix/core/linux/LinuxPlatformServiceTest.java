/*
 * Checks the Linux platform service from Hero's services: package lookup with caching, creating,
 * listing, validating and removing desktop entries, and permission reports for a path. Null names,
 * commands and paths are expected to yield false, null or an all-false report rather than an
 * exception.
 */
package com.mivetix.core.linux;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LinuxPlatformServiceTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static LinuxPlatformService linux() { return Hero.services().resolve(LinuxPlatformService.class); }

    @Test
    void locatedPackagesAreCachedAndSearchable() {
        LinuxPlatformService l = linux();
        PackageLocator.PackageInfo p = l.locatePackage("lnx-openjdk");
        // A located package is expected to report version 1.0.0 and a path under /usr/lib named
        // after the package.
        assertEquals(new PackageLocator.PackageInfo("lnx-openjdk", "1.0.0", "/usr/lib/lnx-openjdk", true), p);
        // assertSame shows that a repeat lookup returns the cached instance rather than a new one.
        assertSame(p, l.locatePackage("lnx-openjdk"));
        l.locatePackage("lnx-mesa");
        // The installed search includes every package located so far.
        assertTrue(l.getPackageLocator().searchInstalled().containsAll(java.util.List.of(p, l.locatePackage("lnx-mesa"))));
        assertNull(l.locatePackage(null));
    }

    @Test
    void desktopEntriesCanBeListedValidatedAndRemoved() {
        LinuxPlatformService l = linux();
        assertTrue(l.createDesktopEntry("lnx-Hero", "hero %U", "hero.png"));
        // An entry without an icon is still accepted.
        assertTrue(l.createDesktopEntry("lnx-Hero2", "hero2", null));
        DesktopEntryManager entries = l.getDesktopEntryManager();
        assertTrue(entries.getEntries().contains(new DesktopEntryManager.DesktopEntry("lnx-Hero", "hero %U", "hero.png", true)));
        assertTrue(entries.validateEntry("lnx-Hero2"));
        assertTrue(entries.removeEntry("lnx-Hero"));
        assertFalse(entries.entryExists("lnx-Hero"));
        // Removing an entry that is already gone returns false.
        assertFalse(entries.removeEntry("lnx-Hero"));
        assertFalse(l.createDesktopEntry(null, "hero", "i"));
        assertFalse(l.createDesktopEntry("lnx-x", null, "i"));
    }

    @Test
    void permissionsOfAPathAndOfNull() {
        LinuxPlatformService l = linux();
        // A non-null path is expected to report all four flags true; a null path reports a null
        // path with every flag false.
        assertEquals(new PermissionChecker.PermissionReport("/opt/hero", true, true, true, true), l.checkPermissions("/opt/hero"));
        assertEquals(new PermissionChecker.PermissionReport(null, false, false, false, false), l.checkPermissions(null));
    }
}
