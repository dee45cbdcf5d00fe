/*
 * Upgrade result that carries the new SDK controller after it initialized successfully.
 */
package app.initialization

import app.controller.SdkController

class ControllerReady(val hyprMXController: SdkController) : UpgradeResult()
