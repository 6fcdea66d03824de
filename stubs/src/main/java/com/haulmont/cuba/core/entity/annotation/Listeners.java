/* Stand-in for the CUBA Platform's Listeners: the entity listener classes, by name, that the
 * stand-in's EntityManager creates and calls. */
package com.haulmont.cuba.core.entity.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Listeners {
    String[] value();
}
