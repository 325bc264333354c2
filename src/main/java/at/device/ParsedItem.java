/*
 * Holds one parsed value with its key, label, kind, source, owning dispatcher and sequence number.
 * Equality compares values, except when both items have source "group". Then each value is an
 * array of rows, each row a ParsedItem[], compared item by item with recursive equals. hashCode
 * uses only the sequence number, so two items that are equal by value but carry different numbers
 * hash differently.
 */
package at.device;

public class ParsedItem {
    private Object value;
    private String key;
    private String kind;
    private String label, source;
    private ResponseDispatcher owner;
    private long sequenceNumber;

    public ParsedItem(ResponseDispatcher owner, long seqno, Object value, String key, String label, String kind, String source) {
        this.owner = owner;
        this.sequenceNumber = seqno;
        this.value = value;
        this.key = key;
        this.label = label;
        this.kind = kind;
        this.source = source;
    }

    public String getKind() {
        return kind;
    }

    public String getKey() {
        return key;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public String getLabel() {
        return label;
    }

    public String getSource() {
        return source;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ParsedItem))
            return false;

        ParsedItem otherItem = (ParsedItem) other;

        // For example, two groups that each hold one row of two items are equal when both rows
        // have length 2 and each pair at the same index is equal.
        if ("group".equals(otherItem.getSource()) && "group".equals(getSource())) {
            Object[] otherRows = (Object[]) otherItem.getValue();
            Object[] thisRows = (Object[]) getValue();

            if (otherRows.length != thisRows.length) {
                return false;
            }

            for (int j = 0; j < otherRows.length; j++) {
                ParsedItem[] itemRowA = (ParsedItem[]) thisRows[j];
                ParsedItem[] itemRowB = (ParsedItem[]) otherRows[j];

                if (itemRowA.length != itemRowB.length) {
                    return false;
                }

                for (int k = 0; k < itemRowA.length; k++) {
                    ParsedItem itemA = itemRowA[k];
                    ParsedItem itemB = itemRowB[k];
                    if (!itemA.equals(itemB)) {
                        return false;
                    }
                }
            }

            return true;
        } else {
            // Reached when either item is not a group. A null value on this item throws
            // NullPointerException.
            return this.value.equals(otherItem.getValue());
        }
    }


    public Object getValue() {
        return value;
    }

    /**
     * Changing the value changes the result of equals, but not of hashCode.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(sequenceNumber).hashCode();
    }
}
