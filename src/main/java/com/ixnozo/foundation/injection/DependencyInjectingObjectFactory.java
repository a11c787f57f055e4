package com.ixnozo.foundation.injection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one object per registered type. A type registered with a class gets that class built
 * on its first getObject, through its no-argument constructor; then each of its fields (its
 * superclasses' too) that is still null and whose type is registered gets that type's object.
 */
public class DependencyInjectingObjectFactory {

	private final Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();

	private final Map<Class<?>, Class<?>> classes = new HashMap<Class<?>, Class<?>>();

	public synchronized <T> void registerImplementationObject(Class<T> type, T object) {
		objects.put(type, object);
	}

	public synchronized <T> void registerImplementationClass(Class<T> type, Class<? extends T> implementation) {
		classes.put(type, implementation);
	}

	public synchronized <T> T getObject(Class<T> type) {
		if (!objects.containsKey(type) && classes.containsKey(type)) {
			build(type, classes.get(type));
		}
		return type.cast(objects.get(type));
	}

	private void build(Class<?> type, Class<?> implementation) {
		try {
			Object object = implementation.getDeclaredConstructor().newInstance();
			// kept before the fields are filled, so two types that need each other get the same objects
			objects.put(type, object);
			for (Class<?> c = implementation; c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					Class<?> fieldType = field.getType();
					if (Modifier.isStatic(field.getModifiers())
							|| !(objects.containsKey(fieldType) || classes.containsKey(fieldType))) {
						continue;
					}
					field.setAccessible(true);
					if (field.get(object) == null) {
						field.set(object, getObject(fieldType));
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot build " + implementation.getName(), e);
		}
	}
}
