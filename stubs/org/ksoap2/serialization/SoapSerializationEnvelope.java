// Stand-in for the ksoap2 library (org.ksoap2.serialization), written for this project. Only the
// members the project's code uses are provided. Not the published ksoap2 source.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Envelope that writes a {@link SoapObject} request body and reads the answer into
 * {@link SoapObject} / {@link SoapPrimitive} trees.
 * <p>
 * Writing: the body element is the SoapObject's namespace and name; each property becomes a
 * child element (values: text via toString(), nested SoapObject or KvmSerializable, or
 * xsi:nil for null). With dotNet the body element declares its namespace as the default one
 * and the children are in that namespace (what .NET ASMX services expect); otherwise the
 * children are unqualified. Unless implicitTypes is set, text values carry an xsi:type.
 * <p>
 * Reading: the first element in the Body becomes bodyIn (a SoapObject). An element with child
 * elements, or an empty element, becomes a SoapObject named "anyType" holding the children as
 * properties and the element's attributes; a text-only element becomes a SoapPrimitive, or a
 * String / Boolean when it is typed xsd:string / xsd:boolean.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Do not write xsi:type attributes on values. */
    public boolean implicitTypes;

    /** Write the request the way .NET services expect (children in the body's namespace). */
    public boolean dotNet;

    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Whether the body element gets the id="o0" and enc:root="1" attributes (default true). */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The result carried in the answer: the single child of the response element (null when
     * it has none; a List of the values when it has several).
     */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject response = (SoapObject) bodyIn;
        int count = response.getPropertyCount();
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            return response.getProperty(0);
        }
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values.add(response.getProperty(i));
        }
        return values;
    }

    // ----- writing -----

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut == null) {
            return;
        }
        if (!(bodyOut instanceof SoapObject)) {
            throw new IOException("cannot write body of type " + bodyOut.getClass().getName());
        }
        SoapObject body = (SoapObject) bodyOut;
        String namespace = body.namespace() == null ? "" : body.namespace();
        if (dotNet) {
            writer.setPrefix("", namespace);
        }
        writer.startTag(namespace, body.name());
        if (addAdornments) {
            writer.attribute(null, "id", "o0");
            writer.attribute(ENC, "root", "1");
        }
        writeContent(writer, body, dotNet ? namespace : "");
        writer.endTag(namespace, body.name());
    }

    private void writeContent(XmlSerializer writer, Object value, String childNamespace) throws IOException {
        if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo property = object.propertyInfo(i);
                writeElement(writer, childNamespace, property.name, property.value());
            }
        } else if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            Hashtable<Object, Object> properties = new Hashtable<>();
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo property = new PropertyInfo();
                object.getPropertyInfo(i, properties, property);
                writeElement(writer, childNamespace, property.name, object.getProperty(i));
            }
        } else {
            if (!implicitTypes) {
                writer.attribute(XSI, "type", "xsd:" + xsdType(value));
            }
            writer.text(value.toString());
        }
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
        writer.startTag(namespace, name);
        if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else {
            writeContent(writer, value, namespace);
        }
        writer.endTag(namespace, name);
    }

    private static String xsdType(Object value) {
        if (value instanceof Boolean) {
            return "boolean";
        }
        if (value instanceof Integer) {
            return "int";
        }
        if (value instanceof Long) {
            return "long";
        }
        return "string";
    }

    // ----- reading -----

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            return; // empty Body
        }
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            throw readFault(parser);
        }
        Object body = readElement(parser);
        bodyIn = body instanceof SoapObject ? body : new SoapObject(null, "anyType");
        parser.nextTag(); // Body end tag
    }

    /** Reads a Fault element (parser on its start tag) into a SoapFault. */
    private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String text = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name)) {
                code = parser.nextText();
            } else if ("faultstring".equals(name)) {
                text = parser.nextText();
            } else {
                skipElement(parser);
            }
        }
        return new SoapFault(code, text);
    }

    /**
     * Reads the element whose start tag the parser is on, through its end tag, into a
     * SoapObject, SoapPrimitive, String or Boolean.
     */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String xsiType = null;
        SoapObject object = new SoapObject(namespace, "anyType");
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (XSI.equals(parser.getAttributeNamespace(i))) {
                if ("type".equals(parser.getAttributeName(i))) {
                    xsiType = parser.getAttributeValue(i);
                }
            } else {
                object.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        }

        StringBuilder text = null;
        boolean hasChildren = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                PropertyInfo property = new PropertyInfo();
                property.setName(parser.getName());
                property.setValue(readElement(parser));
                object.addProperty(property);
            } else if (event == XmlPullParser.TEXT) {
                if (text == null) {
                    text = new StringBuilder();
                }
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }

        if (hasChildren || text == null) {
            return object;
        }
        if (xsiType != null) {
            int colon = xsiType.indexOf(':');
            String typeNamespace = parser.getNamespace(colon < 0 ? "" : xsiType.substring(0, colon));
            String typeName = xsiType.substring(colon + 1);
            if (XSD.equals(typeNamespace)) {
                if ("string".equals(typeName)) {
                    return text.toString();
                }
                if ("boolean".equals(typeName)) {
                    String value = text.toString().trim();
                    return "true".equals(value) || "1".equals(value);
                }
            }
        }
        return new SoapPrimitive(text.toString());
    }
}
