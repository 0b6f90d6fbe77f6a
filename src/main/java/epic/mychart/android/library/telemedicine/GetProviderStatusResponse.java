/*
 * Holds a single flag saying whether the provider is connected, filled either from an XML response
 * or from a Parcel. parseXml reads the IsProviderConnected element inside startTag. The Parcel
 * constructor and writeToParcel each pass the flag as a one-element boolean array, so the two must
 * change together.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetProviderStatusResponse implements IParcelable
{

	private boolean mProviderConnected;

	public GetProviderStatusResponse(){}

	//use for Parcelable
	public GetProviderStatusResponse(Parcel in)
	{
		// Reads the one-element boolean array that writeToParcel writes; the array length must
		// match what was written.
		boolean[] temp = new boolean[1];
		in.readBooleanArray(temp);
		mProviderConnected = temp[0];
	}

	public boolean getProviderConnected()
	{
		return mProviderConnected;
	}

	public void setProviderConnected(boolean providerConnected)
	{
		mProviderConnected = providerConnected;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeBooleanArray(new boolean[] { mProviderConnected });
	}

	public static final Parcelable.Creator<GetProviderStatusResponse> CREATOR = new Parcelable.Creator<GetProviderStatusResponse>()
	{
		@Override
		public GetProviderStatusResponse createFromParcel(Parcel in)
		{
			return new GetProviderStatusResponse(in);
		}

		@Override
		public GetProviderStatusResponse[] newArray(int size)
		{
			return new GetProviderStatusResponse[size];
		}
	};

	@Override
	public void parseXml(XmlPullParser pullParser, String startTag) throws IOException, XmlPullParserException
	{
		int eventType = pullParser.next();
		// Steps through events until the parser leaves the startTag element, so unrelated elements
		// inside it are skipped.
		while (XmlUtil.isInElement(pullParser, eventType, startTag))
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String tagName = XmlUtil.getLocalName(pullParser);
				if (tagName.equalsIgnoreCase("IsProviderConnected"))
				{
					// Boolean.parseBoolean returns true only for "true" in any letter case, so an
					// empty or other value leaves the flag false.
					setProviderConnected(Boolean.parseBoolean(pullParser.nextText()));
				}
			}
			eventType = pullParser.next();
		}
	}

}
