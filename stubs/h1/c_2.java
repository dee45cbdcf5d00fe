// Stand-in for the attribution SDK (shipped obfuscated as h1.*; not served by a registry): a_2 is the SDK entry
// (i = initialize, a = report ad revenue), b_2 the ad-revenue record, c_2 the configuration. Reports are printed.
package h1;

public class c_2 {
    final String apiKey;
    final String secret;

    public c_2(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}
