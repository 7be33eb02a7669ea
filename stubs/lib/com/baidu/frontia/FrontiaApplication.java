/*
 * Plain stand-in for the Baidu Frontia SDK class FrontiaApplication, written for this project.
 * Only an Application; it does nothing of its own.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
