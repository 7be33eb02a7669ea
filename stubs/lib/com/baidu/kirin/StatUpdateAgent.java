/*
 * Plain stand-in for the Baidu Kirin SDK class StatUpdateAgent, written for this project.
 * Does nothing.
 */
package com.baidu.kirin;

public class StatUpdateAgent {

	public static void setTestMode() {
	}
}
