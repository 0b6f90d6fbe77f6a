package epic.mychart.android.library.telemedicine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.ExtensibilityService;
import epic.mychart.android.library.springboard.FeatureParameter;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for displaying telehealth waiting room status.
 */
public class TelehealthWaitingRoomActivity extends TitledMyChartActivity implements IExtensibilityWebServiceListener
{

	private Appointment mAppointment;
	private CustomAsyncTask mInitTask;
	private CustomAsyncTask mGetProviderStatusTask;
	private Timer mPollTimer;
	private Timer mJoinTimer;
	private InitVideoResponse mInitResponse;
	private boolean mCanJoin = false;
	private boolean mVideoLaunched = false;

	@Override
	protected int getLayoutResId()
	{
		return R.layout.wp_apt_wait_room;
	}

	@Override
	protected boolean hasRequiredData()
	{
		return false;
	}

	@Override
	protected Object getRetainedState()
	{
		return null;
	}

	@Override
	protected boolean onRetainedState(Object retainedState)
	{
		return false;
	}

	@Override
	protected void onNoContent()
	{}

	@Override
	protected boolean isContentReady()
	{
		return false;
	}

	@Override
	protected void onContentReady()
	{}

	@Override
	protected void onRestoreContent(Bundle savedInstanceState)
	{}

	@Override
	protected void onSaveContent(Bundle outState)
	{}

	@Override
	protected void onInitialize()
	{}

	/**
	 * {@inheritDoc}
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Callers must start this activity through createIntent; without the "appointment" extra
		// getExtras() is null and this throws.
		mAppointment = (Appointment) intent.getExtras().getParcelable("appointment");

		// Auto logout
		IdleTimeoutManager.addListener(mIdleTimeoutListener);

		// The wait-room page and video initialization are requested in parallel; either may finish
		// first, so both paths check mCanJoin and mInitResponse.
		fetchWaitRoomLink();
		fetchInitVideo();
	}

	@Override
	protected void onDestroy()
	{
		cancelTimers();
		cancelInitTasks();

		// Hangup and listener removal only happen when the activity is really closing, not on a
		// configuration-change destroy. A launched video keeps its connection, so hangup is
		// skipped then.
		if (isFinishing())
		{
			IdleTimeoutManager.removeListener(mIdleTimeoutListener);
			cancelCallNotification();
			if (!mVideoLaunched)
			{
				sendHangup();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (!isFinishing())
		{
			// While the user leaves the screen a notification keeps the visit reachable; onResume
			// and a finishing destroy remove it.
			NotificationUtil.showVideoVisitNotification(this, mAppointment);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		cancelCallNotification();
	}

	@Override
	protected void onStart()
	{
		// On every start either the join is retried or polling resumes, since onStop cancelled
		// timers and the status task.
		if (mCanJoin)
		{
			tryJoinVideo();
		}
		else
		{
			fetchProviderStatus();
		}
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		cancelTimers();
		if (mGetProviderStatusTask != null)
		{
			mGetProviderStatusTask.cancel(true);
		}
		super.onStop();
	}

	/**
	 * Create an intent for starting this activity.
	 *
	 * @param context     The instance of Context that's starting this Activity.
	 * @param appointment The  appointment that we're wanting to open up a VV for
	 */
	public static Intent createIntent(Context context, Appointment appointment)
	{
		Intent intent = new Intent(context, TelehealthWaitingRoomActivity.class);
		intent.putExtra("appointment", appointment);
		// CLEAR_TOP reuses an existing waiting room in the task instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	///////////////////////////////////////////////////////////////////////////
	// Status Methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Schedule a polling request to check the provider's connection status.
	 */
	private void scheduleStatusPoll()
	{
		// The timer is reused between polls; each poll schedules just one follow-up, so only one
		// request is in flight at a time.
		if (mPollTimer == null)
		{
			mPollTimer = new Timer();
		}
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				// This runs on the timer thread, not the main thread.
				fetchProviderStatus();
			}
		};

