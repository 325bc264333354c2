// Stand-in for the app's SOAP back end (the "Manager" web service), written for this project:
// builds the XML of an answer. Part of standin.manager.ManagerServer.
package standin.manager;

import org.w3c.dom.Element;

/**
 * XML text with no whitespace between elements (the app reads some answers by child position).
 * Empty text gives an empty element, which the app's SOAP client reads as "anyType{}".
 */
final class Xml {
    private final StringBuilder text = new StringBuilder();

    /** Opens an element; attributes as name, value pairs. */
    Xml open(String name, String... attributes) {
        text.append('<').append(name);
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            text.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
        }
        return raw(">");
    }

    Xml empty(String name, String... attributes) {
        open(name, attributes).text.setLength(text.length() - 1);
        return raw("/>");
    }

    Xml close(String name) {
        return raw("</" + name + ">");
    }

    Xml leaf(String name, String value) {
        return value == null || value.isEmpty() ? empty(name) : open(name).raw(escape(value)).close(name);
    }

    /** An element whose children are leaves from a record's attributes, given as "Child=attribute". */
    Xml record(String name, Element record, String... leaves) {
        open(name);
        for (String leaf : leaves) {
            leaf(leaf.substring(0, leaf.indexOf('=')), ManagerData.attr(record, leaf.substring(leaf.indexOf('=') + 1)));
        }
        return close(name);
    }

    /** A wrapper element holding a record element (see record) per record. */
    Xml records(String wrapper, String name, Iterable<Element> records, String... leaves) {
        open(wrapper);
        records.forEach(record -> record(name, record, leaves));
        return close(wrapper);
    }

    Xml raw(String xml) {
        text.append(xml);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
