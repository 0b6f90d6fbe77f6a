/*
 * Models a SOAP Fault as four SoapNode parts: code, reason, detail and actor. parseXml walks the
 * fault element and hands each matching child to the matching node's own parseXml, which fills
 * that node in place. The nodes can also travel through a Parcel, where they are written and read
 * in the same fixed order.
 */
package epic.mychart.android.library.soapobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object representation of a Fault node in a SOAP response.
 *
 */
public class SoapFault implements IParcelable {
    private final SoapNode code;
    private final SoapNode reason;
    private final SoapNode detail;
    private final SoapNode actor;

    /**
     * The nodes are created here because parseXml fills existing nodes rather than replacing them,
     * and the fields are final.
     */
    public SoapFault(){
        code = new SoapNode();
        reason = new SoapNode();
        detail = new SoapNode();
        actor = new SoapNode();
    }

    /**
     * Must read the four nodes in the order writeToParcel writes them: code, reason, detail,
     * actor.
     */
    public SoapFault(Parcel data) {
        this.code = data.readParcelable(SoapNode.class.getClassLoader());
        this.reason = data.readParcelable(SoapNode.class.getClassLoader());
        this.detail = data.readParcelable(SoapNode.class.getClassLoader());
        this.actor = data.readParcelable(SoapNode.class.getClassLoader());
    }

    @Override
    public int describeContents(){return 0;}

    public static final Parcelable.Creator<SoapFault> CREATOR = new Parcelable.Creator<SoapFault>(){
        @Override
        public SoapFault createFromParcel(Parcel in){
            return new SoapFault(in);
        }

        @Override
        public SoapFault[] newArray(int size){
            return new SoapFault[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.code, flags);
        dest.writeParcelable(this.reason, flags);
        dest.writeParcelable(this.detail, flags);
        dest.writeParcelable(this.actor, flags);
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException{
        int event = parser.next();
        while(XmlUtil.isInElement(parser, event, startTag)){
            if(event == XmlPullParser.START_TAG){
                // Child names match ignoring case, and other children are skipped. Each matched
                // child is parsed with its expected tag name as the start tag, so the node's own
                // loop advances the parser through that child before this loop calls parser.next()
                // again.
                String n = XmlUtil.getLocalName(parser);

                if(n.equalsIgnoreCase("Code")){
                    this.code.parseXml(parser, "Code");
                }else if(n.equalsIgnoreCase("Reason")){
                    this.reason.parseXml(parser, "Reason");
                }else if(n.equalsIgnoreCase("Detail")){
                    this.detail.parseXml(parser, "Detail");
                }else if(n.equalsIgnoreCase("Actor")){
                    this.actor.parseXml(parser, "Actor");
                }
            }

            event = parser.next();
        }
    }
}
