/*
 * Builds and caches a reflective description of each configuration class, and keeps a registry of
 * group configuration classes found on the class path. initCache must run first, because
 * findClassesOf and the group-ID lookup only see classes it registered. Lookup by class works for
 * any IConfig class and creates the definition on first use. A definition exposes the instance
 * fields that form the configuration items, made accessible once, and the group ID from the
 * GroupConfig annotation. countAllFields walks a default instance through EConfigValueType to
 * count the stored items it would take.
 */
package nl.raldarel.bics2.common.access.config.type;

import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The definition of a configuration class: its group ID and its fields.
 */
public final class ConfigDefinition<T extends IConfig> {

	/**
	 * One definition per class, shared by all threads; computeIfAbsent builds each one at most
	 * once.
	 */
	private static final Map<Class<?>, ConfigDefinition<?>> DEFINITIONS = new ConcurrentHashMap<>();

	/**
	 * Filled by initCache and only read elsewhere; the copy-on-write list lets readers iterate
	 * while another call adds.
	 */
	private static final List<Class<?>> GROUP_CLASSES = new CopyOnWriteArrayList<>();

	private final Class<T> nativeClass;

	private final List<Field> declaredFields;

	private ConfigDefinition(Class<T> nativeClass) {
		this.nativeClass = nativeClass;
		// Static and compiler-generated fields are not configuration items; the kept fields follow
		// getDeclaredFields, whose order the JVM does not guarantee to be source order.
		this.declaredFields = Arrays.stream(nativeClass.getDeclaredFields())
				.filter(field -> !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic())
				.collect(Collectors.toUnmodifiableList());
		// Made accessible once here, so countItems and other callers can read private fields
		// without repeating it.
		this.declaredFields.forEach(field -> field.setAccessible(true));
	}

	/**
	 * Finds the {@link GroupConfig} classes in the given packages.
	 */
	public static void initCache(String[] packages) {
		try {
			ClassPath classPath = ClassPath.from(ConfigDefinition.class.getClassLoader());
			for (String packageName : packages) {
				// Recursive, so subpackages are included; nested classes are not, since only
				// top-level classes are listed.
				for (ClassPath.ClassInfo info : classPath.getTopLevelClassesRecursive(packageName)) {
					Class<?> cls = info.load();
					// A class needs both the annotation and the IGroupConfig interface; the
					// contains check keeps a class from being added twice when packages overlap or
					// initCache runs again.
					if (cls.isAnnotationPresent(GroupConfig.class) && IGroupConfig.class.isAssignableFrom(cls)
							&& !GROUP_CLASSES.contains(cls)) {
						GROUP_CLASSES.add(cls);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the found group configuration classes of the given kind
	 */
	@SuppressWarnings("unchecked")
	public static <K> List<Class<K>> findClassesOf(Class<K> kind) {
		List<Class<K>> result = new ArrayList<>();
		for (Class<?> cls : GROUP_CLASSES) {
			// Filtering by kind, such as IGlobalConfig or ILocalConfig, separates a global and a
			// local class that share one group ID.
			if (kind.isAssignableFrom(cls)) {
				result.add((Class<K>) cls);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <C extends IConfig> ConfigDefinition<C> lookup(Class<C> configClass) {
		// The cast holds because entries are only added here, each keyed by the class its
		// definition wraps.
		return (ConfigDefinition<C>) DEFINITIONS.computeIfAbsent(configClass, cls -> new ConfigDefinition<>(configClass));
	}

	/**
	 * @throws IllegalArgumentException if no group configuration of that kind has that ID
	 */
	public static ConfigDefinition<?> lookup(Class<?> kind, String groupId) {
		// Scans in registration order and returns the first match, so a class that initCache did
		// not register can't be found by ID.
		for (Class<?> cls : findClassesOf(kind)) {
			ConfigDefinition<?> definition = lookup(cls.asSubclass(IConfig.class));
			if (groupId.equals(definition.getGroupId())) {
				return definition;
			}
		}
		throw new IllegalArgumentException("No " + kind.getSimpleName() + " with group ID " + groupId);
	}

	public static String getGroupId(IGroupConfig config) {
		return lookup(config.getClass()).getGroupId();
	}

	public String getGroupId() {
		GroupConfig groupConfig = nativeClass.getAnnotation(GroupConfig.class);
		// Null when the class has no GroupConfig annotation.
		return groupConfig == null ? null : groupConfig.value();
	}

	public Class<T> getNativeClass() {
		return nativeClass;
	}

	public List<Field> getDeclaredFields() {
		return declaredFields;
	}

	/**
	 * @return a default instance
	 */
	public T newInstance() {
		try {
			// A no-argument constructor is required, and it may be private.
			Constructor<T> constructor = nativeClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Can't create a default " + nativeClass.getName(), e);
		}
	}

	/**
	 * @return the number of items a default instance is stored as
	 */
	public int countAllFields() {
		return countItems(newInstance(), EConfigValueType.CONFIG);
	}

	/**
	 * A nested config counts the items of its fields, a collection counts one item for itself plus
	 * each element's items, and any other value counts one. For example, fields of type String and
	 * Duration plus a list of two strings give 1 + 1 + (1 + 2) = 5.
	 */
	private static int countItems(Object value, EConfigValueType valueType) {
		int count = 0;
		if (valueType == EConfigValueType.CONFIG) {
			for (Field field : lookup(((IConfig) value).getClass()).getDeclaredFields()) {
				try {
					count += countItems(field.get(value), EConfigValueType.fromValueClass(field.getType()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		} else if (valueType == EConfigValueType.COLLECTION) {
			Collection<?> values = (Collection<?>) value;
			count = 1;
			for (Object element : values) {
				// The element type comes from each element's runtime class, since the field's
				// declared type only says Collection.
				count += countItems(element, EConfigValueType.fromValueClass(element.getClass()));
			}
		} else {
			count = 1;
		}
		return count;
	}

	@Override
	public String toString() {
		return nativeClass.getName();
	}
}
