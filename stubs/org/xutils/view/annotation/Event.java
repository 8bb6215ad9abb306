// Stand-in for the xUtils 3 view-injection API: a method that x.view().inject attaches as listener (type) to the views of these ids.
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    /**
     * Lacks xUtils 3's parentId, setter and method elements.
     */
    int[] value();

    Class<?> type() default View.OnClickListener.class;
}
