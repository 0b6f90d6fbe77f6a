package epic.mychart.android.library.telemedicine;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FeatureParameter;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TelemedicineUtil
{
	private TelemedicineUtil()
	{}

	public static void launchVideoVisit(Appointment appointment, String fdiId, Activity activity)
	{
		launchVideoVisitFeature(appointment, fdiId, activity, false);
	}

	public static void launchVideoVisitFeature(Appointment appointment, String fdiId, Activity activity,
			boolean printWarning)
	{
		List<FeatureParameter> params = buildFeatureParams(appointment);
		CustomFeature feature = new CustomFeature();
		feature.setFdi(fdiId, false);
		feature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
		feature.setUseTitledActivity(true);
		feature.setPopupWarning(printWarning);
		feature.launch(activity, params, appointment.getPrimaryOrganizationInfo());
	}

	/**
	 * Build a list of feature parameters from Appointment
	 *
	 * @param appointment
	 * @return A list of feature parameters
	 */
	public static List<FeatureParameter> buildFeatureParams(Appointment appointment)
	{
		List<FeatureParameter> params = new ArrayList<>(2);
		// Both parameters use the same first argument "1"; the list is sized for exactly these
		// two.
		FeatureParameter OMLparam = new FeatureParameter("1", "CSN", appointment.getCsn());
		FeatureParameter ORDparam = new FeatureParameter("1", "DAT", appointment.getAppointmentKey());
		params.add(OMLparam);
		params.add(ORDparam);
		return params;
	}

	/**
	 * An interface used for providing callback for getProviderStatus para
	 */
	public interface ProviderStatusCallback
	{
		/**
		 * Callback if getProviderStatus request is successful
		 *
		 * @param response GetProviderStatusResponse
		 */
		void onSuccess(GetProviderStatusResponse response);

		/**
		 * Callback if getProviderStatus request throws an error
		 *
		 * @param response ServerResponse
		 */
		void onFailure(ServerResponse response);
	}

	/**
	 * Call GetProviderStatus webservice
	 *
	 * @param appointment Appointment
	 * @param callback    Callback after getProviderStatus operation
	 * @return the task that will make the web service request,
	 * which has been started by the time the method returns, or null if the request failed to start
	 */
	public static CustomAsyncTask getProviderStatus(Appointment appointment, final ProviderStatusCallback callback)
	{
		CustomAsyncTask getProviderStatusTask;

		XmlObjectHandler handler = new XmlObjectHandler()
		{
			@Override
			public void onResponse(Object result)
			{
				responseXml((String) result);
			}

			public void responseXml(String responseXml)
			{
				// A body that does not parse to a GetProviderStatusResponse is reported as a
				// failure with a null ServerResponse, so onFailure must accept null.
				GetProviderStatusResponse response = XmlUtil.parseSingle(responseXml, "GetProviderStatusResponse", GetProviderStatusResponse.class);
				if (response == null)
				{
					callback.onFailure(null);
					return;
				}
				callback.onSuccess(response);
			}

			@Override
			public void onError(ServerResponse response)
			{
				callback.onFailure(response);
			}
		};

		getProviderStatusTask = new CustomAsyncTask(handler);
		getProviderStatusTask.setShowProgress(false);
		getProviderStatusTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);

		try
		{
			SoapRequestBuilder soapRequest = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
			OrganizationInfo org = appointment.getPrimaryOrganizationInfo();

			soapRequest.beginRequest();
			soapRequest.openElement("GetProviderStatus");
			soapRequest.addElement("CSN", appointment.getCsn());
			// Unlike initialization and connection status, this request dereferences the
			// organization without a null check and always sends IsExternal and OrgID.
			soapRequest.addElement("IsExternal", Boolean.toString(org.isExternal()));
			soapRequest.addElement("OrgID", org.getOrganizationID());
			soapRequest.closeElement("GetProviderStatus");
			soapRequest.endRequest();

			getProviderStatusTask.post("Telemedicine/GetProviderStatus", soapRequest.toString(), SessionState.getCurrentUserIndex());
			return getProviderStatusTask;
		}
		catch (Exception e)
		{
			callback.onFailure(new ServerResponse(e));
			return null;
		}
	}

	/**
	 * An interface used for providing callback for initializeVideoVisit para
	 */
	public interface VideoInitCallback
	{
		/**
		 * Callback if initializeVideoVisit request is successful
		 *
		 * @param response The video visit initialization response
		 */
		void onSuccess(InitVideoResponse response);

		/**
		 * Callback if initializeVideoVisit request throws an error
		 *
		 * @param response ServerResponse
		 */
		void onFailure(ServerResponse response);
	}

	/**
	 * Call InitializeVideoVisit webservice
	 *
	 * @param appointment Appointment
	 * @param callback    Callback after initializeVideoVisit operation
	 * @return the task that will make the web service request,
	 * which has been started by the time the method returns, or null if the request failed to start
	 */
	public static CustomAsyncTask initializeVideoVisit(Appointment appointment, final VideoInitCallback callback)
	{
		CustomAsyncTask initializeVideoVisitTask;

		// The organization may be null; IsExternal and OrgID are sent only when the appointment is
		// external and an ID exists.
		final OrganizationInfo org = appointment.getPrimaryOrganizationInfo();
		final String orgId = org == null ? null : org.getOrganizationID();
		final boolean isExternal = appointment.isExternalOrganization();

		XmlObjectHandler handler = new XmlObjectHandler()
		{
			@Override
			public void onResponse(Object result)
			{
				responseXml((String) result);
			}

			public void responseXml(String responseXml)
			{
				InitVideoResponse response = XmlUtil.parseSingle(responseXml, "InitializeResponse", InitVideoResponse.class);
				if (response == null)
				{
					callback.onFailure(null);
					return;
				}
				callback.onSuccess(response);
			}

			@Override
			public void onError(ServerResponse response)
			{
				callback.onFailure(response);
			}
		};

		initializeVideoVisitTask = new CustomAsyncTask(handler);
		initializeVideoVisitTask.setShowProgress(false);
		// Initialization and connection status use the 2013 service namespace, while provider
		// status uses the 2019 one; the builder and task namespaces must match.
		initializeVideoVisitTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
		try
		{
			SoapRequestBuilder soapRequest = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2013_Service);

			soapRequest.beginRequest();
			soapRequest.openElement("TelemedicineInitialize");
			soapRequest.addElement("Dat", appointment.getAppointmentKey());
			if (isExternal && orgId != null)
			{
				soapRequest.addElement("IsExternal", Boolean.toString(true));
				soapRequest.addElement("OrgID", orgId);
			}
			soapRequest.closeElement("TelemedicineInitialize");
			soapRequest.endRequest();

			initializeVideoVisitTask.post("Telemedicine/Initialize", soapRequest.toString(), SessionState.getCurrentUserIndex());
			return initializeVideoVisitTask;
		}
		catch (Exception e)
		{
			callback.onFailure(new ServerResponse(e));
			return null;
		}
	}

	/**
	 * An interface used for providing callback for sendHangupStatus para
	 */
	public interface HangupCallback
	{}

	/**
	 * A static method to call SetConnectionStatus.
	 *
	 * @param appointment    The Appointment
	 * @param videoVisitKey  The VV key
	 * @param callback       Not used
	 */
	public static void sendHangupStatus(Appointment appointment,
										final String videoVisitKey, HangupCallback callback)
	{
		// The hangup is fire-and-forget: both results are ignored and the given callback is never
		// used.
		setConnectionStatus(appointment, videoVisitKey, ConnectionStatus.Hangup, new ConnectionStatusCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				//hangup is a one-shot, so nothing to do after it is sent
			}

			@Override
			public void onFailure(ServerResponse response)
			{
				// no-op
			}
		});
	}


	public interface WaitRoomCallback
	{
		/**
		 * Callback if sendWaitRoomStatus request is successful
		 *
		 * @param response result of operation if needed
		 */
		void onSuccess(String response);

		/**
		 * Callback if sendWaitRoomStatus request throws an error
		 *
		 * @param response ServerResponse
		 */
		void onFailure(ServerResponse response);
	}

	/**
	 * Send the wait room connection status callback
	 *
	 * @param appointment    The Appointment
	 * @param videoVisitKey  The VV key
	 * @param waitRoomCallback Callback for the wait room connection status
	 */
	public static void sendWaitRoomStatusCallback(Appointment appointment,
												  final String videoVisitKey,
												  final WaitRoomCallback waitRoomCallback)
	{
		TelemedicineUtil.setConnectionStatus(appointment, videoVisitKey, ConnectionStatus.WaitRoom, new ConnectionStatusCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// A null waitRoomCallback is allowed; the result is then dropped.
				if (waitRoomCallback != null)
				{
					waitRoomCallback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(ServerResponse response)
			{
				if (waitRoomCallback != null)
				{
					waitRoomCallback.onFailure(response);
				}
			}
		});
	}

	/**
	 * An interface used for providing callback for connection status
	 */
	private interface ConnectionStatusCallback
	{
		/**
		 * Callback if connection status request is successful
		 *
		 * @param response result of operation if needed
		 */
		void onSuccess(String response);

		/**
		 * Callback if connection status request throws an error
		 *
		 * @param response ServerResponse
		 */
		void onFailure(ServerResponse response);
	}

	/**
	 * Call SetConnectionStatus webservice
	 *
	 * @param appointment      The Appointment
	 * @param videoVisitKey    The VV key
	 * @param connectionStatus The ConnectionStatus
	 * @param callback         Callback for the connection status
	 */
	private static void setConnectionStatus(Appointment appointment,
									 final String videoVisitKey, ConnectionStatus connectionStatus,
									 final ConnectionStatusCallback callback)
	{
		XmlObjectHandler handler = new XmlObjectHandler()
		{
			@Override
			public void onResponse(Object result)
			{
				response((String) result);
			}

			public void response(String response)
			{
				if (response == null)
				{
					callback.onFailure(null);
					return;
				}
				callback.onSuccess(response);
			}

			@Override
			public void onError(ServerResponse response)
			{
				callback.onFailure(response);
			}
		};

		CustomAsyncTask setConnectionStatusTask = new CustomAsyncTask(handler);
		setConnectionStatusTask.setShowProgress(false);
		setConnectionStatusTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
		try
		{
			SoapRequestBuilder soapRequest = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2013_Service);

			soapRequest.beginRequest();
			soapRequest.openElement("TelemedicineSetConnectionStatus");
			soapRequest.addElement("Dat", appointment.getAppointmentKey());
			soapRequest.addElement("VideoVisitKey", videoVisitKey);
			// The status goes as its numeric value, for example Hangup sends "2" and WaitRoom
			// sends "3".
			soapRequest.addElement("ConnectionStatus", connectionStatus.getValue() + "");
			soapRequest.addElement("OperatingSystem", "4");
			final OrganizationInfo org = appointment.getPrimaryOrganizationInfo();
			final String orgId = org == null ? null : org.getOrganizationID();
			final boolean isExternal = appointment.isExternalOrganization();
			if (isExternal && orgId != null)
			{
				soapRequest.addElement("IsExternal", Boolean.toString(true));
				soapRequest.addElement("OrgID", orgId);
			}
			soapRequest.closeElement("TelemedicineSetConnectionStatus");
			soapRequest.endRequest();

			setConnectionStatusTask.post("Telemedicine/SetConnectionStatus", soapRequest.toString(), SessionState.getCurrentUserIndex());
		}
		catch (Exception e)
		{
			callback.onFailure(new ServerResponse(e));
		}
	}


	public static boolean isTelehealthEnabled()
	{
		return SessionState.hasFeatures2018(AuthenticateResponse.Available2018Features.XORG_TELEHEALTH);
	}

	/**
	 * Requests an unverified proxy access url.
	 *
	 * @param appointment the Appointment we are accessing
	 */
	public static void openProxyAccessUrl(PatientContext patientContext, FragmentActivity activity,
										  Appointment appointment, Callable postCompletedCallable)
	{
		new UnverifiedProxyAccessUrlManager(patientContext, activity, appointment, postCompletedCallable).requestUnverifiedProxyAccess();
	}


	/**
	 * Represents the current status of the connection
	 */
	public enum ConnectionStatus
	{
		/**
		 * The connection is in an unknown state.
		 */
		Unknown(-1),
		/**
		 * The connection is currently active.
		 */
		Joined(1),

		/**
		 * The connection has been terminated.
		 */
		Hangup(2),

		/**
		 * User is available in the wait room awaiting to connect to the provider.
		 */
		WaitRoom(3);

		private final int value;

		public static ConnectionStatus getEnum(int value)
		{
			switch (value)
			{
				case 1:
					return Joined;
				case 2:
					return Hangup;
				case 3:
					return WaitRoom;
				default:
					return Unknown;
			}
		}

		public static ConnectionStatus getEnum(String description)
		{
			try
			{
				int value = Integer.valueOf(description);
				return getEnum(value);
			}
			catch (NumberFormatException exception)
			{
				return Unknown;
			}
		}

		ConnectionStatus(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}
}
