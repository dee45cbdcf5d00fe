// Stand-in for the attribution SDK (shipped obfuscated as h1.*; not served by a registry): a_2 is the SDK entry
// (i = initialize, a = report ad revenue), b_2 the ad-revenue record, c_2 the configuration. Reports are printed.
package h1;

import android.content.Context;

public class a_2 {
    private static c_2 config;

    public static void i(Context context, c_2 singularConfig) {
        config = singularConfig;
        System.out.println("attribution <- init " + singularConfig.apiKey);
    }

    public static void a(b_2 revenue) {
        if (config == null) {
            return;
        }
        System.out.println("attribution <- ad revenue " + revenue);
    }
}
