/*
 * When GameConfig.singularKey is non-empty, the constructor builds a c_2 from the key and secret
 * and passes it, with the application context, to a_2.i. onAdRevenuePaid then copies the fields of
 * an impression map into a b_2 and hands it to a_2.a. With an empty key, both steps are skipped.
 */
package com.cocos.game;

import h1.a_2;
import h1.b_2;
import h1.c_2;

import java.util.Map;

public class Referrer {
    private AppActivity activity;
    private boolean singularActive = false;

    public Referrer(AppActivity activity, GameConfig config) {
        this.activity = activity;
        // singularKey must be non-null here; an empty string turns off every later step in this
        // class.
        this.singularActive = !config.singularKey.isEmpty();

        if (this.singularActive) {
            final c_2 singularConfig = new c_2(config.singularKey, config.singularSecret);
            a_2.i(activity.getApplicationContext(), singularConfig);
        }
    }

    public void onAdRevenuePaid(Map<String, Object> impressionData) {
        if (singularActive) {
            // The map values must have the types cast here: "value" a Double, the others Strings.
            // Any other type throws ClassCastException, and a missing key passes null.
            b_2 adRevenue = new b_2(
                    (String) impressionData.get("platform"),
                    (String) impressionData.get("currency"),
                    (Double) impressionData.get("value"));

            adRevenue.d((String) impressionData.get("source"));
            adRevenue.b((String) impressionData.get("format"));
            adRevenue.c((String) impressionData.get("unitId"));

            a_2.a(adRevenue);
        }
    }

    public void onResume() {
    }
}
