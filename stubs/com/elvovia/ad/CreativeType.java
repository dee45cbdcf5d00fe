// Stand-in for internals of the ad SDK that com.elvovia.ad.internal.ad.a_2 belongs to (shipped obfuscated, not
// served by a registry): field types only, plus the members a_2.a reads.
package com.elvovia.ad;

public enum CreativeType {
    ;
}
