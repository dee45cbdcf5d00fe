package enums.entries

/**
 * Wraps the entries array of an enum class into an [EnumEntries] list.
 *
 * @param entries the entries array from enum class
 *
 * @return the [EnumEntries] implementation
 */
@ExperimentalStdlibApi
internal fun <E : Enum<E>> ofEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