		// Polls repeat every 3000 ms until the provider connects or the timers are cancelled.
		mPollTimer.schedule(task, 3000);
	}

	/**
	 * Handle the result of a provider status request
	 *
	 * @param response The provider status response
	 */
	private void handleProviderStatus(GetProviderStatusResponse response)
	{
		if (response.getProviderConnected())
		{
			onProviderConnected();
		}
		else
		{
			scheduleStatusPoll();
		}
	}

	/**
	 * Request the provider's connection status.
	 */
	private void fetchProviderStatus()
	{
		TelemedicineUtil.ProviderStatusCallback callback = new TelemedicineUtil.ProviderStatusCallback()
		{
			@Override
			public void onFailure(ServerResponse response)
			{
				onDeviceLoadFailed(response, true);
			}

			@Override
			public void onSuccess(GetProviderStatusResponse response)
			{
				handleProviderStatus(response);
			}
		};

		mGetProviderStatusTask = TelemedicineUtil.getProviderStatus(mAppointment, callback);
	}

	/**
	 * Called when the provider connects.
	 * Sets appropriate flags and triggers the display of the waiting message to the patient.
	 */
	private void onProviderConnected()
	{
		// The wait-room status is cleared before joining; mCanJoin makes a later init success or
		// onStart go straight to joining.
		sendHangup();
		mCanJoin = true;
		showWaitOverlay();
		startJoinTimer();
	}

	/**
	 * Start the join timer that will initiate loading the video visit
	 */
	private void startJoinTimer()
	{
		mJoinTimer = new Timer();
		TimerTask joinTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// This runs on the timer thread; tryJoinVideo may call finish() and start the
				// video from here.
				tryJoinVideo();
			}
		};

		// Wait 3 seconds before attempting to start the video
		mJoinTimer.schedule(joinTimerTask, 3000);

	}

	/**
	 * Display the overlay indicating that the provider is connecting, and we are currently waiting
	 * to join.
	 */
	private void showWaitOverlay()
	{
		FrameLayout overlay = (FrameLayout) findViewById(R.id.WP_WaitRoom_Overlay);
		overlay.setVisibility(View.VISIBLE);

		TextView overlayText = (TextView) findViewById(R.id.WP_WaitRoom_Overlay_Text);
		overlayText.setText(getString(R.string.wp_appointment_wait_room_provider_connecting,
				mAppointment.getPrimaryProvider().getName()));
	}

	///////////////////////////////////////////////////////////////////////////
	// Init Methods
	///////////////////////////////////////////////////////////////////////////

	private void fetchInitVideo()
	{
		mInitTask = TelemedicineUtil.initializeVideoVisit(mAppointment,
				new TelemedicineUtil.VideoInitCallback()
				{
					@Override
					public void onSuccess(InitVideoResponse response)
					{
						mInitResponse = response;
						// If the provider already connected before init finished, the join happens
						// now instead of reporting wait-room status.
						if (mCanJoin)
						{
							tryJoinVideo();
						}
						else
						{
							sendWaitRoomStatus();
						}
					}

					@Override
					public void onFailure(ServerResponse response)
					{
						onDeviceLoadFailed(response, true);
					}
				});
	}

	/**
	 * Get and submit the wait room connection poll status required to show the
	 * patient has entered the wait room.
	 */
	private void sendWaitRoomStatus()
	{
		// Without an init response there is no video visit key to report against.
		if (mInitResponse == null) return;
		TelemedicineUtil.sendWaitRoomStatusCallback(mAppointment, mInitResponse.getVideoVisitKey(),
				new TelemedicineUtil.WaitRoomCallback()
				{
					@Override
					public void onSuccess(String response)
					{
						//nothing to do after the connect status is sent
					}

					@Override
					public void onFailure(ServerResponse response)
					{
						onDeviceLoadFailed(response, true);
					}
				});
	}

	private void tryJoinVideo()
	{
		// Joining needs the init response; if it is missing, init is requested again and its
		// success retries the join because mCanJoin is set.
		if (mInitResponse == null)
		{
			fetchInitVideo();
		}
		else
		{
			// Set before finish() so onDestroy does not send a hangup for a visit that was handed
			// to the video feature.
			mVideoLaunched = true;
			if (mAppointment.hasFdiId())
			{
				TelemedicineUtil.launchVideoVisitFeature(mAppointment,
						mAppointment.getFdiId(), this, true);
			}

			finish();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Cleanup Methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Send a hangup message to clear the connection status of this patient
	 */
	private void sendHangup()
	{
		// Nothing is sent before init has produced a video visit key.
		if (mInitResponse != null)
		{
			TelemedicineUtil.sendHangupStatus(mAppointment, mInitResponse.getVideoVisitKey(), null);
		}
	}

	/**
	 * Cleanup any remaining async tasks
	 */
	private void cancelInitTasks()
	{
		if (mInitTask != null)
		{
			mInitTask.cancel(true);
			mInitTask = null;
		}
		if (mGetProviderStatusTask != null)
		{
			mGetProviderStatusTask.cancel(true);
			mGetProviderStatusTask = null;
		}
	}

	/**
	 * Cancel any active timers
	 */
	private void cancelTimers()
	{
		if (mPollTimer != null)
		{
			mPollTimer.cancel();
			// purge() drops the cancelled tasks; the field is nulled so scheduleStatusPoll makes a
			// new Timer, since a cancelled one cannot schedule again.
			mPollTimer.purge();
			mPollTimer = null;
		}
		if (mJoinTimer != null)
		{
			mJoinTimer.cancel();
			mJoinTimer.purge();
			mJoinTimer = null;
		}
	}

	/**
	 * Cancel the video call notification
	 */
	private void cancelCallNotification()
	{
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
		{
			manager.cancel(R.id.wp_VideoCallNotification);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Misc Methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Loads a webview of the given url.
	 *
	 * @param url The url to be loaded.
	 */
	private void loadWebView(String url)
	{
		WebView myWebView = (WebView) findViewById(R.id.WP_WaitRoom_WebView);
		myWebView.setWebViewClient(new CoreWebViewClient());
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(url);
	}

	private void fetchWaitRoomLink()
	{
		String waitRoomFdiId = mAppointment.getWaitingRoomFdiId();
		List<FeatureParameter> params = TelemedicineUtil.buildFeatureParams(mAppointment);
		CustomFeature feature = CustomFeature.fromUrl(waitRoomFdiId, false);

		ExtensibilityService
				.sendFeatureRequest(this, feature, this, params, mAppointment.getPrimaryOrganizationInfo());
	}

	// Handles idle timeout events.
	private final IWPOnIdleTimeoutListener mIdleTimeoutListener = new IWPOnIdleTimeoutListener()
	{
		@Override
		public void onIdleTimeout()
		{
			// On idle timeout the patient is reported as hung up, but the activity itself is not
			// closed here.
			cancelCallNotification();
			sendHangup();
		}

		@Override
		public void onIdleTimeoutComplete()
		{}
	};

	@Override
	public void onWebServiceError(WebServiceFailedException exception)
	{
		// The link is unavailable, gracefully fail through to checking if it's ok to join
		mCanJoin = true;
		tryJoinVideo();
	}


	/**
	 * Called when we finally have the URL for the feature
	 */
	@Override
	public void onWebServiceComplete(GetExtensibleLinkResponse response)
	{
		// Clean up the URL
		String url = StringValidator.cleanString(response.getUrl());
		loadWebView(url);
	}
}
