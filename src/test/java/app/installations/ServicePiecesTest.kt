/*
 * Robolectric tests for installations registration and token refresh, a measurement flag and
 * memoized supplier, data collection precedence, the kinds of DelegatingCallback, locale switching
 * with collection-to-array helpers, and VideoController's callback linking. Tests that depend on
 * background work poll a TaskResult through await. The rest call the code directly and check
 * returned values or recorded state.
 */
package app.installations

import android.database.MatrixCursor
import android.os.Bundle
import app.callbacks.DelegatingCallback
import app.callbacks.UrlResult
import app.collections.toObjectArray
import app.collections.toObjectArrayInto
import app.log.LocaleUtils
import app.datacollection.DataCollectionSettings
import app.measurement.DefaultLimitsParams
import app.measurement.InternalLimitsFlag
import app.measurement.SingletonSupplier
import adsinternal.RemoteVideoController
import com.google.android.gms.ads.VideoController
import com.google.firebase.FirebaseApp
import events.EventSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.EventStore
import store.StoreJob
import tasks.TaskRunner
import testutil.AppStart
import ui.CallbackOwner

/** Pieces no screen reaches: installations, measurement flags, data collection, callback kinds. */
@RunWith(RobolectricTestRunner::class)
class ServicePiecesTest {

    /**
     * Polls every 20 ms, fails after 10 seconds, and returns the result once complete.
     */
    private fun <T> await(task: app.task.TaskResult<T>): T {
        val end = System.currentTimeMillis() + 10_000
        while (!task.isComplete) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        return task.result
    }

    @Test
    fun installationRegistersAndSecondRunRefreshes() {
        AppStart.awaitAppSetup()
        val installations = Installations.getInstance(FirebaseApp.getInstance())
        // The start's token request registered the installation.
        val firstToken = await(installations.getToken(false))
        val registered = installations.preferenceStore.read()
        assertTrue(registered.isRegistered)
        assertEquals(firstToken, registered.authToken)
        assertEquals(registered.fid, await(installations.getId()))
        // A forced second run refreshes the token and keeps the id.
        val secondToken = await(installations.getToken(true))
        // Refreshing changes only the auth token; the fid and the refresh token read back
        // unchanged.
        assertNotEquals(firstToken, secondToken)
        val refreshed = installations.preferenceStore.read()
        assertEquals(registered.fid, refreshed.fid)
        assertEquals(secondToken, refreshed.authToken)
        assertEquals(registered.refreshToken, refreshed.refreshToken)
    }

    @Test
    fun measurementFlagAndMemoizedSupplier() {
        // The flag is false by default, and every get on the supplier hands back the same
        // DefaultLimitsParams.
        assertFalse(InternalLimitsFlag().get())
        val params = SingletonSupplier.instance.get()
        assertTrue(params is DefaultLimitsParams)
        assertSame(params, SingletonSupplier.instance.get())
    }

    @Test
    fun dataCollectionStoredChoiceBeatsManifestWhichBeatsDefault() {
        val app = AppStart.app
        // With no metadata and no stored choice the setting is true. The name "one" selects the
        // preferences file com.google.firebase.common.prefs:one.
        assertTrue(DataCollectionSettings(app, "one", EventSource()).dataCollectionEnabled)
        // Manifest metadata set to false overrides the default.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putBoolean("firebase_data_collection_default_enabled", false) }
        assertFalse(DataCollectionSettings(app, "one", EventSource()).dataCollectionEnabled)
        // A stored choice in device-protected preferences overrides the manifest. commit writes
        // synchronously, so the next settings object sees it.
        app.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:one", 0)
            .edit().putBoolean("firebase_data_collection_default_enabled", true).commit()
        assertTrue(DataCollectionSettings(app, "one", EventSource()).dataCollectionEnabled)
    }

