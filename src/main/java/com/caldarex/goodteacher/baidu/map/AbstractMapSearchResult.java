/*
 * Gives every MKSearchListener callback an empty body, so a subclass overrides only the results it
 * needs and all the others are ignored.
 */
package com.caldarex.goodteacher.baidu.map;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

/**
 * 地图检索结果监听，所有回调默认为空，子类只重写需要的方法
 */
public abstract class AbstractMapSearchResult implements MKSearchListener {

	/**
	 * Each callback also receives an error value. These defaults drop both the result and that
	 * value, so a search whose callback is not overridden ends with no effect.
	 */
	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {

	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int error) {

	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int error) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int error) {

	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int error) {

	}
}
