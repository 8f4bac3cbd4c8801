package text

/**
 * kotlin.text's indexOf for Java callers: the first index of [other] in [text] from [startIndex],
 * or -1. [defaultsMask] is the default-argument mask such a call carries; the values are given.
 */
fun indexOf(text: CharSequence, other: String, startIndex: Int, ignoreCase: Boolean, defaultsMask: Int): Int =
    text.indexOf(other, startIndex, ignoreCase)
