package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.net.NetworkInfo;

import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.NetworkUtils;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StreamUtils;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

/**
 * The purpose of this class is to be able to ask for an item from the server and 
 * get a response that contains all of the information about what the server sent us.
 * An object returned may be null if the request was unsuccessful.
 */
public class ServerResponse
{
	// The page title.
	private String title = "";
	// The url.
	private String url = "";
	// The contents of the server response.
	private String content = "";
	// The returned body of the server response.
	private Object body;
	// Result code.
	private int statusCode = -1;
	// Result message.
	private String statusMessage = "";
	// An exception generated processing the request.
	private Throwable exception = null;
	// Whether a server response was received.
	private boolean responseReceived = false;
	// Whether secure or not.
	private boolean secure = false;
	// The type of network currently connected to.
	private String networkType;
	// The community link status header.
	private String communityLinkStatus = "";
	// True if the community status has a DXR link.
	private boolean communityHasDxrLink = false;

	/**
	 * Constructor.
	 */
	public ServerResponse()
	{
	}

	/**
	 * Constructor.
	 * @param ex  An exception we got before attempting to make a server call.  Such exceptions mean we think there is something wrong
	 * with the server response, and other processing should try and recover.
	 */
	public ServerResponse(Exception ex)
	{
		setException(ex);
	}

	// Reads the body of the response and saves it.
	private void readBody(HttpURLConnection conn)
	{
		if (conn == null)
		{
			// Leaves body and content unchanged when there is no connection.
			return;
		}
		Reader rdrIn = null;
		InputStream input = null;
		BufferedInputStream bufInput = null;
		try
		{
			input = conn.getInputStream();
			bufInput = new BufferedInputStream(input);
			StringBuilder buffer = new StringBuilder();
			int bytes_read;
			char[] buf = new char[8192];

			// Pick the encoding from a UTF-16 byte order mark, if present
			int firstByte, secondByte;
			// Peeks two bytes for a byte order mark and then resets, so the reader still sees the
			// mark.
			bufInput.mark(2);
			firstByte = bufInput.read();
			if (firstByte >= 0) // Don't try to read it if we're at the end of the stream
			{
				secondByte = bufInput.read();
				bufInput.reset();
				Charset readEncoding = null;
				// Both big- and little-endian marks select UTF-16; any other start uses the
				// default charset.
				if ((firstByte == 0xfe) && (secondByte == 0xff))
				{
					readEncoding = ColorUtil2.UTF16_CHARSET;
				}
				else if ((firstByte == 0xff) && (secondByte == 0xfe))
				{
					readEncoding = ColorUtil2.UTF16_CHARSET;
				}
				else
				{
					readEncoding = ColorUtil2.ISO_8859_15_CHARSET;
				}
				rdrIn = new InputStreamReader(bufInput, readEncoding);
			}
			// The reader stays null for an empty stream, so the body becomes an empty string.
			if (rdrIn != null)
			{

				while ((bytes_read = rdrIn.read(buf)) > -1)
				{
					buffer.append(buf, 0, bytes_read);
				}
			}
			body = content = buffer.toString();
		}
		catch (IOException ex)
		{
			// A read failure keeps earlier content and body but records the exception.
			setException(ex);
			return;
		}
		finally
		{
			StreamUtils.closeQuietly(rdrIn);
			StreamUtils.closeQuietly(bufInput);
			StreamUtils.closeQuietly(input);
		}
	}

	/**
	 * Determines if the given Throwable is associated with a security error.
	 * @param ex  The Throwable to check.
	 * @return  True if the Throwable or one of its causes is a GeneralSecurityException or a SSLException, false otherwise.
	 */
	private boolean isSecurityException(Throwable ex)
	{
		// Walks the cause chain until a security exception or a null cause is found.
		if (ex == null)
		{
			return false;
		}
		if ((ex instanceof GeneralSecurityException) || (ex instanceof SSLException))
		{
			return true;
		}
		return isSecurityException(ex.getCause());
	}

	// Reads the status code and message from the response.
	private void readStatus(HttpURLConnection connection)
	{
		if (connection == null)
		{
			return;
		}
		try
		{
			// Failures are recorded as the exception, and isSuccess then returns false.
			statusCode = connection.getResponseCode();
			statusMessage = connection.getResponseMessage();
		}
		catch (Exception ex)
		{
			setException(ex);
		}
	}

	// Reads the session ticket from the response.
	private void readAuthenticatorHeader(HttpURLConnection connection)
	{
		// Update the session ticket with the new ticket.
		String sta = connection.getHeaderField("X-Epic-Authenticator");
		// Updates the ticket only when the header is present and a session ticket exists.
		if (!StringUtils.isBlank(sta) && SessionState.getSessionTicket() != null)
		{
			SessionState.getSessionTicket().updateTicket(sta);
		}
	}

	/**
	 * Returns the exception generated during processing, if any.
	 */
	public Throwable getException()
	{
		return exception;
	}

