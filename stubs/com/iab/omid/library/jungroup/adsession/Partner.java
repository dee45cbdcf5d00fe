// Stand-in for the open-measurement library's partner: the name and version of the integration that
// measures.
package com.iab.omid.library.jungroup.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Partner name and version must be given");
        }
        return new Partner(name, version);
    }
}
