/*
 * Presents a ShortArray as a fixed-size collection of UShort values by reinterpreting each 16-bit
 * element, with no state beyond the wrapped array. Reads, writes, lookups and iteration all
 * convert between Short and UShort on the fly.
 */
package app.support

/**
 * A [Collection] of unsigned Short values.
 *
 * @param storage the underlying storage
 */
@JvmInline
@ExperimentalUnsignedTypes
value class UShortArray(val storage: ShortArray) : Collection<UShort> {

    constructor(size: Int) : this(ShortArray(size))

    /**
     * The bits are kept, so a stored short -1 reads back as 65535.
     */
    operator fun get(index: Int): UShort = storage[index].toUShort()

    operator fun set(index: Int, value: UShort) {
        storage[index] = value.toShort()
    }

    override val size: Int
        get() = storage.size

    override fun isEmpty(): Boolean = storage.isEmpty()

    /**
     * The element is converted back to Short before the search, so 65535u matches a stored -1.
     */
    override operator fun contains(element: UShort): Boolean = storage.contains(element.toShort())

    override fun containsAll(elements: Collection<UShort>): Boolean {
        // An empty elements collection gives true.
        return elements.all { it in this }
    }

    override fun iterator(): Iterator<UShort> = StorageIterator(storage)


    override fun toString(): String = "UShortArray(storage=${storage.contentToString()})"


    private class StorageIterator(
        private val array: ShortArray,
    ) : Iterator<UShort> {

        private var index: Int = 0


        override fun hasNext(): Boolean {
            return index < array.size
        }

        override fun next(): UShort {
            val i = index

            // Calling next past the end throws, with the current index as the message.
            if (i >= array.size) {
                throw NoSuchElementException(index.toString())
            }

            index = i + 1

            return array[i].toUShort()
        }

    }

}
