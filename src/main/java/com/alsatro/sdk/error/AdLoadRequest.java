/*
 * Holds one ad request's options and slot id, together with an error that can be set later and a
 * map of extra values keyed by name.
 */
package com.alsatro.sdk.error;

import com.alsatro.sdk.request.AdRequestInfo;

import java.util.HashMap;
import java.util.Map;

public class AdLoadRequest {
    public AdRequestInfo options;
    public Throwable error;
    public String slotId;
    public Map<String, Object> extras;

    public AdLoadRequest(AdRequestInfo requestOptions, String slotId) {
        this.options = requestOptions;
        this.slotId = slotId;
        this.extras = new HashMap<>();
    }

    public AdRequestInfo getOptions() {
        return options;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public String getSlotId() {
        return slotId;
    }

    /**
     * Returns null for a missing key or a null value. A stored value of another type makes
     * type.cast throw ClassCastException.
     */
    public <T> T getExtra(String key, Class<T> type) {
        Object value = extras.get(key);
        return value != null ? type.cast(value) : null;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }
}
