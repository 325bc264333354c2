// Part of the stand-in event-log REST API (see EventLogServer), written for this project: JSON
// read into maps, lists, strings, numbers, booleans and null, and written back, with the JDK alone
// (the start command runs the stand-ins with nothing else on the class path).
package standin.eventlog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.swiftly.SwiftlyServer;

final class Json {
    private final String text;
    private int at;

    private Json(String text) {
        this.text = text;
    }

    /** The value of the text; IllegalArgumentException when it is not JSON. */
    static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        json.space();
        if (json.at != text.length()) {
            throw json.error();
        }
        return value;
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.charAt(out.length() - 1) == '{' ? "" : ",");
                write(entry.getKey().toString(), out);
                out.append(':');
                write(entry.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.charAt(out.length() - 1) == '[' ? "" : ",");
                write(item, out);
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"').append(SwiftlyServer.escape((String) value)).append('"');
        } else {
            out.append(value);
        }
    }

    private Object value() {
        space();
        char c = at < text.length() ? text.charAt(at) : 0;
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            at++;
            space();
            if (!skip('}')) {
                do {
                    space();
                    Object key = value();
                    space();
                    expect(':');
                    map.put((String) key, value());
                    space();
                } while (skip(','));
                expect('}');
            }
            return map;
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            at++;
            space();
            if (!skip(']')) {
                do {
                    list.add(value());
                    space();
                } while (skip(','));
                expect(']');
            }
            return list;
        } else if (c == '"') {
            StringBuilder out = new StringBuilder();
            at++;
            while (at < text.length() && text.charAt(at) != '"') {
                char next = text.charAt(at++);
                if (next == '\\' && at < text.length()) {
                    char escaped = text.charAt(at++);
                    if (escaped == 'u' && at + 4 <= text.length()) {
                        out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                    } else {
                        int index = "bfnrt".indexOf(escaped);
                        // Any other escaped character stands for itself, so \", \\ and \/ read as
                        // in standard JSON, but an escape that JSON does not allow, such as \q,
                        // gives q here instead of an error.
                        out.append(index >= 0 ? "\b\f\n\r\t".charAt(index) : escaped);
                    }
                } else {
                    out.append(next);
                }
            }
            expect('"');
            return out.toString();
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (text.startsWith(word, at)) {
                at += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = at;
        while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
            at++;
        }
        try {
            String number = text.substring(start, at);
            // Only an optional minus followed by digits makes a Long, so 12 gives 12L while 1.5,
            // 1e3 and 12.0 give a Double. The scan also lets a leading plus through, so +5 reads
            // as 5.0, where standard JSON refuses it.
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        } catch (NumberFormatException e) {
            throw error();
        }
    }

    private void space() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
    }

    private boolean skip(char c) {
        if (at < text.length() && text.charAt(at) == c) {
            at++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!skip(c)) {
            throw error();
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Not JSON at " + at);
    }
}
