package extras

import android.os.Bundle

object BundleFactory {
    /** A Bundle holding one string: an analytics event parameter key = value. */
    @JvmStatic
    fun bundleOf(key: String, value: String): Bundle = androidx.core.os.bundleOf(key to value)
}
