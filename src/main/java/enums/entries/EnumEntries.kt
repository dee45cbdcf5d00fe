package enums.entries

/**
 * The constants of an enum class as a list, in declaration order.
 */
@ExperimentalStdlibApi
interface EnumEntries<E : Enum<E>> : List<E>

/**
 * Throws when [index] is not an element index of a list of [size].
 */
internal fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}
