package preload.cache

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the JS core calls on "HYPRCacheListener" to preload ads' images and web views.
 */
interface PreloadControllerInterface {
    @RetainMethodSignature
    fun preloadPortraitImage(portraitUrl: String, portraitWidth: Int, portraitHeight: Int, preloadImage: Boolean?)

    @RetainMethodSignature
    fun preloadUIImage(
        url: String,
        width: Int,
        height: Int,
        density: Float?,
        preloadImage: Boolean?,
        userContainerWidthDp: Int?,
        userContainerHeightDp: Int?,
    )

    @RetainMethodSignature
    fun removeInstance(viewModelIdentifier: String)

    @RetainMethodSignature
    fun storeInstance(viewModelIdentifier: String)
}
