/*
 * Suspending action that forwards the event details, which may be null, to the overlay to create a
 * calendar event.
 */
package app.viewcontroller

internal class CalendarEventCoroutine(
    private val controller: HyprMXBaseViewController,
    private val eventDetails: String
) {
    suspend operator fun invoke() {
        controller.hyprMXOverlay.createCalendarEvent(eventDetails)
    }
}
