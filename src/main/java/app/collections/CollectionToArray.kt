package app.collections

@JvmField
val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

/**
 * Returns an array containing the elements of this collection, sized to the number of
 * elements actually returned by its iterator.
 */
public fun Collection<*>.toObjectArray(): Array<Any?> {
    // size is only a hint, because the iterator may yield fewer or more elements, for example when
    // the collection changes during the copy.
    val size = size
    if (size != 0) {
        val iterator = iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any?>(size)
            var index = 0
            while (true) {
                val next = index + 1
                result[index] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The iterator yields more elements than reported: grow the array
                    var newSize: Int = (next * 3 + 1).ushr(1)
                    // newSize above grows the array by about half: next 4 gives 13 >>> 1 = 6. If
                    // next * 3 + 1 overflowed, the size is capped at 2147483645, and an array
                    // already at that cap cannot grow.
                    if (newSize <= next) {
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // With fewer elements than size, the array is trimmed to the count actually
                    // read.
                    return result.copyOf(next)
                }
                index = next
            }
        }
    }
    // Empty collections share one zero-length array.
    return EMPTY_ARRAY
}

/**
 * Returns an array containing the elements of this collection, using [array] as storage
 * when it is large enough; otherwise a new array of the same runtime type is allocated.
 * When [array] is used and has room left, the element after the last one is set to `null`.
 */
public fun Collection<*>.toObjectArrayInto(array: Array<Any?>): Array<Any?> {
    val size = size
    // An empty collection writes null into the first slot of a non-empty array, marking where the
    // elements end.
    if (size == 0) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val iterator = iterator()
    if (iterator.hasNext()) {
        // The caller's array is reused when size fits. Otherwise a new array of the same component
        // type is created.
        @Suppress("UNCHECKED_CAST")
        var result: Array<Any?> = if (size <= array.size) array
        else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        var index = 0
        while (true) {
            val next = index + 1
            result[index] = iterator.next()
            if (next >= result.size) {
                if (!iterator.hasNext()) {
                    return result
                }
                // The iterator yields more elements than reported: grow the array
                var newSize: Int = (next * 3 + 1).ushr(1)
                // Uses the same growth and cap as toObjectArray.
                if (newSize <= next) {
                    if (next >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                    newSize = 2147483645
                }
                result = result.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                // When the caller's array has spare room, a null after the last element marks the
                // end.
                if (result === array) {
                    array[next] = null
                    return array
                }
                return result.copyOf(next)
            }
            index = next
        }
    }
    // A non-zero reported size with an empty iterator is handled like an empty collection.
    if (array.isNotEmpty()) {
        array[0] = null
    }
    return array
}