	/**
	 * Returns the URL that this response came from.
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * Returns the contents of the server response.
	 */
	public String getContent()
	{
		return content;
	}

	/**
	 * Returns the body in its parsed form.
	 */
	public Object getBody()
	{
		return body;
	}

	/**
	 * Returns the status code of the response.
	 */
	public int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * Returns the status message of the response.
	 */
	public String getStatusMessage()
	{
		return statusMessage;
	}

	/**
	 * Returns true if the request was secure, false otherwise.
	 */
	public boolean isSecure()
	{
		return secure;
	}

	/**
	 * Returns the title of the response.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns true if the header has a DXR link.
	 */
	public boolean hasDxrLink()
	{
		return communityHasDxrLink;
	}

	/**
	 * Returns true if the response has an exception attached to it, false if not.
	 * In such cases, the generated exception will be in 'exception'.
	 */
	public boolean hasException()
	{
		return (exception != null);
	}

	/**
	 * Returns true if the request successfully got a server response. Note that success here doesn't mean that a valid body was
	 * retrieved, or anything like that. It could be a result like "data not found", or something very specific to the request.
	 */
	public boolean isSuccess()
	{
		// An exception or a status outside 200 to 300 also counts as failure.
		if (!responseReceived)
		{
			return false;
		}
		return exception == null && statusCode >= 200 && statusCode <= 300;
	}

	/**
	 * Returns true if the exception was a security error.
	 */
	public boolean isSecurityError()
	{
		return isSecurityException(exception);
	}

	/**
	 * Reports this ServerResponse as an issue so it can be analyzed.
	 */
	public void reportIssue(Activity activity)
	{
		if (activity != null)
		{
			NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(activity);
			if (networkInfo != null)
			{
				networkType = networkInfo.getTypeName();
			}
		}
		// Reports carry a placeholder org before login and "NULL" when no network type is known.
		String org = CustomStrings.getCurrentKey() == null ? "***PRELOGIN***" : CustomStrings.getCurrentKey();
		String networkTypeName = (networkType == null) ? "NULL" : networkType;
		new ReportableIssue(getTitle(), getUrl(), getStatusCode(), getStatusMessage(), org, getException(), networkTypeName).submit();
	}

	/**
	 * Processes the response from the server, assuming the given connection has been connected.
	 * @param blnCheckAuthenticator  If true, attempts to read and process the authenticator header.
	 */
	public void processResponse(HttpURLConnection connection, boolean blnCheckAuthenticator)
	{
		// responseReceived is set only after the status is read, so isSuccess sees the real code.
		readStatus(connection);
		responseReceived = true;
		if (isSuccess())
		{
			if(blnCheckAuthenticator)
            {
                readAuthenticatorHeader(connection);

                if(SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED))
                {
                    communityLinkStatus = connection.getHeaderField("COMMUNITY_LINK_STATUS");
                    communityHasDxrLink = !StringValidator.isEmpty(connection.getHeaderField("COMMUNITY_HAS_DXR_LINK"))
                            && connection.getHeaderField("COMMUNITY_HAS_DXR_LINK").equalsIgnoreCase("true");
                }
            }
			// The body is read only for successful responses, after the headers.
			readBody(connection);
		}
	}

	/**
	 * Resets the object's properties to their defaults.
	 */
	public void reset()
	{
		// url, secure and the community fields are not reset.
		title = "";
		content = "";
		statusCode = -1;
		statusMessage = "";
		exception = null;
		responseReceived = false;
		body = null;
		networkType = "";
	}

	/**
	 * Sets the content for this server response.
	 * @param sContent The response content.
	 * @param blnMarkSuccess If statusCode and responseReceived should be set to a successful response.
	 */
	public void setContent(String sContent, boolean blnMarkSuccess)
	{
		content = sContent;
		// A blank content string never marks the response as successful.
		if(blnMarkSuccess && !StringUtils.isBlank(content))
		{
			statusCode = HttpURLConnection.HTTP_OK;
			responseReceived = true;
		}
	}

	/**
	 * Sets the generated exception for this server response.
	 */
	public void setException(Throwable ex)
	{
		exception = ex;
	}

	/**
	 * Sets the url of this server response.
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Sets the body of this response.
	 */
	public void setBody(Object objBody)
	{
		body = objBody;
	}

	/**
	 * Sets whether the response was secure.
	 */
	public void setSecure(boolean blnSecure)
	{
		secure = blnSecure;
	}

	/**
	 * Sets the title for this response.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Returns true if the header has a DXR link, as {@link #hasDxrLink()} does.
	 */
	public boolean getCommunityHasDxrLink()
	{
		return hasDxrLink();
	}

	/**
	 * Returns the exception generated during processing, as {@link #getException()} does.
	 */
	public Throwable getThrowable()
	{
		return getException();
	}

	public String getCommunityLinkStatus()
	{
		return communityLinkStatus;
	}
}
