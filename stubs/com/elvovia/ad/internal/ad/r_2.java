// Stand-in for internals of the ad SDK that com.elvovia.ad.internal.ad.a_2 belongs to (shipped obfuscated, not
// served by a registry): field types only, plus the members a_2.a reads.
package com.elvovia.ad.internal.ad;

/** A format key (a) and the index (b) of its config. */
public class r_2 {
    public final String a;
    public final Integer b;

    public r_2(String a, Integer b) {
        this.a = a;
        this.b = b;
    }
}
