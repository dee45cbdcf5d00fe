/*
 * Turns the JS core's event JSON into an ACTION_INSERT intent on the calendar events URI and
 * starts it, returning whether the launch went ahead. JSON errors, unparsable dates and a missing
 * calendar app are logged and give false; the end time is set only when the JSON has one.
 */
package app.calendar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Opens the calendar app's new-event screen filled from the JS core's event JSON:
 * {description, summary?, location?, start, end?} with ISO-8601 dates.
 */
class CalendarEventController {

    fun createEvent(context: Context, data: String): Boolean {
        return try {
            val json = JSONObject(data)
            // getString throws JSONException when description or start is absent, while optString
            // turns a missing summary or location into an empty string.
            val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, json.getString("description"))
                .putExtra(CalendarContract.Events.DESCRIPTION, json.optString("summary"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, json.optString("location"))
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseDate(json.getString("start")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (json.has("end")) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseDate(json.getString("end")))
            }
            // The new-task flag set above lets a non-activity context start this; exceptions other
            // than the three caught types propagate to the caller.
            context.startActivity(intent)
            true
        } catch (e: JSONException) {
            HyprMXLog.e("Invalid calendar event: ${e.message}")
            false
        } catch (e: ParseException) {
            HyprMXLog.e("Invalid calendar event date: ${e.message}")
            false
        } catch (e: ActivityNotFoundException) {
            HyprMXLog.e("No calendar app to create the event")
            false
        }
    }

    /**
     * The XXX pattern needs a zone offset or Z after the seconds; a date without one throws
     * ParseException.
     */
    private fun parseDate(date: String): Long =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date)!!.time
}
