/*
 * Small working stand-in for afinal's @ViewInject (net.tsz.afinal), written for this project.
 * FinalActivity reads it after setContentView: the field gets findViewById(id), and a non-empty
 * click names a method(View) of the activity that the view's click calls.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
