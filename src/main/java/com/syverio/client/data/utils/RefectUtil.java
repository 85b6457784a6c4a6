/*
 * Looks up a public static field by class and field name through reflection; lookup errors
 * propagate.
 */
package com.syverio.client.data.utils;

import java.lang.reflect.Field;

public class RefectUtil {
	public static Object getStaticProperty(String className, String fieldName) throws Exception {
		Class<?> ownerClass = Class.forName(className);
		Field field = ownerClass.getField(fieldName);
        return field.get(ownerClass);
    }
}
