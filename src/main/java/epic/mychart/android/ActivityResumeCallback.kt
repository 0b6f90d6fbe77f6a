package epic.mychart.android

import android.app.Activity
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.utilities.ActivityLifecycleDefaults

/**
 * An activity lifecycle callback that broadcasts an event when an activity resumes.
 */
class ActivityResumeCallback : ActivityLifecycleDefaults {
    /**
     * Uses the post-resumed hook, so receivers run after the activity has finished its own resume
     * work.
     */
    override fun onActivityPostResumed(activity: Activity) {
        BroadcastManager.sendBroadcast(
            activity,
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_ACTIVITY_RESUMED"
        )
    }
}
