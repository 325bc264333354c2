// Stand-in for Firebase Realtime Database (firebase-database is not served here), written for this
// project: turns values given to setValue/updateChildren into tree nodes, and nodes back into
// plain values (getValue()) or model objects (getValue(Class)).
//
// Tree nodes are String, Long, Double, Boolean or a TreeMap<String, Object> in key order; a node
// is never changed once it is in the tree. Empty maps and nulls are no data. A List is stored as
// a map with the keys "0", "1", ... Model objects are written through their public getters
// (getX, isX) and public fields and read back through a no-argument constructor and public
// setters or fields. @Exclude on the getter, the setter or the field of the same name (of any
// visibility) keeps a property out. Keys a model cannot take are skipped, with a warning unless
// the class is marked @IgnoreExtraProperties.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns values from the app into the immutable nodes that Repo stores, and turns nodes back into
 * plain values or model objects. A write recurses through toNode with a depth count and an
 * identity set of the containers still open, so a value that refers to itself ends in a
 * DatabaseException rather than endless recursion. A read goes from toObject through convert,
 * which picks a branch by the raw target type, to toBean and Property.write, which call convert
 * again for each field. Reflected properties are found once per class and kept in PROPERTIES.
 */
final class ValueMapper {
    private static final String TAG = "FirebaseDatabase";
    private static final int MAX_DEPTH = 100;
    private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new ConcurrentHashMap<>();

    private ValueMapper() {
    }

    // ---------------------------------------------------------------- writing

    /** The tree node for a value; null means no data. Throws DatabaseException if it cannot be stored. */
    static Object toNode(Object value) {
        return toNode(value, 0, new IdentityHashMap<>());
    }

