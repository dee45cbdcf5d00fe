/*
 * Gets the presenter through the holder's state reference and switches to the main dispatcher
 * before running CalendarEventAction against the activity. A null reference ends the call and
 * nothing is created.
 */
package overlay.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DispatchCalendarEventAction(private val holder: ActionHolder, private val eventData: String) {
    suspend operator fun invoke() {
        val controller = (holder.stateRef.get() ?: return) as OverlayPresenter
        withContext(Dispatchers.Main) {
            CalendarEventAction(controller, eventData)()
        }
    }
}
