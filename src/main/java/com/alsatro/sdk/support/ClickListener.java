package com.alsatro.sdk.support;

import android.view.View;

/**
 * Click listener whose handlers implement onViewClick.
 */
public abstract class ClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
