/*
 * Maps each readable property of SystemProbeBean to its getter once, through JavaBeans
 * introspection, then answers queries by name by calling that getter on a new bean. The
 * constructor fills the map that getProperty reads, and reading errors are returned as text rather
 * than thrown.
 */
package es.zensavia.transport.monitoring.probe;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Класс опроса системных свойств.
 * 
 * 
 */
public class SystemProbe {

	/**
	 * Карта с отражением.
	 */
	private Map<String, Method> propertyReaders;

	/**
	 * Конструктор.
	 */
	public SystemProbe() {
		propertyReaders = new HashMap<String, Method>();
		BeanInfo beanInfo;
		try {
			beanInfo = Introspector.getBeanInfo(SystemProbeBean.class);
		} catch (IntrospectionException e) {
			// Wrapped unchecked so the constructor declares no checked exception.
			throw new RuntimeException(e);
		}
		PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
		for (int i = 0; i < descriptors.length; i++) {
			Method readMethod = descriptors[i].getReadMethod();
			String name = descriptors[i].getName();
			// A write-only property stores a null reader, which getProperty treats like an unknown
			// name.
			propertyReaders.put(name, readMethod);
		}
	}

	/**
	 * Результат для не найденных данных.
	 */
	public static final String UNKNOWN_RESULT = "unknown";

	/**
	 * Получить свойство для запроса сообщения.
	 * 
	 * @param propertyName
	 *            Имя свойства.
	 * @return Значение или метка {@link #UNKNOWN_RESULT}.
	 */
	public String getProperty(String propertyName) {
		String result = UNKNOWN_RESULT;

		Method method = propertyReaders.get(propertyName);
		if (method != null) {
			// A new bean is made on each call, so values are read at query time and not cached.
			SystemProbeBean probeBean = new SystemProbeBean();
			try {
				Object obj = method.invoke(probeBean);
				// A null getter result becomes the text null, not UNKNOWN_RESULT.
				result = String.valueOf(obj);
			} catch (IllegalAccessException e) {
				result = e.toString();
			} catch (InvocationTargetException e) {
				// Reports the getter's own exception rather than the reflective wrapper around it.
				result = e.getCause().toString();
			} catch (IllegalArgumentException e) {
				result = e.toString();
			} catch (IllegalStateException e) {
				result = e.toString();
			}
		}

		return result;
	}

}
