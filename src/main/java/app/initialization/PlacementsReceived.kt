/*
 * Initialization result that carries the placements JSON sent by the JavaScript controller.
 */
package app.initialization

class PlacementsReceived(val placementJSON: String) : InitializationResult()
