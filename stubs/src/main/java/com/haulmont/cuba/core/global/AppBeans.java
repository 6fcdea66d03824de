/* Stand-in for the CUBA Platform's AppBeans: one shared instance of each bean class, made on
 * first use. */
package com.haulmont.cuba.core.global;

import java.util.HashMap;
import java.util.Map;

public class AppBeans {
    private static final Map<Class<?>, Object> BEANS = new HashMap<>();

    public static synchronized <T> T get(Class<T> beanClass) {
        Object bean = BEANS.get(beanClass);
        if (bean == null) {
            try {
                bean = beanClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(beanClass.getName(), e);
            }
            BEANS.put(beanClass, bean);
        }
        return beanClass.cast(bean);
    }
}
