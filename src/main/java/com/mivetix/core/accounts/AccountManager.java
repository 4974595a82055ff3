/*
 * Wires the account subsystem together by building one instance of each manager and exposing it
 * through an accessor. A single diagnostics object is shared with the session and sync managers.
 * The sync manager receives the same preference manager that preferences() returns, so they all
 * work on the same state.
 */
package com.mivetix.core.accounts;

public class AccountManager {

    private final AccountDiagnostics diagnostics = new AccountDiagnostics();
    private final ProfileManager profileManager = new ProfileManager();
    private final IdentityManager identityManager = new IdentityManager();
    private final SessionManager sessionManager = new SessionManager(diagnostics);
    private final PreferenceManager preferenceManager = new PreferenceManager();
    private final DeviceManager deviceManager = new DeviceManager();
    private final SyncManager syncManager = new SyncManager(preferenceManager, diagnostics);

    public ProfileManager profiles() { return profileManager; }
    public IdentityManager identities() { return identityManager; }
    public SessionManager sessions() { return sessionManager; }
    public PreferenceManager preferences() { return preferenceManager; }
    public DeviceManager devices() { return deviceManager; }
    public SyncManager sync() { return syncManager; }
    public AccountDiagnostics diagnostics() { return diagnostics; }
}
