/*
 * Small extension helpers for testing a packed color's alpha and mapping arrays to ints.
 */
package color

/**
 * Reads the top byte as alpha, so only alpha 255 counts as opaque.
 */
internal fun Int.isOpaque(): Boolean = (this shr 24 and 0xff) == 255

internal fun <T> Array<T>.mapToIntArray(transform: (T) -> Int?) = IntArray(this.size).apply {
    this@mapToIntArray.forEachIndexed { index, item ->
        val result = transform(item)
        // A null result leaves that slot at IntArray's default of 0.
        if (result != null) this[index] = result
    }
}
