// Stand-in for the outside "shield" annotation com.huawei.shield.WedgeClass (a bytecode-weaving
// marker), which no registry serves. It only marks a class; nothing reads it at run time.
package com.huawei.shield;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that stands in for ("wedges") the framework class named by value.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface WedgeClass {
    /**
     * JVM type descriptor of the wedged class, e.g. "Landroid/webkit/WebView;".
     */
    String value();
}
