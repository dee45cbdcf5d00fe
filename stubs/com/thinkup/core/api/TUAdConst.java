// Stand-in for the mediation host's constants (com.thinkup.core.api), which no registry serves: the
// currency a bid price is given in.
package com.thinkup.core.api;

public class TUAdConst {
    public enum CURRENCY {
        USD
    }
}
