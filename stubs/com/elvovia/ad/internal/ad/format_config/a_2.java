// Stand-in for internals of the ad SDK that com.elvovia.ad.internal.ad.a_2 belongs to (shipped obfuscated, not
// served by a registry): field types only, plus the members a_2.a reads.
package com.elvovia.ad.internal.ad.format_config;

/** A format config with its index (a). */
public class a_2 {
    public final Integer a;

    public a_2(Integer a) {
        this.a = a;
    }
}
