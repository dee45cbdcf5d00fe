// Stand-in for the mediation host's native prepare info (com.secmtp.sdk.nativead.api), which no registry
// serves: the views of the host's layout that react to taps.
package com.secmtp.sdk.nativead.api;

import android.view.View;

import java.util.List;

public class ATNativePrepareInfo {
    private List<View> clickViewList;

    public List<View> getClickViewList() {
        return clickViewList;
    }

    public void setClickViewList(List<View> clickViewList) {
        this.clickViewList = clickViewList;
    }
}
