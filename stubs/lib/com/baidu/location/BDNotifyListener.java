/*
 * Plain stand-in for the Baidu location SDK class BDNotifyListener, written for this project.
 * Only a type to subclass; nothing notifies it.
 */
package com.baidu.location;

public class BDNotifyListener {
}
