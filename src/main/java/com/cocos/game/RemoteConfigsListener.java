/*
 * Receives GameAnalytics remote-config update notifications and forwards them to script. On each
 * update it moves to the Cocos game thread, which posts a task to the main looper to run 3000 ms
 * later. That task sends three script events through JsbBridgeWrapper: the default locale's
 * country code, the full remote-config content, and the "AbTest" value. The class also extends
 * Activity and reports each touch event to DetectTouchUtils before normal dispatch.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.gameanalytics.sdk.GameAnalytics;
import com.gameanalytics.sdk.IRemoteConfigsListener;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigsListener extends Activity implements IRemoteConfigsListener {

    private ScriptBridge scriptBridge = ScriptBridge.getInstance();
    private JsbBridgeWrapper adaptee = JsbBridgeWrapper.getInstance();
    private AppActivity appActivity;

    void Init(Activity mActivity) {
        // The cast requires the given Activity to be an AppActivity; any other type throws
        // ClassCastException.
        appActivity = (AppActivity) mActivity;
    }

    @Override
    public void onRemoteConfigsUpdated() {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is bound to the main looper, so the delayed work runs on the UI
                // thread, not on the game thread that posted it.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The values are read when the 3000 ms delay ends, not when the update
                        // notification arrived.
                        String remoteConfigs = GameAnalytics.getRemoteConfigsContentAsString();
                        String aBtest = GameAnalytics.getRemoteConfigsValueAsString("AbTest");

                        Locale locale = Locale.getDefault();
                        // The country comes from the device's default Locale, not from
                        // GameAnalytics, and it is an empty string when the locale has no country.
                        String countryCode = locale.getCountry();
                        try {
                            JSONObject json = new JSONObject();
                            json.put("code", countryCode);
                            String jsonString = json.toString();
                            // For a US locale the payload is {"code":"US"}.
                            adaptee.dispatchEventToScript("Ad.Country.Code", jsonString);
                        } catch (JSONException e) {
                            // The failure is only printed; the two config events below are still
                            // sent.
                            e.printStackTrace();
                        }

                        adaptee.dispatchEventToScript("Analytics.remoteConfig", remoteConfigs);
                        adaptee.dispatchEventToScript("Analytics.remoteAbConfig", aBtest);
                    }
                }, 3000);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is reported first, and the result of super is returned unchanged, so normal
        // event handling is not affected.
        DetectTouchUtils.activityOnTouch("com.chukong.cocosplay", event);
        return super.dispatchTouchEvent(event);
    }
}
