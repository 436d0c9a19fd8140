// Part of the Realtime Database stand-in (not a Firebase class): turns values and model classes into
// the stored form and back, as Firebase does. Numbers are stored as Long when whole, else as Double;
// lists as maps keyed "0", "1", ...; a model class as a map of its getters' values, each key the
// getter's name without get/is and with its leading capitals lower-cased (getP1a -> "p1a",
// getCM1 -> "cm1", getlM -> "lM"). Getters and setters marked @Exclude are skipped.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts values the way Firebase's own class mapper does, but every failed conversion here
 * throws IllegalArgumentException, where Firebase throws DatabaseException.
 */
final class ValueMapper {

    private ValueMapper() {
    }

    /** The stored form of value: null, String, Boolean, Long, Double or an unmodifiable map of stored values. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 0x1p63 ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> children = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object element : (Collection<?>) value) {
                putStored(children, String.valueOf(index++), element);
            }
        } else if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Arrays can't be stored; use a List");
        } else {
            // Only public getters are read, so public fields are never stored, unlike Firebase,
            // which also stores a model class's public fields; @PropertyName is not read either.
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                boolean get = name.startsWith("get") && name.length() > 3;
                boolean is = name.startsWith("is") && name.length() > 2
                        && (getter.getReturnType() == boolean.class || getter.getReturnType() == Boolean.class);
                if ((get || is) && getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class
                        && !Modifier.isStatic(getter.getModifiers()) && !getter.isAnnotationPresent(Exclude.class)) {
                    putStored(children, propertyName(name, get ? 3 : 2), invoke(getter, value));
                }
            }
        }
        return children.isEmpty() ? null : Collections.unmodifiableMap(children);
    }

    /** The stored value as Firebase hands it out: HashMap, ArrayList, String, Long, Double, Boolean or null. */
    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) {
            return stored;
        }
        Map<?, ?> children = (Map<?, ?>) stored;
        List<Object> list = asList(children, Object.class);
        if (list != null) {
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            map.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static <T> T toClass(Object stored, Class<T> type) {
        return (T) convert(stored, type);
    }

    private static Object convert(Object stored, Type type) {
        if (stored == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[raw == Map.class || raw == HashMap.class ? 1 : 0];
            if (!(stored instanceof Map)) {
                throw mismatch(stored, type);
            }
            if (raw == Map.class || raw == HashMap.class) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                    map.put((String) entry.getKey(), convert(entry.getValue(), argument));
                }
                return map;
            }
            List<Object> list = asList((Map<?, ?>) stored, argument);
            if (list == null) {
                throw mismatch(stored, type);
            }
            return list;
        }
        if (!(type instanceof Class)) {
            return toPlain(stored);
        }
        Class<?> target = (Class<?>) type;
        if (target == Object.class || target == Map.class || target == HashMap.class
                || target == List.class || target == ArrayList.class) {
            Object plain = toPlain(stored);
            if (!target.isInstance(plain)) {
                throw mismatch(stored, type);
            }
            return plain;
        }
        if (target == String.class || target == Boolean.class || target == boolean.class) {
            if (!(target == String.class ? stored instanceof String : stored instanceof Boolean)) {
                throw mismatch(stored, type);
            }
            return stored;
        }
        if (target.isPrimitive() || Number.class.isAssignableFrom(target)) {
            if (!(stored instanceof Number)) {
                throw mismatch(stored, type);
            }
            Number number = (Number) stored;
            if (target == Long.class || target == long.class) {
                return number.longValue();
            }
            if (target == Integer.class || target == int.class) {
                if (number.longValue() != number.intValue()) {
                    throw mismatch(stored, type);
                }
                return number.intValue();
            }
            if (target == Double.class || target == double.class) {
                return number.doubleValue();
            }
            if (target == Float.class || target == float.class) {
                return number.floatValue();
            }
            throw mismatch(stored, type);
        }
        if (!(stored instanceof Map)) {
            throw mismatch(stored, type);
        }
        return fill(target, (Map<?, ?>) stored);
    }

    /** A new instance of a model class, each stored key given to the setter of that name. */
    private static Object fill(Class<?> type, Map<?, ?> stored) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " has no constructor without arguments", e);
        }
        Map<String, Method> setters = new HashMap<>();
        // Only setters are used, so a stored key that matches a public field with no setter is
        // left unset and logged, where Firebase would set the field.
        for (Method setter : type.getMethods()) {
            String name = setter.getName();
            if (name.startsWith("set") && name.length() > 3 && setter.getParameterCount() == 1
                    && !Modifier.isStatic(setter.getModifiers()) && !setter.isAnnotationPresent(Exclude.class)) {
                setters.put(propertyName(name, 3), setter);
            }
        }
        for (Map.Entry<?, ?> entry : stored.entrySet()) {
            Method setter = setters.get((String) entry.getKey());
            if (setter != null) {
                invoke(setter, bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
            } else if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                Log.w("FirebaseDatabase", "No setter found for " + entry.getKey() + " on " + type.getName());
            }
        }
        return bean;
    }

    /** The children as a list if their keys are list indexes filling more than half of the list, else null. */
    private static List<Object> asList(Map<?, ?> children, Type elementType) {
        int size = 0;
        for (Object key : children.keySet()) {
            String index = (String) key;
            if (!index.matches("0|[1-9][0-9]{0,8}")) {
                return null;
            }
            size = Math.max(size, Integer.parseInt(index) + 1);
        }
        if (size > 2 * children.size()) {
            return null;
        }
        List<Object> list = new ArrayList<>(Collections.nCopies(size, null));
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            list.set(Integer.parseInt((String) entry.getKey()), convert(entry.getValue(), elementType));
        }
        return list;
    }

    private static void putStored(Map<String, Object> children, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            children.put(key, stored);
        }
    }

    /** getP1a -> "p1a", getCM1 -> "cm1", getlM -> "lM". */
    private static String propertyName(String accessor, int prefixLength) {
        char[] chars = accessor.substring(prefixLength).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            method.setAccessible(true);
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }

    private static IllegalArgumentException mismatch(Object stored, Type type) {
        return new IllegalArgumentException("Can't convert a value of type " + stored.getClass().getName() + " to " + type);
    }
}
