/*
 * Drives BroadcastManager with a receiver that records each intent it gets. It checks that the
 * receiver hears only its registered action, that the intent is aimed at the app's own package,
 * and that nothing arrives after unregistering. It also covers createIntentFilter and
 * getActionOrEmpty.
 */
package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BroadcastManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val received = mutableListOf<Intent>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { received.add(it) }
        }
    }

    @Test
    fun aRegisteredReceiverHearsItsActionUntilUnregistered() {
        BroadcastManager.registerReceiverForAction(context, receiver, "test#ACTION_ONE")
        BroadcastManager.sendBroadcastAction(context, "test#ACTION_ONE")
        BroadcastManager.sendBroadcastAction(context, "test#ACTION_OTHER")
        // Delivery waits on the main looper, so it is idled before received is read; without this
        // the list would still be empty.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("test#ACTION_ONE"), received.map { it.getActionOrEmpty() })
        // Broadcasts stay inside the app.
        assertEquals(context.packageName, received.single().`package`)

        BroadcastManager.unregisterReceiver(context, receiver)
        BroadcastManager.sendBroadcastAction(context, "test#ACTION_ONE")
        ShadowLooper.idleMainLooper()
        // Still one intent: the send after unregistering added nothing.
        assertEquals(1, received.size)

        // A second unregister is only logged outside debug.
        BroadcastManager.unregisterReceiver(context, receiver)
    }

    @Test
    fun filtersHoldEveryActionGiven() {
        val filter = createIntentFilter(listOf("a", "b"))
        assertEquals(listOf("a", "b"), (0 until filter.countActions()).map { filter.getAction(it) })
        // A null intent gives the empty string.
        assertEquals("", (null as Intent?).getActionOrEmpty())
    }
}
