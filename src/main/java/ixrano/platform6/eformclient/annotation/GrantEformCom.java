/*
 * Runtime-retained, inherited type annotation that is meta-annotated with GrantCom under code
 * eform, so annotated classes and their subclasses carry that component marking.
 */
package ixrano.platform6.eformclient.annotation;

import ixrano.platform6.core.component.GrantCom;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@GrantCom(name = "表单模型组件", code = "eform")
public @interface GrantEformCom {
}
