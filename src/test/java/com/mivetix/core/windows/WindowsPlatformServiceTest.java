/*
 * Tests the Windows platform facade and the services behind it: Java detection, process launching,
 * crash dumps, toast notifications, GPU and display probing, a registry reader and a credential
 * store. Calls on the facade leave state in those services. The test checks the results by
 * resolving the same services from the registry, for instance killing a process the facade
 * launched. The assertions expect fixed values for detected Java versions, dump size, GPU memory
 * and display count.
 */
package com.mivetix.core.windows;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WindowsPlatformServiceTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static WindowsPlatformService windows() {
        return Hero.services().resolve(WindowsPlatformService.class);
    }

    @Test
    void facadeJobs() {
        WindowsPlatformService w = windows();
        assertTrue(w.initialize());
        // Detected versions come back in a fixed order, newest first.
        assertEquals(List.of("21.0.1", "17.0.9"), w.detectJava().stream().map(WindowsPlatformService.JavaInstall::version).toList());
        ProcessLauncher.ProcessHandle h = w.launchProcess("javaw.exe", List.of("-jar", "x.jar"));
        // Process ids are eight characters long.
        assertEquals(8, h.processId().length());
        assertTrue(h.running());
        assertTrue(Hero.services().resolve(ProcessLauncher.class).killProcess(h.processId()));
        // A blank executable name yields null.
        assertNull(w.launchProcess(" ", List.of()));
        CrashDumpCollector.CrashDump dump = w.collectCrashDump();
        // The dump path embeds the dump's id under a fixed folder with a .dmp suffix, and the size
        // is a fixed value.
        assertEquals("C:\\dumps\\crash_" + dump.id() + ".dmp", dump.path());
        assertEquals(524288L, dump.sizeBytes());
        assertTrue(Hero.services().resolve(CrashDumpCollector.class).uploadDump(dump.id()));
        w.showNotification("win-facade", "m");
        // A toast shown through the facade appears in NotificationBridge's history under its
        // title.
        assertTrue(Hero.services().resolve(NotificationBridge.class).getHistory().stream()
            .anyMatch(toast -> toast.title().equals("win-facade")));
        assertEquals(16384, w.detectGpu().vramMB());
    }

    @Test
    void registryValuesAndSubKeys() {
        RegistryReader r = Hero.services().resolve(RegistryReader.class);
        r.setValue("HKCU\\Software\\WinTest", "k", "v");
        // Setting a value under a nested path makes the intermediate keys exist; enumerateSubKeys
        // lists only direct children, so A\Deep shows up as A and the count is 2.
        r.setValue("HKCU\\Software\\WinTest\\A\\Deep", "x", "1");
        r.setValue("HKCU\\Software\\WinTest\\B", "y", "2");
        assertEquals("v", r.readKey("HKCU\\Software\\WinTest", "k"));
        // A missing value, a missing key and a null path each give null.
        assertNull(r.readKey("HKCU\\Software\\WinTest", "missing"));
        assertNull(r.readKey("HKCU\\Software\\WinNone", "k"));
        assertNull(r.readKey(null, "k"));
        List<String> subKeys = r.enumerateSubKeys("HKCU\\Software\\WinTest");
        assertEquals(2, subKeys.size());
        assertTrue(subKeys.containsAll(List.of("A", "B")));
        // enumerateValues returns only values set on that exact key, not those of its subkeys.
        assertEquals(Map.of("k", "v"), r.enumerateValues("HKCU\\Software\\WinTest"));
    }

    @Test
    void credentialsAndProcesses() {
        CredentialVaultBridge v = Hero.services().resolve(CredentialVaultBridge.class);
        assertTrue(v.storeCredential("win-t1", "ann", "pw"));
        // A null password is refused.
        assertFalse(v.storeCredential("win-t2", "ann", null));
        assertEquals("pw", v.retrieveCredential("win-t1").password());
        assertTrue(v.listTargets().contains("win-t1"));
        // Deleting succeeds once; afterwards delete returns false and retrieve returns null.
        assertTrue(v.deleteCredential("win-t1"));
        assertFalse(v.deleteCredential("win-t1"));
        assertNull(v.retrieveCredential("win-t1"));

        ProcessLauncher p = Hero.services().resolve(ProcessLauncher.class);
        // A null argument list is accepted.
        String id = p.launch("java.exe", null).processId();
        assertTrue(p.isRunning(id));
        assertTrue(p.killProcess(id));
        assertFalse(p.isRunning(id));
        // Killing an unknown id or a null id returns false.
        assertFalse(p.killProcess("win-none"));
        assertFalse(p.killProcess(null));
    }

    @Test
    void toastsDumpsAndProbe() {
        NotificationBridge n = Hero.services().resolve(NotificationBridge.class);
        n.showToast("win-a", "m", "win-tag");
        n.showToast("win-b", "m", null);
        // A null title is accepted without throwing.
        n.showToast(null, "m", "win-tag");
        List<String> titles = n.getHistory().stream().map(NotificationBridge.ToastRecord::title).toList();
        assertTrue(titles.containsAll(List.of("win-a", "win-b")));
        // Clearing by tag removes only toasts with that tag, so "win-b", shown with no tag, stays
        // in the history.
        n.clearNotifications("win-tag");
        titles = n.getHistory().stream().map(NotificationBridge.ToastRecord::title).toList();
        assertFalse(titles.contains("win-a"));
        assertTrue(titles.contains("win-b"));

        CrashDumpCollector c = Hero.services().resolve(CrashDumpCollector.class);
        // A freshly collected dump can be uploaded by its id, and an unknown id is refused.
        assertTrue(c.uploadDump(c.collect().id()));
        assertFalse(c.uploadDump("win-none"));
        // The probe reports two displays.
        assertEquals(2, Hero.services().resolve(HardwareProbe.class).probeAll().displays().size());
    }
}
