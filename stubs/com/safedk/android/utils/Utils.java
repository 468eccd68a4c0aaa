/* Stand-in for the SafeDK runtime (monitoring SDK): its reflection helper. */
package com.safedk.android.utils;

import java.lang.reflect.Field;

public class Utils {
	/** The value of the named field of target, declared in its class or a superclass; null if none. */
	public static Object getReflectionFieldValue(Object target, String fieldName) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
