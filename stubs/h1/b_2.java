// Stand-in for the attribution SDK (shipped obfuscated as h1.*; not served by a registry): a_2 is the SDK entry
// (i = initialize, a = report ad revenue), b_2 the ad-revenue record, c_2 the configuration. Reports are printed.
package h1;

public class b_2 {
    private final String platform;
    private final String currency;
    private final Double revenue;
    private String networkName;
    private String adType;
    private String adUnitId;

    public b_2(String platform, String currency, Double revenue) {
        this.platform = platform;
        this.currency = currency;
        this.revenue = revenue;
    }

    public b_2 d(String networkName) {
        this.networkName = networkName;
        return this;
    }

    public b_2 b(String adType) {
        this.adType = adType;
        return this;
    }

    public b_2 c(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    @Override
    public String toString() {
        return platform + " " + revenue + " " + currency + " network=" + networkName + " adType=" + adType
                + " adUnitId=" + adUnitId;
    }
}
