/*
 * Static facade over e_2 and f_2: a and c forward to e_2, and f, g and h to f_2, each passing its
 * arguments through unchanged.
 */
package t3;

import java.util.List;

public final class b_2 extends f_2 {
    public static List a(Object[] array) {
        return e_2.a(array);
    }

    public static Object[] c(Object[] source, Object[] target, int offset, int start, int end, int flags, Object marker) {
        return e_2.c(source, target, offset, start, end, flags, marker);
    }

    public static char f(char[] chars) {
        return f_2.f(chars);
    }

    public static Object g(Object[] array) {
        return f_2.g(array);
    }

    public static List h(Object[] array) {
        return f_2.h(array);
    }
}
