/*
 * Resumes a RewardImgDialog's playback when its window regains focus. It reaches the dialog
 * through the stop listener's owner and removes itself from the web view's observer. It then
 * resumes the multi-offer handler when multiOffer is set and that handler exists, and otherwise
 * the single handler if one is present. Focus loss is ignored, and any exception is reported
 * instead of thrown.
 */
package com.alsatro.sdk.banner;

import android.view.ViewTreeObserver;

import com.alsatro.sdk.logging.ErrorReporter;

/**
 * 插屏图片窗口焦点监听：从落地页回来、窗口重新获得焦点时移除自身并恢复播放
 */
public class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final RewardImgDialog.WebStopListener stopListener;

    public WindowFocusListener(RewardImgDialog.WebStopListener listener) {
        this.stopListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            RewardImgDialog owner = stopListener.owner;
            if (hasFocus && owner.webView != null) {
                owner.webView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                if (owner.multiOffer && owner.multiHandler != null) {
                    owner.multiHandler.resumePlay();
                } else if (owner.singleHandler != null) {
                    owner.singleHandler.resumePlay();
                }
            }
        } catch (Throwable err) {
            ErrorReporter.report("插屏图片->页面焦点处理异常:", err);
        }
    }
}
