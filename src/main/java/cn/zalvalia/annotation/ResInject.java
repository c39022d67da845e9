/*
 * Field-only annotation holding one int, readable by reflection at runtime.
 */
package cn.zalvalia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResInject {
    /**
     * Required, since no default is given.
     */
    int value();
}
