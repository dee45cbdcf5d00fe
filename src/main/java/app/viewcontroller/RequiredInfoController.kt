/*
 * Holds what the required-information screen needs: the presentation controller, image cache, UI
 * components and the fields to collect.
 */
package app.viewcontroller

import app.media.ImageCacheManager

import app.presentation.PresentationController

import app.model.RequiredInformationType
import app.model.UiComponents

import kotlinx.coroutines.CoroutineScope

/**
 * CoroutineScope is delegated, so launches on this controller run in the injected scope.
 */
internal class RequiredInfoController(
    val activityResultListener: PresentationController,
    val imageCacheManager: ImageCacheManager,
    val uiComponents: UiComponents,
    val requiredInformation: List<RequiredInformationType>,
    scope: CoroutineScope
) : CoroutineScope by scope
