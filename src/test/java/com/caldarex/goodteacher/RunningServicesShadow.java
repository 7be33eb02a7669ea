package com.caldarex.goodteacher;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Android hands getRunningServices back as an ArrayList (the app casts it so); Robolectric's
 * shadow keeps a CopyOnWriteArrayList. This shadow gives the list back as Android does.
 */
@Implements(ActivityManager.class)
public class RunningServicesShadow extends ShadowActivityManager {

	@Implementation
	@Override
	protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
		return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(maxNum));
	}
}
