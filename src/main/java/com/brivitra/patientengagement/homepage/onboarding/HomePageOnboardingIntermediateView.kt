/*
 * Hosts the home-page onboarding flow inside a layout container. showOnboarding stores the session
 * and listener, then puts an OnboardingPagerFragment into R.id.wp_hmp_onboarding_fragment and
 * hands it those values plus the component host found at construction. onComplete removes whatever
 * fragment occupies that container and then passes the result on to the stored listener. Both
 * methods reach the fragment manager by casting the view's context, so the view must be inflated
 * in an AppCompatActivity.
 */
package com.brivitra.patientengagement.homepage.onboarding

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.homepage.R

class HomePageOnboardingIntermediateView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet),IOnboardingListener {
    private var listener: IOnboardingListener? = null
    private var userContext: UserContext? = null
    private var componentHost:IComponentHost? =null
    /**
     * Picks up the component host from the hosting context, if it provides one.
     */
    init {
        setComponentHost(context)
    }
    private fun setComponentHost(context: Context) {
        if(context is IComponentHost){
            componentHost=context
        }
    }

    /**
     * Called when Onboarding will get started.
     */
    fun showOnboarding(userContext: UserContext?, listener: IOnboardingListener?) {
        this.userContext = userContext
        this.listener = listener

        // A context that is not an AppCompatActivity makes this cast throw ClassCastException.
        val supportFragmentManager: FragmentManager = (context as AppCompatActivity).supportFragmentManager
        supportFragmentManager.beginTransaction()
            .replace(R.id.wp_hmp_onboarding_fragment, OnboardingPagerFragment().apply {
                // The fragment receives the caller's listener rather than this view, so the
                // fragment's own completion call goes straight to that listener.
                this.init(this@HomePageOnboardingIntermediateView.userContext, this@HomePageOnboardingIntermediateView.listener,componentHost)
             })
            .commit()
    }

    /**
     * This function is executed when the onboarding process is completed or aborted.
     */
    override fun onComplete(isComplete: Boolean) {
        val supportFragmentManager: FragmentManager = (context as AppCompatActivity).supportFragmentManager

        // Looks up the fragment by container id, so whichever fragment currently fills the
        // container is removed.
        val fragment = supportFragmentManager.findFragmentById(R.id.wp_hmp_onboarding_fragment)
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commit()
        }

        // The !! throws unless showOnboarding ran first with a non-null listener.
        listener!!.onComplete(isComplete)
    }
}
