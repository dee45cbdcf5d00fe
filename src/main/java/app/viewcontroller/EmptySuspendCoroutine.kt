/*
 * Suspends nothing and returns at once, so calling it has no effect.
 */
package app.viewcontroller

internal suspend fun emptySuspendCoroutine() {
}
