// Part of the in-memory stand-in for Cloud Firestore (this project's runs and tests), not a
// Firebase class: turns caller values and beans into stored values and back the way the Firestore
// mapper does, and compares stored values in Firestore's order.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Values {
    /** What a field path gives when the document has no such field. */
    static final Object MISSING = new Object();

    private Values() {
    }

    // ---- caller value -> stored value ----

    /** A document's data from a Map or a bean, as set() takes it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object value) {
        Object data = toStore(value);
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: " + value.getClass().getName());
        }
        return (Map<String, Object>) data;
    }

    static Object toStore(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp
                || value instanceof DocumentReference || value instanceof FieldValue) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long) return ((Number) value).longValue();
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number || value instanceof Character) {
            throw new IllegalArgumentException("Values of type " + value.getClass().getName() + " are not supported; use int, long, double or String");
        }
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new IllegalArgumentException("Maps with non-string keys are not supported");
                out.put((String) e.getKey(), toStore(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(toStore(o));
            return out;
        }
        if (value instanceof Collection) throw new IllegalArgumentException("Collections other than Lists are not supported; use a List");
        if (value.getClass().isArray()) throw new IllegalArgumentException("Arrays are not supported; use a List");
        return beanToMap(value);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Class<?> type = bean.getClass();
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : type.getMethods()) {
                String name = getterProperty(m);
                if (name == null) continue;
                Object value = m.invoke(bean);
                if (value == null && (m.isAnnotationPresent(ServerTimestamp.class) || serverTimestampField(type, name))) {
                    value = FieldValue.serverTimestamp();
                }
                out.put(name, toStore(value));
            }
            for (Field f : type.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || out.containsKey(f.getName())) continue;
                Object value = f.get(bean);
                if (value == null && f.isAnnotationPresent(ServerTimestamp.class)) value = FieldValue.serverTimestamp();
                out.put(f.getName(), toStore(value));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + type.getName(), e);
        }
        return out;
    }

    private static boolean serverTimestampField(Class<?> type, String name) {
        Field f = findField(type, name);
        return f != null && f.isAnnotationPresent(ServerTimestamp.class);
    }

    /** The property a public getter (getX/isX) stands for, or null if the method is none. */
    private static String getterProperty(Method m) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getReturnType() == void.class
                || n.equals("getClass")) {
            return null;
        }
        if (n.startsWith("get") && n.length() > 3) return propertyName(n.substring(3));
        if (n.startsWith("is") && n.length() > 2) return propertyName(n.substring(2));
        return null;
    }

    private static String setterProperty(Method m) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || !n.startsWith("set") || n.length() <= 3) {
            return null;
        }
        return propertyName(n.substring(3));
    }

    /** "Name" -> "name", "URLPath" -> "urlpath": the leading capitals are lowered. */
    private static String propertyName(String rest) {
        char[] c = rest.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Replaces the server-timestamp sentinels with the time of the write. */
    @SuppressWarnings("unchecked")
    static Object resolve(Object value, Timestamp now) {
        if (value == FieldValue.SERVER_TIMESTAMP) return now;
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) out.put(e.getKey(), resolve(e.getValue(), now));
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) value) out.add(resolve(o, now));
            return out;
        }
        return value;
    }

    /** A deep copy of a stored value, so that no caller shares the store's maps and lists. */
    static Object copy(Object value) {
        return resolve(value, null);
    }

    // ---- field paths in stored data ----

    @SuppressWarnings("unchecked")
    static Object get(Map<String, Object> data, String path) {
        Object at = data;
        for (String segment : path.split("\\.", -1)) {
            if (!(at instanceof Map) || !((Map<String, Object>) at).containsKey(segment)) return MISSING;
            at = ((Map<String, Object>) at).get(segment);
        }
        return at;
    }

    @SuppressWarnings("unchecked")
    static void set(Map<String, Object> data, String path, Object value) {
        String[] segments = path.split("\\.", -1);
        Map<String, Object> at = data;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = at.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                at.put(segments[i], next);
            }
            at = (Map<String, Object>) next;
        }
        at.put(segments[segments.length - 1], value);
    }

    // ---- stored value -> caller type ----

    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        return type.cast(convert(data, type, type.getName()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type target, String where) {
        Class<?> raw = raw(target);
        if (value == null) return null;
        if (raw == Object.class) return copy(value);
        if (raw == String.class) {
            if (value instanceof String) return value;
        } else if (raw == Integer.class || raw == int.class) {
            if (value instanceof Number && fits(value, Integer.MIN_VALUE, Integer.MAX_VALUE)) return ((Number) value).intValue();
        } else if (raw == Long.class || raw == long.class) {
            if (value instanceof Number && fits(value, Long.MIN_VALUE, Long.MAX_VALUE)) return ((Number) value).longValue();
        } else if (raw == Double.class || raw == double.class) {
            if (value instanceof Number) return ((Number) value).doubleValue();
        } else if (raw == Float.class || raw == float.class) {
            if (value instanceof Number) return ((Number) value).floatValue();
        } else if (raw == Boolean.class || raw == boolean.class) {
            if (value instanceof Boolean) return value;
        } else if (raw == Timestamp.class) {
            if (value instanceof Timestamp) return value;
        } else if (raw == Date.class) {
            if (value instanceof Timestamp) return ((Timestamp) value).toDate();
        } else if (raw == DocumentReference.class) {
            if (value instanceof DocumentReference) return value;
        } else if (raw.isEnum()) {
            if (value instanceof String) return Enum.valueOf((Class<Enum>) raw, (String) value);
        } else if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
            if (value instanceof List) {
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) value) out.add(convert(o, typeArgument(target, 0), where));
                return out;
            }
        } else if (Map.class.isAssignableFrom(raw)) {
            if (value instanceof Map) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    out.put(e.getKey(), convert(e.getValue(), typeArgument(target, 1), where + "." + e.getKey()));
                }
                return out;
            }
        } else if (!raw.isPrimitive() && !raw.isArray() && !raw.isInterface() && value instanceof Map) {
            return mapToBean((Map<String, Object>) value, raw, where);
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + raw.getSimpleName() + " (found in field '" + where + "')");
    }

    private static boolean fits(Object number, long min, long max) {
        if (number instanceof Double) {
            double d = (Double) number;
            return d >= min && d <= max;
        }
        long l = ((Number) number).longValue();
        return l >= min && l <= max;
    }

    private static Object mapToBean(Map<String, Object> data, Class<?> type, String where) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create an instance of " + type.getName(), e);
        }
        Map<String, Method> setters = new LinkedHashMap<>();
        Set<String> properties = new HashSet<>();
        for (Method m : type.getMethods()) {
            String setter = setterProperty(m);
            if (setter != null) {
                setters.put(setter, m);
                properties.add(setter);
            }
            String getter = getterProperty(m);
            if (getter != null) properties.add(getter);
        }
        for (Field f : type.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) properties.add(f.getName());
        }
        try {
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String name = e.getKey();
                Method setter = setters.get(name);
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0], name);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, v);
                    continue;
                }
                Field field = properties.contains(name) ? findField(type, name) : null;
                if (field != null) {
                    field.setAccessible(true);
                    Object v = convert(e.getValue(), field.getGenericType(), name);
                    if (v != null || !field.getType().isPrimitive()) field.set(bean, v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
        return bean;
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof WildcardType) return raw(((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return raw(((TypeVariable<?>) type).getBounds()[0]);
        if (type instanceof GenericArrayType) return Object[].class;
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) return args[index];
        }
        return Object.class;
    }

    // ---- Firestore's order of values ----

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof List) return 6;
        return 7;
    }

    static boolean sameKind(Object a, Object b) {
        return rank(a) == rank(b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // Double.compare ranks NaN above every number, and a long against a double is
                // compared as doubles; Firestore puts NaN below all numbers and compares longs
                // with doubles exactly.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                // compareTo goes by UTF-16 units, while Firestore orders strings by their UTF-8
                // bytes; the two differ for characters beyond U+FFFF against those from U+E000 up.
                return ((String) a).compareTo((String) b);
            case 5:
                // Paths are compared as whole strings here, while Firestore compares segment by
                // segment, so "a/b" sorts before "a-c" there but after it here.
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 6: {
                List<Object> la = (List<Object>) a, lb = (List<Object>) b;
                for (int i = 0; i < la.size() && i < lb.size(); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            default: {
                Iterator<Map.Entry<String, Object>> ia = new TreeMap<>((Map<String, Object>) a).entrySet().iterator();
                Iterator<Map.Entry<String, Object>> ib = new TreeMap<>((Map<String, Object>) b).entrySet().iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    Map.Entry<String, Object> ea = ia.next(), eb = ib.next();
                    int c = ea.getKey().compareTo(eb.getKey());
                    if (c == 0) c = compare(ea.getValue(), eb.getValue());
                    if (c != 0) return c;
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
        }
    }
}
