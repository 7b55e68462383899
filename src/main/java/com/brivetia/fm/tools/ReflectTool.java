/*
 * Makes a shallow copy by reflection. It creates a new instance with the no-argument constructor
 * and copies every non-static field of the class and its superclasses, so referenced objects are
 * shared, not cloned.
 */
package com.brivetia.fm.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectTool {

	private ReflectTool() {
		throw new AssertionError("ReflectTool not instance");
	}

	/** 反射浅拷贝*/
	public static <T> T copy(T t) {
		if (t == null) {
			throw new NullPointerException("t is null");
		}
		Class<?> cls = t.getClass();
		T tNew = null;
		try {
			// Any reflection failure is printed. The method then returns null, or a copy with only
			// some fields filled.
			tNew = (T) cls.newInstance();
			// Fields declared by the superclasses, up to Object, are copied too.
			for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
				Field[] fields = c.getDeclaredFields();
				for (Field field : fields) {
					if (field != null) {
						String modifier = Modifier.toString(field.getModifiers());
						if (modifier == null || !modifier.contains("static")) {
							field.setAccessible(true);
							field.set(tNew, field.get(t));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tNew;
	}

}
