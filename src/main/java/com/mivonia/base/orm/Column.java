/*
 * Marks a field's column options for DbHelper: whether it is the primary key, or left out of the
 * table entirely.
 */
package com.mivonia.base.orm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	boolean primaryKey() default false;

	boolean enabled() default true;
}
