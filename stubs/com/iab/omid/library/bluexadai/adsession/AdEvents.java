/* Stand-in for the open measurement SDK (partner build): display events of a session. */
package com.iab.omid.library.bluexadai.adsession;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void loaded() {
        session.record("loaded");
    }

    public void impressionOccurred() {
        session.record("impression");
    }
}
