package t4;

public final class e_2 {

    /**
     * Null-safe equality in which two nulls are equal.
     */
    public static boolean a(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Determine if the two arrays are both null OR have the same length and equal elements
     *
     * @param a left
     * @param b right
     * @return {@code true} if arrays are equal
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean b(Object[] a, Object[] b) {
        // attempt to shortcut
        if(a == null) {
            return b == null;
        } else if(b == null || a.length != b.length) {
            return false;
        }

        // traverse the array
        for(int i = 0; i < a.length; i++) {
            // Elements are compared with a, so null elements match only null.
            if(!a(a[i], b[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Appends the hash code of a value (0 for null) to a running hash.
     *
     * @param hash the starting point
     * @param value the value to append
     * @return hash complete with value
     */
    public static int d(int hash, Object value) {
        return c(hash, value != null? value.hashCode() : 0);
    }

    public static int c(int hash, int value) {
        // For example, c(17, 5) = 17 * 37 + 5 = 634. Int overflow wraps silently.
        return hash * 37 + value;
    }

}
