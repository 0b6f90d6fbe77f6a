/*
 * Drives a pre-login COVID status screen. It logs in with a restricted access token and checks
 * infection control access for the patient context that comes back. It then loads the status
 * through the shared CovidStatusViewModel and observes its LiveData. Each change of loading status
 * is passed to the ChangeListener, so the screen can re-read covidStatus, accessMessage and the
 * loading status. Login starts as soon as the object is built, and runs again on reset or when a
 * new listener is set after a failure that was not a loss of access.
 */
package com.brivitra.patientengagement.infectioncontrol.models

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.takeIfFalse
import com.brivitra.patientengagement.infectioncontrol.R

class PreloginCovidStatusViewModel(
    application: Application,
    private val lifecycleOwner: LifecycleOwner,
    private val covidStatusViewModel: CovidStatusViewModel,
    private val phonebookEntry: IAuthenticationComponentAPI.IPhonebookEntry,
    private val theme: IPETheme,
    changeListener: ChangeListener) : LiveModel(application), Observer<CovidStatus?> {

	/**
	 * Set once the access check turns the patient away; the token has then been removed, so a new
	 * listener must not start another login.
	 */
	private var lostAccess: Boolean = false
	/**
	 * Kept after the first fetch so later loads ask the view model to reload instead of observing
	 * a second LiveData.
	 */
	private var covidStatusData: LiveData<CovidStatus>? = null

	interface ChangeListener {

		fun onStatusChanged()
	}

	var patientContext: PatientContext? = null
		private set
	var covidStatus: CovidStatus? = null
		private set

	var accessMessage: String? = null
		private set

	/**
	 * Every state change goes through here, so the listener hears LOADING, SUCCESS and FAILURE in
	 * the order they happen.
	 */
	private fun setLoadingStatus(value: LoadingStatus) {
		_loadingStatus = value
		changeListener.onStatusChanged()
	}

	var changeListener = changeListener
		set(value) {
			field = value
			// Setting a listener after a failed attempt retries the login, unless the failure came
			// from lost access.
			if (loadingStatus == LoadingStatus.FAILURE && !lostAccess) {
				loginWithRestrictedAccessToken()
			}
		}

	init {
		loginWithRestrictedAccessToken()
	}

	fun handleCovidStatus(covidStatus: CovidStatus?) {
		if (covidStatus != null) {
			this.covidStatus = covidStatus
			setLoadingStatus(LoadingStatus.SUCCESS)
		} else {
			setLoadingStatus(LoadingStatus.FAILURE)
		}
	}

	private fun loadCovidStatus() {
		(patientContext != null).takeIfFalse()?.let {
			setLoadingStatus(LoadingStatus.FAILURE)
			return
		}
		val context = patientContext!!
		// A status already held is reused: a retry after an earlier success reports SUCCESS
		// without fetching.
		covidStatus?.also {
			setLoadingStatus(LoadingStatus.SUCCESS)
		} ?: run {
			covidStatusData?.also { _ ->
				covidStatusViewModel.reloadCovidStatus(context)
			} ?: run {
				covidStatusViewModel.getCovidStatus(context).also {
					covidStatusData = it
					it.observe(lifecycleOwner, this)
				}
			}
		}
	}

	private fun loginWithRestrictedAccessToken() {
		setLoadingStatus(LoadingStatus.LOADING)
		val authComponent = ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
		val infectionControlComponent = ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI::class.java)
		if (authComponent != null && infectionControlComponent != null) {
			val listener = object : IAuthenticationComponentAPI.IRestrictedAccessTokenLoginListener {
				override fun onLoginError(message: String?) {
					accessMessage = message
					setLoadingStatus(LoadingStatus.FAILURE)
				}

				override fun onLoginSuccess(newPatientContext: PatientContext) {
					patientContext = newPatientContext

					// Only ACCESS_ALLOWED goes on to load. Any other result removes the token,
					// sets the lost-access message and ends in FAILURE.
					if (infectionControlComponent.getInfectionControlStatus(newPatientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
						loadCovidStatus()
					} else {
						authComponent.removeRestrictedAccessTokenFromDeviceAndServer(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, patientContext)
						accessMessage = getApplication<Application>().getString(R.string.wp_infection_control_prelogin_covid_lost_access)
						lostAccess = true
						setLoadingStatus(LoadingStatus.FAILURE)
					}
				}
			}
			authComponent.loginWithRestrictedAccessToken(getApplication(), IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, phonebookEntry, theme, listener)
		} else {
			// If either component is unavailable, the attempt ends in FAILURE and accessMessage is
			// not set.
			setLoadingStatus(LoadingStatus.FAILURE)
		}
	}

	/**
	 * True only when a status has been loaded and the session user reports a timeout.
	 */
	fun isUserTimedOut() = (covidStatus != null && patientContext?.user?.isTimeout == true)

	/**
	 * Clearing both fields makes loadCovidStatus fetch again instead of reusing the old status.
	 * lostAccess and covidStatusData keep their values, so the fetch goes through the reload path.
	 */
	fun reset() {
		covidStatus = null
		patientContext = null
		loginWithRestrictedAccessToken()
	}

	/**
	 * LiveData callback; a null value counts as a failed load.
	 */
	override fun onChanged(value: CovidStatus?) {
		handleCovidStatus(value)
	}
}
