package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the application's Spring context; the application registers this class as a bean.
 */
public class AppUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	/**
	 * The bean of the given name, or null when the context holds none.
	 */
	public static Object getBean(String beanName) {
		return context.containsBean(beanName) ? context.getBean(beanName) : null;
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}
}