    @Test
    fun delegatingCallbackStoreAndOwnerKinds() {
        // Kind 0 runs its job.
        assertEquals(42, TaskRunner().run(DelegatingCallback(StoreJob { 42 })))
        // Kind 1 schedules each store target that has events waiting, with attempt 1.
        val store = EventStore()
        store.add("backend-a", EventStore.Entry("k", "v"))
        // The scheduler records each target with its attempt number, and runTask returns null.
        val urlResult = UrlResult(store)
        assertNull(DelegatingCallback(urlResult).runTask())
        assertEquals(listOf<Pair<Any, Int>>("backend-a" to 1), urlResult.scheduler.scheduled)
        // Kind 3 groups rows by the id in column 0, from the cursor's position on.
        val cursor = MatrixCursor(arrayOf("id", "name", "value"))
        cursor.addRow(arrayOf<Any>(9L, "skipped", "x"))
        cursor.addRow(arrayOf<Any>(1L, "a", "1"))
        cursor.addRow(arrayOf<Any>(2L, "b", "2"))
        cursor.addRow(arrayOf<Any>(1L, "c", "3"))
        // moveToFirst leaves the cursor on the 9L row, which the expected map leaves out, so
        // collection starts at the next row. Rows sharing an id merge into one set, giving 1 to
        // {a, c} and 2 to {b}.
        cursor.moveToFirst()
        val groups = HashMap<Long, MutableSet<EventStore.Entry>>()
        DelegatingCallback(groups).collectCursorRows(cursor)
        assertEquals(mapOf(1L to setOf(EventStore.Entry("a", "1"), EventStore.Entry("c", "3")),
            2L to setOf(EventStore.Entry("b", "2"))), groups)
        // Kind 6 hands published events and results to its owner.
        val owner = CallbackOwner()
        val source = EventSource()
        // A DelegatingCallback serves as an EventSource listener and also has onResult, and both
        // paths append to received in call order.
        source.subscribe(DelegatingCallback(owner))
        source.publish("event")
        DelegatingCallback(owner).onResult("result")
        assertEquals(listOf<Any?>("event", "result"), owner.received)
    }

    @Test
    fun localeChangeAndCollectionArraysSizedByTheIterator() {
        val app = AppStart.app
        // setAppLocale changes the app's resource configuration, read back through locales[0].
        LocaleUtils.setAppLocale(app, java.util.Locale.FRANCE)
        assertEquals(java.util.Locale.FRANCE, app.resources.configuration.locales[0])
        // The collection's reported size disagrees with its iterator, and the helpers follow the
        // iterator. Size 2 with five items gives five, and size 4 with one item gives one.
        fun reporting(size: Int, items: List<Any?>) = object : AbstractCollection<Any?>() {
            override val size = size
            override fun iterator() = items.iterator()
        }
        assertEquals(listOf(1, 2, 3, 4, 5), reporting(2, listOf(1, 2, 3, 4, 5)).toObjectArray().toList())
        assertEquals(listOf(1), reporting(4, listOf(1)).toObjectArray().toList())
        // An array with room gets the items, a null right after the last, and its other slots
        // untouched, and is itself returned. One too small is replaced by a new array holding all
        // items.
        val into = arrayOf<Any?>("x", "x", "x")
        assertSame(into, listOf("a").toObjectArrayInto(into))
        assertEquals(listOf("a", null, "x"), into.toList())
        assertEquals(listOf("a", "b"), listOf("a", "b").toObjectArrayInto(arrayOfNulls(1)).toList())
    }

    @Test
    fun videoControllerLinksCallbacksWhicheverComesFirst() {
        val controller = VideoController()
        val callbacks = object : VideoController.VideoLifecycleCallbacks() {}
        controller.setVideoLifecycleCallbacks(callbacks)
        val remote = RemoteVideoController()
        // Callbacks set before any controller is linked reach the first RemoteVideoController.
        // After unlinking with null they reach the next one too.
        controller.setController(remote)
        assertSame(callbacks, remote.lifecycleCallbacks.callbacks)
        val later = RemoteVideoController()
        controller.setController(null)
        controller.setController(later)
        assertSame(callbacks, later.lifecycleCallbacks.callbacks)
    }
}
