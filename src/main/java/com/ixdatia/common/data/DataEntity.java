package com.ixdatia.common.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table an entity class is stored in ("" for result rows that have no table).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataEntity {
	/**
	 * The most derived annotated class decides the table; with none, the simple class name is
	 * used.
	 */
	String DbName();
}
