package com.galnetia.common.utils;

import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectUtils {

	/**
	 * Calls the method declared by cls with the given parameter types on target (null for a
	 * static method), even when it is hidden or not public, and returns its result.
	 */
	public static Object invoke(Class<?> cls, String name, Class<?>[] types, Object target, Object... args)
			throws Exception {
		Method method = cls.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(target, args);
	}
}
