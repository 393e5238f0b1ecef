/*
 * Kept at runtime and allowed on classes and on other annotations, so a component annotation can
 * carry it. Both elements are required.
 */
package ixrano.platform6.core.component;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可授权组件：标在组件注解上，给出组件名称和编码
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Documented
public @interface GrantCom {

    String name();

    String code();
}
