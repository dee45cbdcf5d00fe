/*
 * Exposes one-shot timers to a JavaScript engine under the HYPRNativeTimer interface. Each id maps
 * to a coroutine job and a script string. When the delay elapses, the script is evaluated and both
 * entries are removed.
 */
package app.media

import app.javascript.JsEngine
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NativeTimerManager(private val jsEngine: JsEngine, private val coroutineScope: CoroutineScope) : TimerBridgeHandler {

    init {
        jsEngine.addJavascriptInterface("HYPRNativeTimer", this)
    }

    /**
     * An id maps to null after stopTimer. Its callback stays stored, so updateTimer can start it
     * again.
     */
    private val timers = HashMap<String, Job?>()
    private val callbacks = HashMap<String, String>()

    override fun startNativeTimer(id: String, delay: Long, callback: String) {
        HyprMXLog.d("startNativeTimer($id, $delay)")
        callbacks[id] = callback
        // A timer already running under this id is replaced, not left to fire.
        timers[id]?.cancel()
        timers[id] = coroutineScope.launch {
            delay(delay)
            callbacks[id]?.let { jsEngine.evaluate(it) }
            timers.remove(id)
            callbacks.remove(id)
        }
    }

    override fun stopTimer(id: String) {
        HyprMXLog.d("stopTimer($id)")
        timers[id]?.cancel()
        timers[id] = null
    }

    /**
     * Reuses the stored callback. If the id has no callback, the new job only waits and then
     * cleans up.
     */
    override fun updateTimer(id: String, delay: Long) {
        HyprMXLog.d("updateTimer($id, $delay)")
        timers[id]?.cancel()
        timers[id] = coroutineScope.launch {
            delay(delay)
            callbacks[id]?.let { jsEngine.evaluate(it) }
            timers.remove(id)
            callbacks.remove(id)
        }
    }
}
