/*
 * Small working stand-in for afinal's FinalActivity (net.tsz.afinal), written for this project.
 * setContentView(layoutResID) binds every @ViewInject field declared by the running activity
 * class that is still null to findViewById(id); click="name" makes a click call that activity's
 * name(View).
 * As in afinal, a failure to bind a field or inside the click method is logged, not thrown.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.util.Log;
import android.view.View;

public class FinalActivity extends Activity {
	private static final String TAG = "FinalActivity";

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	private void initInjectedView() {
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				if (field.get(this) != null) {
					continue;
				}
				View view = findViewById(inject.id());
				field.set(this, view);
				if (view != null && inject.click().length() > 0) {
					view.setOnClickListener(new ClickMethod(inject.click()));
				}
			} catch (Exception e) {
				Log.e(TAG, "cannot bind field " + field.getName(), e);
			}
		}
	}

	/** Calls the named method(View) of this activity. */
	private class ClickMethod implements View.OnClickListener {
		private final String methodName;

		ClickMethod(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			try {
				Method method = FinalActivity.this.getClass().getDeclaredMethod(methodName, View.class);
				method.setAccessible(true);
				method.invoke(FinalActivity.this, v);
			} catch (Exception e) {
				Log.e(TAG, "click method " + methodName + " failed", e);
			}
		}
	}
}
