package epic.mychart.android

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.customobjects.MyChartManager

class MyChartApplication : Application() {
    /**
     *
     * Application lifecycle callback for when the app enters the foreground.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        // Fires when the process as a whole moves to the foreground, not once per activity, so the
        // broadcast goes out once per return to the app.
        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            BroadcastManager.sendBroadcast(
                applicationContext,
                "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED"
            )
        }
    }

    /**
     *
     * Application lifecycle callback that handles rebroadcasting resume events via a [BroadcastManager] event.
     */
    private val activityCallbacks = ActivityResumeCallback()

    override fun onCreate() {
        super.onCreate()
        // Initialization failures are only printed so that lifecycle registration below still runs
        // and the app keeps starting.
        try {
            MyChartManager.initialize(this)
        } catch (exception: Throwable) {
            exception.printStackTrace()
        }

        // Add the observer to the ProcessLifecycleOwner.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        // Activity callbacks complement the process observer: this one reports every activity
        // resume, including switches between activities while already foregrounded.
        registerActivityLifecycleCallbacks(activityCallbacks)
    }
}
