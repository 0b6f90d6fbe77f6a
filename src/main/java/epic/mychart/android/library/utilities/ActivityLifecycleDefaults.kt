package epic.mychart.android.library.utilities

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * A default implementation of Application.ActivityLifecycleCallbacks which provides no-op
 * implementations for each function, allowing callers to just override what they care about.
 */
interface ActivityLifecycleDefaults : Application.ActivityLifecycleCallbacks {
    /**
     * Default methods let an implementer override only the callbacks it needs; each one that is
     * not overridden does nothing.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }
    override fun onActivityStarted(activity: Activity) {
    }
    override fun onActivityResumed(activity: Activity) {
    }
    override fun onActivityPaused(activity: Activity) {
    }
    override fun onActivityStopped(activity: Activity) {
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
    override fun onActivityDestroyed(activity: Activity) {
    }
}
