package app.util

import android.os.Bundle
import extras.BundleFactory

/** BundleFactory.bundleOf under the names some callers use. */
object BundleUtils {
    @JvmStatic
    fun of(key: String, value: String): Bundle = BundleFactory.bundleOf(key, value)

    @JvmStatic
    fun create(key: String, value: String): Bundle = of(key, value)
}
