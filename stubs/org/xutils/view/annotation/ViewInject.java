// Stand-in for the xUtils 3 view-injection API: a field that x.view().inject fills with the view of this id.
package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /**
     * Lacks xUtils 3's parentId element.
     */
    int value();
}