    private static Object toNode(Object value, int depth, IdentityHashMap<Object, Boolean> open) {
        if (depth > MAX_DEPTH) {
            throw new DatabaseException("Value is nested more than " + MAX_DEPTH + " levels deep");
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof ServerValue) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Arrays cannot be stored, use a List: " + value.getClass().getName());
        }
        if (open.put(value, Boolean.TRUE) != null) {
            throw new DatabaseException("Value refers to itself: " + value.getClass().getName());
        }
        try {
            TreeMap<String, Object> map = new TreeMap<>(Repo.KEY_ORDER);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!(e.getKey() instanceof String)) {
                        throw new DatabaseException("Map keys must be Strings, found " + e.getKey());
                    }
                    String key = (String) e.getKey();
                    Repo.checkKey(key);
                    putNode(map, key, toNode(e.getValue(), depth + 1, open));
                }
            } else if (value instanceof Collection) {
                int index = 0;
                for (Object item : (Collection<?>) value) {
                    putNode(map, String.valueOf(index++), toNode(item, depth + 1, open));
                }
            } else {
                for (Property p : properties(value.getClass()).values()) {
                    if (p.getter != null || p.field != null) {
                        putNode(map, p.name, toNode(p.read(value), depth + 1, open));
                    }
                }
            }
            return map.isEmpty() ? null : map;
        } finally {
            open.remove(value);
        }
    }

    private static void putNode(Map<String, Object> map, String key, Object node) {
        if (node != null) {
            map.put(key, node);
        }
    }

    /** Whole numbers become Long, the rest Double. */
    static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return n.longValue();
        }
        double d = n.doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new DatabaseException("NaN and infinite numbers cannot be stored");
        }
        if (d == Math.rint(d) && Math.abs(d) < 9.0E18) {
            return (long) d;
        }
        return d;
    }

    // ---------------------------------------------------------------- reading

    /** A fresh plain copy of a node: Strings, Longs, Doubles, Booleans, Maps and Lists. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            int index = Repo.indexKey((String) key);
            if (index < 0) {
                max = -1;
                break;
            }
            max = Math.max(max, index);
        }
        // Keys 0..n that are mostly filled read back as a List, as they were most likely written.
        if (max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            copy.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static <T> T toObject(Object node, Class<T> type) {
        Class<?> boxed = box(type);
        return (T) boxed.cast(convert(node, type));
    }

    private static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return toPlain(node);
        }
        if (raw == String.class) {
            return expect(node, String.class, raw);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return expect(node, Boolean.class, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            return toNumber((Number) expect(node, Number.class, raw), raw);
        }
        if (raw.isEnum()) {
            String name = (String) expect(node, String.class, raw);
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(name)) {
                    return constant;
                }
            }
            throw new DatabaseException("No constant " + name + " in " + raw.getName());
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<?, ?> source = (Map<?, ?>) expect(node, Map.class, raw);
            Type valueType = typeArgument(type, 1);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) newContainer(raw);
            for (Map.Entry<?, ?> e : source.entrySet()) {
                map.put((String) e.getKey(), convert(e.getValue(), valueType));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Map<?, ?> source = (Map<?, ?>) expect(node, Map.class, raw);
            Type itemType = typeArgument(type, 0);
            @SuppressWarnings("unchecked")
            Collection<Object> items = (Collection<Object>) newContainer(raw);
            for (Object child : source.values()) {
                items.add(convert(child, itemType));
            }
            return items;
        }
        if (raw.isArray()) {
            throw new DatabaseException("Arrays cannot be read, use a List: " + raw.getName());
        }
        return toBean((Map<?, ?>) expect(node, Map.class, raw), raw);
    }

    private static Object toBean(Map<?, ?> source, Class<?> raw) {
        Object bean;
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            accessible(constructor);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException(raw.getName() + " has no constructor without arguments");
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new DatabaseException("Could not create " + raw.getName(), e);
        }
        Map<String, Property> properties = properties(raw);
        for (Map.Entry<?, ?> e : source.entrySet()) {
            String key = (String) e.getKey();
            Property p = properties.get(key);
            if (p == null) {
                for (Property candidate : properties.values()) {
                    if (candidate.name.equalsIgnoreCase(key)) {
                        p = candidate;
                        break;
                    }
                }
            }
            if (p == null || !p.writable()) {
                if (!raw.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter or field for " + key + " on " + raw.getName());
                }
                continue;
            }
            p.write(bean, e.getValue());
        }
        return bean;
    }

    private static Object expect(Object node, Class<?> kind, Class<?> target) {
        if (!kind.isInstance(node)) {
            throw new DatabaseException("Cannot convert a value of type " + node.getClass().getName()
                    + " to " + target.getName());
        }
        return node;
    }

    private static Object toNumber(Number n, Class<?> target) {
        Class<?> t = box(target);
        if (t == Double.class) {
            return n.doubleValue();
        }
        if (t == Float.class) {
            return n.floatValue();
        }
        if (!(n instanceof Long)) {
            throw new DatabaseException("Cannot convert " + n + " to " + target.getName());
        }
        long v = n.longValue();
        if (t == Long.class) {
            return v;
        }
        if (t == Integer.class && v == (int) v) {
            return (int) v;
        }
        if (t == Short.class && v == (short) v) {
            return (short) v;
        }
        if (t == Byte.class && v == (byte) v) {
            return (byte) v;
        }
        throw new DatabaseException("Cannot convert " + n + " to " + target.getName());
    }

    private static Object newContainer(Class<?> raw) {
        if (raw.isInterface() || Modifier.isAbstract(raw.getModifiers())) {
            if (SortedMap.class.isAssignableFrom(raw)) {
                return new TreeMap<String, Object>();
            }
            if (Map.class.isAssignableFrom(raw)) {
                return new HashMap<String, Object>();
            }
            if (Set.class.isAssignableFrom(raw)) {
                return new HashSet<Object>();
            }
            return new ArrayList<Object>();
        }
        try {
            return raw.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + raw.getName(), e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return rawClass(((TypeVariable<?>) type).getBounds()[0]);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Arrays cannot be read, use a List");
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return Void.class;
    }

    // ---------------------------------------------------------------- model properties

    private static final class Property {
        final String name;
        Method getter;
        Method setter;
        Field field;

        Property(String name) {
            this.name = name;
        }

        boolean writable() {
            return setter != null || (field != null && !Modifier.isFinal(field.getModifiers()));
        }

        Object read(Object bean) {
            try {
                return getter != null ? getter.invoke(bean) : field.get(bean);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new DatabaseException("Could not read " + name + " of " + bean.getClass().getName(), e);
            }
        }

        void write(Object bean, Object node) {
            Type type = setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
            Object value = convert(node, type);
            if (value == null && rawClass(type).isPrimitive()) {
                return;
            }
            try {
                if (setter != null) {
                    setter.invoke(bean, value);
                } else {
                    field.set(bean, value);
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new DatabaseException("Could not set " + name + " of " + bean.getClass().getName(), e);
            }
        }
    }

    /** The properties of a model class by name, without the excluded ones. */
    private static Map<String, Property> properties(Class<?> c) {
        // Property names here come only from the names of accessors and fields. The library also
        // renames a property through @PropertyName, which this mapper never reads, so such a model
        // is stored and read under its Java names here.
        Map<String, Property> cached = PROPERTIES.get(c);
        if (cached != null) {
            return cached;
        }
        Map<String, Property> found = new TreeMap<>();
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                    || m.isBridge() || m.isSynthetic()) {
                continue;
            }
            String n = m.getName();
            int params = m.getParameterTypes().length;
            Class<?> ret = m.getReturnType();
            if (params == 0 && n.startsWith("get") && n.length() > 3 && ret != void.class) {
                Property p = found.computeIfAbsent(propertyName(n.substring(3)), Property::new);
                if (p.getter == null) p.getter = accessible(m);
            } else if (params == 0 && n.startsWith("is") && n.length() > 2
                    && (ret == boolean.class || ret == Boolean.class)) {
                Property p = found.computeIfAbsent(propertyName(n.substring(2)), Property::new);
                if (p.getter == null) p.getter = accessible(m);
            } else if (params == 1 && n.startsWith("set") && n.length() > 3) {
                Property p = found.computeIfAbsent(propertyName(n.substring(3)), Property::new);
                if (p.setter == null) p.setter = accessible(m);
            }
        }
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                Property p = found.computeIfAbsent(f.getName(), Property::new);
                if (p.field == null) p.field = accessible(f);
            }
        }
        Map<String, Property> result = new LinkedHashMap<>();
        for (Property p : found.values()) {
            if (!excluded(c, p)) {
                result.put(p.name, p);
            }
        }
        PROPERTIES.put(c, result);
        return result;
    }

    private static boolean excluded(Class<?> c, Property p) {
        if ((p.getter != null && p.getter.isAnnotationPresent(Exclude.class))
                || (p.setter != null && p.setter.isAnnotationPresent(Exclude.class))
                || (p.field != null && p.field.isAnnotationPresent(Exclude.class))) {
            return true;
        }
        String isName = "is" + Character.toUpperCase(p.name.charAt(0)) + p.name.substring(1);
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if ((f.getName().equals(p.name) || f.getName().equals(isName))
                        && f.isAnnotationPresent(Exclude.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** "User_Name" gives "user_Name", "URL" gives "url": the leading capitals are lowered. */
    private static String propertyName(String suffix) {
        char[] chars = suffix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static <A extends AccessibleObject> A accessible(A member) {
        try {
            member.setAccessible(true);
        } catch (RuntimeException ignored) {
            // Public members of public classes work without it.
        }
        return member;
    }
}
