/*
 * Stand-in for the CUBA Platform's entity enhancement, run by the build over a folder of compiled
 * classes (see entity/pom.xml). Each setter of an @Entity class is rewritten to report a
 * changed value through StandardEntity.propertyChanged, so that a datasource holding the instance
 * hears of changes made by code as well as by fields. A class is enhanced only once.
 */
package com.haulmont.cuba.core.sys;

import com.haulmont.cuba.core.entity.StandardEntity;

import java.beans.Introspector;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Entity;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.ClassFileLocator;
import net.bytebuddy.pool.TypePool;

import static net.bytebuddy.matcher.ElementMatchers.isSetter;

public class EntityEnhancer {
    /** Marks an enhanced class. */
    public interface Enhanced {
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        ClassFileLocator locator = new ClassFileLocator.Compound(new ClassFileLocator.ForFolder(folder),
                ClassFileLocator.ForClassLoader.of(Thread.currentThread().getContextClassLoader()));
        TypePool pool = TypePool.Default.of(locator);
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classFiles) {
            String path = folder.toPath().relativize(file).toString();
            String name = path.substring(0, path.length() - ".class".length()).replace(File.separatorChar, '.');
            TypeDescription type = pool.describe(name).resolve();
            if (type.getDeclaredAnnotations().isAnnotationPresent(Entity.class) && !type.isAssignableTo(Enhanced.class)) {
                new ByteBuddy().redefine(type, locator)
                        .implement(Enhanced.class)
                        .visit(Advice.to(SetterAdvice.class).on(isSetter()))
                        .make()
                        .saveIn(folder);
            }
        }
    }

    static class SetterAdvice {
        @Advice.OnMethodEnter
        static Object enter(@Advice.This StandardEntity entity, @Advice.Origin("#m") String setter) {
            return entity.getValue(Introspector.decapitalize(setter.substring(3)));
        }

        @Advice.OnMethodExit
        static void exit(@Advice.This StandardEntity entity, @Advice.Origin("#m") String setter,
                         @Advice.Enter Object prevValue, @Advice.Argument(0) Object value) {
            entity.propertyChanged(Introspector.decapitalize(setter.substring(3)), prevValue, value);
        }
    }
}
