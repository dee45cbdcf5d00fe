package app.controller

import app.javascript.JsEngine
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Simple class that coordinates coroutine resumption calls from JavaScript.
 */
class ContinuationController(private val jsEngine: JsEngine) {
    /**
     * Collection of currently-pending continuations.
     */
    private val pendingContinuations = LinkedHashMap<String, Continuation<Any?>>()

    /**
     * Registers under this name so JavaScript can call resume and resumeWithError.
     */
    init {
        jsEngine.addJavascriptInterface("NativeContinuationController", this)
    }

    /**
     * Evaluates `globalThis.callAsync` in the JavaScript VM with a new id and the given arguments,
     * and suspends until JavaScript calls [resume] or [resumeWithError] for that id.
     *
     * The return value is the value passed to [resume], or `null` when [resumeWithError] was called.
     */
    suspend fun evaluateScriptAsync(source: String, callerId: String, payload: String): Any? {

        return suspendCancellableCoroutine { cont ->
            val asyncID = UUID.randomUUID().toString()
            // Stored before evaluating, so a resume that JavaScript makes during evaluate still
            // finds the entry.
            pendingContinuations[asyncID] = cont
            // source goes inside double quotes. callerId and payload are inserted as raw
            // JavaScript expressions, so they must already be valid literals, e.g. a quoted string
            // or JSON text.
            val statement = """
        globalThis.callAsync(
          "$asyncID",
          "$source",
          $callerId,
          $payload
        )
      """.trimMargin()

            jsEngine.evaluate(statement)
            cont.invokeOnCancellation(
                AsyncEvalCancelHandler(asyncID, this)
            )

        }
    }

    /**
     * Resumes a pending call with the result of `callAsync` in JavaScript.
     */
    @RetainMethodSignature
    fun resume(callerId: String, value: Any?) {
        HyprMXLog.d("resume $callerId")
        // An unknown or already-handled id does nothing. The entry is removed after resuming, so
        // each id resumes at most once.
        pendingContinuations[callerId]?.resume(value)
        pendingContinuations.remove(callerId)
    }

    @RetainMethodSignature
    fun resumeWithError(callerId: String, value: Any?) {
        HyprMXLog.e("resumeWithError $callerId")
        // The error value is dropped and the caller gets null, the same result as a resume with
        // null.
        pendingContinuations[callerId]?.resume(null)
        pendingContinuations.remove(callerId)
    }
}
