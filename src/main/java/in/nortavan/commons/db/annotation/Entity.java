/*
 * Runtime-visible type annotation carrying an entity name that reflection can read.
 */
package in.nortavan.commons.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description Entity Annotation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {

    /**
     * No default value, so every annotated class must state a name.
     */
    String name();
}
