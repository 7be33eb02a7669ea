/*
 * Plain stand-in for the Baidu map SDK class MKBusLineResult, written for this project.
 * Only a type: the stand-in MKSearch never delivers one.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
