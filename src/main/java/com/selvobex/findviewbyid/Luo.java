/*
 * Runtime-retained field annotation carrying the view id that FindViewById looks up; FindViewById
 * rejects the default 0.
 */
package com.selvobex.findviewbyid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) // 在运行时可以获取  
@Target(ElementType.FIELD) // 作用到字段上
public @interface Luo {
	/**
	 *
	 * 类描述：id = R.id.xxx 的id
	 */
	int id() default 0;
}
