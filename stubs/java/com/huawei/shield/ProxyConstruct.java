// Stand-in for the outside "shield" annotation com.huawei.shield.ProxyConstruct (a bytecode-weaving
// marker), which no registry serves. It only marks a class; nothing reads it at run time.
package com.huawei.shield;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose constructors proxy the construction of the class named by value.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ProxyConstruct {
    /**
     * JVM type descriptor of the proxied class, e.g. "Landroid/webkit/WebView;".
     */
    String value();

    /**
     * Whether the proxied class is a View.
     */
    boolean isView() default false;
}
