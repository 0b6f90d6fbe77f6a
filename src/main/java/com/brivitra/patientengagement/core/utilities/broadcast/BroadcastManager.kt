package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.core.content.ContextCompat

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 * This class provides simple interfaces to register receivers to and send intents.
 *
 * Receivers registered with [registerReceiver] should be unregistered with [unregisterReceiver].
 *
 * When debugging, all registered receivers will be selectively proxied such that intercepted broadcasts can be logged
 * along with the receiver which received it.
 */
object BroadcastManager {

    private const val TAG = "MyChartBroadcastManager"

    /**
     * Keys are the caller's receivers and values are the logging proxies actually registered with
     * the system.
     */
    private val debugReceiverMap: MutableMap<BroadcastReceiver, BroadcastReceiver> by lazy { mutableMapOf() }

    /**
     * If [receiver] is registered in [getDebugReceiverMap], then the mapped debug BroadcastReceiver will be returned
     * and the debug mapping will be removed. Otherwise, [receiver] will be returned and no change will be made to the
     * map.
     */
    private fun unwrapDebugReceiver(receiver: BroadcastReceiver?): BroadcastReceiver? {
        // The lookup ignores the current debug state, so a proxy registered earlier is still
        // found.
        val debugReceiver = getDebugReceiverMap()[receiver] ?: return receiver
        // The mapping is removed before the unregister attempt, so it is gone even if
        // unregistering throws.
        getDebugReceiverMap().remove(receiver)
        return debugReceiver
    }

    private fun isDebugEnabled(): Boolean {
        // False when the Application component API is not available.
        return ComponentAPIProvider
            .getComponentAPI(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )?.isInitialized() ?: false
    }

    /**
     * Debug BroadcastReceivers are stored in this map while receivers are registered. They are removed from the map
     * when they are unregistered. Access to the map is `synchronized`.
     */
    @Synchronized
    @JvmName("getSynchronizedDebugReceiverMap")
    private fun getDebugReceiverMap() = debugReceiverMap

    private fun getOrCreateDebugReceiver(receiver: BroadcastReceiver): BroadcastReceiver =
        getDebugReceiverMap().getOrPut(receiver) {
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Logged before delegating, so the entry appears even if the receiver throws.
                    logReceived(receiver, intent)
                    receiver.onReceive(context, intent)
                }
            }
        }

    private fun logReceived(receiver: BroadcastReceiver, intent: Intent?) {
        val action = intent.getActionOrEmpty()
        val msg = """
                RECEIVED broadcast
                    RECEIVER: $receiver
                    INTENT: $intent
                    ACTION: $action
            """.trimIndent()

        Log.i(TAG, msg)
    }

    private fun logSent(intent: Intent) {
        val action = intent.getActionOrEmpty()
        val msg = """
                SENT broadcast
                    INTENT: $intent
                    ACTION: $action
            """.trimIndent()

        Log.i(TAG, msg)
    }

    /**
     * Register a [BroadcastReceiver] as not exported. Any receivers registered via this method will be
     * proxied if debugging is enabled.
     *
     * Registered receivers must be unregistered to prevent leaks.
     *
     * @see [ContextCompat.registerReceiver]
     */
    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? {
        // The choice is made at registration time. Unregistering works whether or not debug state
        // changes later.
        val llc = if (isDebugEnabled()) { getOrCreateDebugReceiver(receiver) } else { receiver }
        // Not exported, so broadcasts from other apps are not delivered to this receiver.
        val flags = ContextCompat.RECEIVER_NOT_EXPORTED
        // Returns the current sticky intent matching the filter, or null.
        return ContextCompat.registerReceiver(context, llc, filter, flags)
    }

    @JvmStatic
    fun registerReceiverForAction(context: Context, receiver: BroadcastReceiver, action: String): Intent? {
        val intentFilter = createIntentFilter(action)
        return registerReceiver(context, receiver, intentFilter)
    }

    /**
     * Sends [intent] restricted to this app's package.
     */
    @JvmStatic
    fun sendBroadcast(context: Context, intent: Intent) {
        // This changes the caller's intent; the package restriction stays on it after this call.
        intent.setPackage(context.applicationContext.packageName)
        context.sendBroadcast(intent)

        if (isDebugEnabled()) {
            // Logged only after the broadcast has been sent.
            logSent(intent)
        }
    }

    /**
     * Broadcast an intent for [action].
     */
    @JvmStatic
    fun sendBroadcastAction(context: Context, action: String) = sendBroadcast(context, Intent(action))

    /**
     * If unregistering results in an IllegalArgumentException, it is logged and rethrown in debug. Any other
     * exception is rethrown.
     */
    @JvmStatic
    fun unregisterReceiver(context: Context, receiver: BroadcastReceiver?) {
        // A null receiver, or one with no mapping and a null value, skips unregistering entirely.
        unwrapDebugReceiver(receiver)?.let {
            val result = runCatching {
                context.unregisterReceiver(it)
            }

            // Exceptions are caught only to log IllegalArgumentException. Outside debug, that one
            // is swallowed after logging.
            result.exceptionOrNull()?.let { e ->
                when (e) {
                    is IllegalArgumentException -> {
                        val msg = "Caught exception while unregistering $receiver:\n" +
                            Log.getStackTraceString(e)

                        Log.e(
                            TAG,
                            msg
                        )

                        if (isDebugEnabled()) {
                            throw e
                        }
                    }
                    else -> {
                        // Anything other than IllegalArgumentException is always rethrown, in
                        // debug or not.
                        throw e
                    }
                }
            }
        }
    }

    // The forms below are the names callers use for the methods above.

    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, action: String): Intent? =
        registerReceiverForAction(context, receiver, action)

    @JvmStatic
    fun sendBroadcast(context: Context, action: String) = sendBroadcastAction(context, action)

    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? =
        registerReceiver(context, receiver, filter)

    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver, action: String): Intent? =
        registerReceiverForAction(context, receiver, action)

    @JvmStatic
    fun registerWithFilter(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? =
        registerReceiver(context, receiver, filter)

    @JvmStatic
    fun registerForAction(context: Context, receiver: BroadcastReceiver, action: String): Intent? =
        registerReceiverForAction(context, receiver, action)

    @JvmStatic
    fun unregister(context: Context, receiver: BroadcastReceiver?) = unregisterReceiver(context, receiver)

    @JvmStatic
    fun sendLocalBroadcast(context: Context, intent: Intent) = sendBroadcast(context, intent)

    @JvmStatic
    fun sendLocalBroadcast(context: Context, action: String) = sendBroadcastAction(context, action)

    @JvmStatic
    fun sendLocalBroadcastIntent(context: Context, intent: Intent) = sendBroadcast(context, intent)

    @JvmStatic
    fun sendLocalBroadcastAction(context: Context, action: String) = sendBroadcastAction(context, action)

    @JvmStatic
    fun sendActionBroadcast(context: Context, action: String) = sendBroadcastAction(context, action)

    @JvmStatic
    fun sendBroadcastForAction(context: Context, action: String) = sendBroadcastAction(context, action)
}
