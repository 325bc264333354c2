// Stand-in for the ksoap2 library (org.ksoap2), written for this project. Only the members the
// project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: writes Envelope/Header/Body around the body that a subclass writes, and
 * reads an answer's Envelope/Header/Body, handing the Body content to the subclass.
 */
public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The envelope version given to the constructor. */
    public int version;

    /** Header elements to send (kXML2 elements); may be null. */
    public Element[] headerOut;

    /** The object to send in the Body. */
    public Object bodyOut;

    /** What was read from the answer's Body. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes the whole envelope to the serializer. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("xsi", XSI);
        writer.setPrefix("xsd", XSD);
        writer.setPrefix("enc", ENC);
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            writer.startTag(ENV, "Header");
            for (Element header : headerOut) {
                header.write(writer);
            }
            writer.endTag(ENV, "Header");
        }
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.flush();
    }

    /**
     * Reads an envelope. The parser must have namespace processing on and stand before the
     * Envelope start tag. A SOAP Fault in the Body is thrown as {@link SoapFault}.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG
                && ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
            skipElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, ENV, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, ENV, "Envelope");
    }

    /** Writes the Body content (the Body tag itself is already open). */
    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /**
     * Reads the Body content. Called with the parser on the Body start tag; must return with the
     * parser on the Body end tag.
     */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    /** Skips the element whose start tag the parser is on, leaving the parser on its end tag. */
    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
