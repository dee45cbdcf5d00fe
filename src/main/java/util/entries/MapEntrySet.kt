/*
 * A set of map entries whose final contains and remove delegate to the subclass hooks matchesEntry
 * and removeEntry, so subclasses decide membership and removal.
 */
package util.entries

abstract class MapEntrySet: AbstractMutableSet<Map.Entry<*, *>>() {
    final override fun contains(element: Map.Entry<*, *>): Boolean {
        return containsEntry(element)
    }

    fun containsEntry(element: Map.Entry<*, *>): Boolean {
        return matchesEntry(element)
    }

    abstract fun matchesEntry(entry: Map.Entry<*, *>): Boolean

    final override fun remove(element: Map.Entry<*, *>): Boolean {
        return removeEntry(element)
    }

    abstract fun removeEntry(entry: Map.Entry<*, *>): Boolean
}
