/*
 * The config the mediation adapters build: a BXAdConfig that also knows which channel (mediation
 * host) asked for the ad. parse takes the raw server parameter, either a plain slot id or a JSON
 * object with the slot id under "slot_id"/"codeId"/"placementId"/"parameter".
 */
package com.alsatro.sdk.ads.config;

import org.json.JSONObject;

public class InternalAdConfig extends BXAdConfig {
    private final String channel;

    private InternalAdConfig(String codeId, String channel) {
        super(codeId);
        this.channel = channel;
    }

    public static InternalAdConfig create(String codeId, String channel) {
        return new InternalAdConfig(codeId, channel);
    }

    public static InternalAdConfig parse(String parameter, String channel) {
        String codeId = parameter == null ? null : parameter.trim();
        if (codeId != null && codeId.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(codeId);
                codeId = null;
                for (String key : new String[]{"slot_id", "codeId", "placementId", "parameter"}) {
                    if (json.has(key)) {
                        codeId = json.optString(key);
                        break;
                    }
                }
            } catch (Exception e) {
                codeId = null;
            }
        }
        return new InternalAdConfig(codeId, channel);
    }

    public String getChannel() {
        return channel;
    }
}
