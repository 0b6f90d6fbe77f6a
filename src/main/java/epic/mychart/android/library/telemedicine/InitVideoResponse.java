/*
 * Holds the result of initializing a video visit: the visit key, a status code, an error object,
 * whether the patient may join and, if not, why. It is filled either by parseXml from the server's
 * XML or by the Parcel constructor. The two nested enums turn numeric codes into constants, and an
 * unknown or non-numeric code falls back to the undefined constant. The Parcel fields are written
 * in this order: key, status int, error, one-element boolean array, reason int. The Parcel
 * constructor must read them in that same order.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitVideoResponse implements IParcelable
{

	/**
	 * Starts as an empty string, so the key is never null unless the XML or the Parcel supplies
	 * null.
	 */
	private String mVideoVisitKey = "";
	private Status mStatus;
	/**
	 * Final and created in each constructor, so the error tag can be parsed into it in place.
	 */
	private final VideoError mVideoError;
	private boolean mCanJoinVideoVisit = false;
	/**
	 * Keeps UNDEFINED until a CannotJoinReason element is parsed.
	 */
	private TelemedicineCannotJoinReason mCannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;

	public InitVideoResponse()
	{
		mVideoError = new VideoError();
	}

	//use for Parcelable
	public InitVideoResponse(Parcel in)
	{
		// Reads the fields in the exact order that writeToParcel writes them; reordering either
		// side would shift every later value.
		mVideoVisitKey = in.readString();
		mStatus = Status.getEnum(in.readInt());
		mVideoError = in.readParcelable(VideoError.class.getClassLoader());
		boolean[] temp = new boolean[1];
		in.readBooleanArray(temp);
		mCanJoinVideoVisit = temp[0];
		mCannotJoinReason = TelemedicineCannotJoinReason.getEnum(in.readInt());
	}

	private void setCanJoinVideoVisit(Boolean canJoinVideoVisit)
	{
		mCanJoinVideoVisit = canJoinVideoVisit;
	}

	private void setCannotJoinReason(TelemedicineCannotJoinReason cannotJoinReason)
	{
		mCannotJoinReason = cannotJoinReason;
	}

	public String getVideoVisitKey()
	{
		return mVideoVisitKey;
	}

	public void setVideoVisitKey(String videoVisitKey)
	{
		mVideoVisitKey = videoVisitKey;
	}

	public void setStatus(Status status)
	{
		mStatus = status;
	}

	@Override
	public void parseXml(XmlPullParser pullParser, String startTag) throws IOException, XmlPullParserException
	{
		int eventType = pullParser.next();
		while (XmlUtil.isInElement(pullParser, eventType, startTag))
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String tagName = XmlUtil.getLocalName(pullParser);
				if (tagName.equalsIgnoreCase("VideoVisitKey"))
				{
					setVideoVisitKey(pullParser.nextText());
				}
				else if (tagName.equalsIgnoreCase("Status"))
				{
					setStatus(Status.getEnum(pullParser.nextText()));
				}
				else if (tagName.equalsIgnoreCase("error"))
				{
					// Passes the tag name so the nested parser consumes the whole error element
					// before the outer loop continues.
					mVideoError.parseXml(pullParser, tagName);
				}
				else if (tagName.equalsIgnoreCase("CanJoinVideoVisit"))
				{
					setCanJoinVideoVisit(Boolean.parseBoolean(pullParser.nextText()));
				}
				else if (tagName.equalsIgnoreCase("CannotJoinReason"))
				{
					setCannotJoinReason(TelemedicineCannotJoinReason.getEnum(pullParser.nextText()));
				}
			}
			eventType = pullParser.next();
		}
	}

	public static final Parcelable.Creator<InitVideoResponse> CREATOR = new Parcelable.Creator<InitVideoResponse>()
	{
		@Override
		public InitVideoResponse createFromParcel(Parcel in)
		{
			return new InitVideoResponse(in);
		}

		@Override
		public InitVideoResponse[] newArray(int size)
		{
			return new InitVideoResponse[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mVideoVisitKey);
		dest.writeInt(mStatus.getValue());
		dest.writeParcelable(mVideoError, flags);
		dest.writeBooleanArray(new boolean[] { mCanJoinVideoVisit });
		dest.writeInt(mCannotJoinReason.getValue());
	}

	/**
	 * Possible status values for the initialize video visit response
	 */
	public enum Status
	{
		/**
		 * Each constant carries its numeric server code, and -1 marks an unrecognized code.
		 */
		Undefined(-1), Unsuccessful(0), Successful(1);

		private int mValue;

		Status(int value)
		{
			mValue = value;
		}

		public int getValue()
		{
			return mValue;
		}

		public static Status getEnum(String description)
		{
			try
			{
				// A call such as getEnum("1") parses the text and returns Successful. Text like
				// "abc", or null, throws NumberFormatException and yields Undefined.
				int value = Integer.valueOf(description);
				return getEnum(value);
			}
			catch (NumberFormatException exception)
			{
				return Undefined;
			}
		}

		//use for parcelable
		public static Status getEnum(int value)
		{
			// Any value other than 0 or 1, for example 7, falls to the default case and returns
			// Undefined.
			switch (value)
			{
				case 0:
					return Unsuccessful;
				case 1:
					return Successful;
				default:
					return Undefined;
			}
		}

	}

	public enum TelemedicineCannotJoinReason
	{
		NONE(0),
		OUTSIDE_WINDOW(1),
		ECHECK_IN_INCOMPLETE(2),
		CONFERENCE_FULL(3),
		HAS_DENY_JOINING_VISIT_SECURITY_POINT(4),
		RULE_PREVENTING_JOINING_VIDEO_VISIT(5),
		UNDEFINED(-1)
		;

		private int value;

		TelemedicineCannotJoinReason(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		public static TelemedicineCannotJoinReason getEnum(String description)
		{
			try
			{
				int value = Integer.valueOf(description);
				return getEnum(value);
			}
			catch (NumberFormatException exception)
			{
				return UNDEFINED;
			}
		}

		//use for parcelable
		public static TelemedicineCannotJoinReason getEnum(int value)
		{
			// Scans all constants for a matching code. For example, 3 returns CONFERENCE_FULL, -1
			// matches UNDEFINED itself, and 9 finds no match and returns UNDEFINED.
			for (TelemedicineCannotJoinReason un : TelemedicineCannotJoinReason.values())
			{
				if (un.value == value)
				{
					return un;
				}
			}
			return UNDEFINED;
		}
	}

}
