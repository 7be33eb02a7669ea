/*
 * On the matching alarm action, starts GoodTeacherService unless Shared.isWorked reports it
 * running; any other action is ignored.
 */
package com.caldarex.goodteacher.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldarex.goodteacher.service.GoodTeacherService;
import com.caldarex.goodteacher.shared.Shared;

/**
 * 本地定时器广播：好老师服务没有运行时重新启动它
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("arui.alarm.action.goodteacher".equals(intent.getAction())) {
			// The check skips startService while the service is already reported as running.
			if (!Shared.isWorked(GoodTeacherService.class.getName(), context)) {
				Intent service = new Intent(context, GoodTeacherService.class);
				context.startService(service);
			}
		}
	}

}
