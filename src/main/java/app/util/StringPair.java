/*
 * Holds two strings fixed at construction; there are no setters, so only the getters expose them.
 */
package app.util;

public class StringPair {
    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }
}
