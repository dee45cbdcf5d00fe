/*
 * Hands the event data to the presenter's activity to create a calendar event; does nothing
 * without an activity.
 */
package overlay.session

class CalendarEventAction(private val controller: OverlayPresenter, private val eventData: String) {
    suspend operator fun invoke() {
        controller.activity?.createCalendarEvent(eventData)
    }
}
