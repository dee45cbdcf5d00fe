// Stand-in for the mediation host's constants (com.secmtp.sdk.core.api), which no registry serves: the
// currency a bid price is given in.
package com.secmtp.sdk.core.api;

public class ATAdConst {
    public enum CURRENCY {
        USD
    }
}
