/*
 * Builds one instance of each marketplace component and exposes each through an accessor. The
 * search, dependency and download components all receive the same CatalogManager, so they see
 * entries added through catalog(). The scanner, review, license and diagnostics components are
 * built without the catalog. This class records no diagnostics itself; callers report events
 * through diagnostics().
 */
package com.mivetix.core.pluginmarketplace;

/**
 * Main Plugin Marketplace Manager.
 */
public class PluginMarketplaceManager {

    private final CatalogManager catalogManager = new CatalogManager();
    private final SearchManager searchManager = new SearchManager(catalogManager);
    private final DependencyManager dependencyManager = new DependencyManager(catalogManager);
    private final DownloadManager downloadManager = new DownloadManager(catalogManager);
    private final SecurityScanner securityScanner = new SecurityScanner();
    private final ReviewManager reviewManager = new ReviewManager();
    private final LicenseManager licenseManager = new LicenseManager();
    private final MarketplaceDiagnostics diagnostics = new MarketplaceDiagnostics();

    public CatalogManager catalog() { return catalogManager; }
    public SearchManager search() { return searchManager; }
    public DependencyManager dependencies() { return dependencyManager; }
    public DownloadManager downloads() { return downloadManager; }
    public SecurityScanner scanner() { return securityScanner; }
    public ReviewManager reviews() { return reviewManager; }
    public LicenseManager licenses() { return licenseManager; }
    public MarketplaceDiagnostics diagnostics() { return diagnostics; }
}
