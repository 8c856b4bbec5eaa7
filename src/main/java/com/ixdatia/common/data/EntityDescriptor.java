package com.ixdatia.common.data;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Table name and persisted fields (@DataField, own and inherited) of a class, read once per class.
 */
public class EntityDescriptor extends LinkedHashMap<Field, FieldDescriptor> {
	private static final long serialVersionUID = 1L;

	/**
	 * One cache for all threads; get() holds its lock for every access.
	 */
	private static final HashMap<Class<?>, EntityDescriptor> descriptors = new HashMap<Class<?>, EntityDescriptor>();

	private String table_name;

	private EntityDescriptor(Class<?> cls) {
		DataEntity data_entity = null;
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Walks up to but not including Object; a class without a superclass ends the walk too.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			// Only the first annotation found, going up from the most derived class, is kept.
			if (data_entity == null)
				data_entity = c.getAnnotation(DataEntity.class);
			// base classes first, so the columns come in declaration order from the root
			classes.add(0, c);
		}
		// Without any @DataEntity the table is the simple class name.
		table_name = (data_entity != null) ? data_entity.DbName() : cls.getSimpleName();

		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				DataField data_field = field.getAnnotation(DataField.class);
				if (data_field != null) {
					// base classes are package-private, so their public fields need this on a JVM
					field.setAccessible(true);
					// Insertion order is kept, so iterating follows the base-first class order
					// built above.
					put(field, new FieldDescriptor(data_field.DbName()));
				}
			}
		}
	}

	public static EntityDescriptor get(Class<?> cls) {
		// The descriptor is built while the lock is held, so each class is reflected only once.
		synchronized (descriptors) {
			EntityDescriptor desc = descriptors.get(cls);
			if (desc == null) {
				desc = new EntityDescriptor(cls);
				descriptors.put(cls, desc);
			}
			return desc;
		}
	}

	public String tableName() {
		return table_name;
	}
}
