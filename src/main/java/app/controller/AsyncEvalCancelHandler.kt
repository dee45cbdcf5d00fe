/*
 * Runs when an async script evaluation is cancelled, logging the id and passing it with the cause
 * to resumeWithError.
 */
package app.controller

import com.hyprmx.android.sdk.utility.HyprMXLog

class AsyncEvalCancelHandler(private val callerId: String, private val continuationController: ContinuationController): ((Throwable?) -> Unit)
{
   override fun invoke(cause: Throwable?) {
       HyprMXLog.d("asyncEvaluateScriptForResponse cancelled for Id: $callerId")
       continuationController.resumeWithError(callerId, cause)
   }

}
