/*
 * Calls one-argument methods by name through reflection and caches each resolved Method.
 * findMethod looks up a method declared on targetClass, makes it accessible and caches it.
 * invokeMethod calls it; a missing method, a failed call or a void method all give null, and
 * failures are logged.
 */
package com.talnemex.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class ReflectiveInvoker<T> {

    private final HashMap<String, Method> methodCache = new HashMap<>();
    private final HashMap<String, Field> fieldCache = new HashMap<>();

    private final Class<? extends T> targetClass;

    public ReflectiveInvoker(Class<? extends T> targetClass) {
        this.targetClass = targetClass;
    }

    private Method findMethod(String name, Class<?>... types) {
        // The cache is keyed by name and argument types, so each overload is cached separately.
        String key = name + Arrays.toString(types);
        // For example, "setValue" with an int parameter is cached under the key "setValue[int]".
        Method method = methodCache.get(key);
        if (method == null) {
            try {
                // getDeclaredMethod finds only methods declared on targetClass itself, not
                // inherited ones. A failed lookup is not cached, so it is repeated and logged on
                // every call.
                method = this.targetClass.getDeclaredMethod(name, types);
                method.setAccessible(true);
                methodCache.put(key, method);
            } catch (NoSuchMethodException e) {
                DebugLog.logError(this, e);
            }
        }
        return method;
    }

    public Object invokeWithInt(T target, String methodName, int arg) {
        // Integer.TYPE selects a parameter of primitive int, not Integer.
        return invokeMethod(target, methodName, Integer.TYPE, arg);
    }

    public <TArg> Object invokeMethod(T target, String methodName, Class<TArg> argType, TArg arg) {
        Object result = null;
        Method method = findMethod(methodName, argType);
        if (method != null) {
            try {
                result = method.invoke(target, arg);
            } catch (IllegalAccessException e) {
                DebugLog.logError(this, e);
                result = null;
            } catch (InvocationTargetException e) {
                DebugLog.logError(this, e);
                result = null;
            }
        }
        return result;
    }
}
