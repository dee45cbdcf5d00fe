package com.hyprmx.android.sdk.footer

interface FooterContract {
    interface URLPresenter {
        fun didTapURL(url: String)
        fun didTapIcon(position: Int)
    }

    interface NavigationPresenter {
        fun didTapBack()
        fun didTapForward()
    }
}
