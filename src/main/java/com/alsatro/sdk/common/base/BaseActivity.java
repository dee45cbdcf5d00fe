package com.alsatro.sdk.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the SDK's screens: keeps the screen as context and activity.
 */
public class BaseActivity extends Activity {
    public Context mContext;
    public Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
    }
}
