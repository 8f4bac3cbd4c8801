package app.text

/** The text without leading and trailing whitespace (kotlin.text's trim, for Java callers). */
fun trim(text: CharSequence): CharSequence = text.trim()
