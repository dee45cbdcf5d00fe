package enums.entries

import java.io.Serializable
import kotlin.collections.AbstractList

/** Implementation of [EnumEntries] backed by the entries array of an enum class. */
@ExperimentalStdlibApi
internal class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), EnumEntries<E>, Serializable {
    // All these methods assume that `entries` are listed in the same order as their `ordinal` field
    // and that different enum constants have different ordinals.

    override fun contains(element: E): Boolean = element.ordinal.let { it in entries.indices && entries[it] === element }

    /**
     * The ordinal is used as the index, giving -1 if it is out of range or another constant sits
     * there.
     */
    override val size: Int get() = entries.size

    override fun get(index: Int): E {
        checkElementIndex(index, entries.size)
        return entries[index]
    }

    /**
     * The ordinal is used as the index, giving -1 if it is out of range or another constant sits
     * there.
     */
    override fun indexOf(element: E): Int = element.ordinal.let { if (it !in entries.indices || entries[it] !== element) -1 else it }

    /**
     * Each constant appears once, so its last index is its first.
     */
    override fun lastIndexOf(element: E): Int = indexOf(element)
}
