/*
 * Static facade in which each method forwards its arguments unchanged to the same-named method of
 * another class: b to i_2; e, f and g to j_2; h to k_2; i to o_2; and j, m and p to r_2. It adds
 * no logic of its own.
 */
package t3;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class h_2 extends r_2 {
    public static List b(Object element) {
        return i_2.b(element);
    }

    public static List e(Object... elements) {
        return j_2.e(elements);
    }

    public static List f(List list) {
        return j_2.f(list);
    }

    public static void g() {
        j_2.g();
    }

    public static int h(Iterable iterable, int fallback) {
        return k_2.h(iterable, fallback);
    }

    public static boolean i(Collection collection, Iterable elements) {
        return o_2.i(collection, elements);
    }

    public static Object j(Iterable iterable) {
        return r_2.j(iterable);
    }

    public static List m(Iterable iterable) {
        return r_2.m(iterable);
    }

    public static Set p(Iterable iterable) {
        return r_2.p(iterable);
    }
}
