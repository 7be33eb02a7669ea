/*
 * Plain stand-in for the Baidu map SDK interface MKMapViewListener, written for this project.
 * Only a type; MapView never calls it.
 */
package com.baidu.mapapi.map;

public interface MKMapViewListener {
}
