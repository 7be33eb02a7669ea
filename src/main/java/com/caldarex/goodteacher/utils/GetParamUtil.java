/*
 * Appends every map entry to a URL as a query string, URL-encoding each value in the given charset
 * and leaving keys as they are.
 */
package com.caldarex.goodteacher.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class GetParamUtil {

	 public static String parseUrl(String Url,Map<String, String> map,String code) throws UnsupportedEncodingException{
		 StringBuilder sb = new StringBuilder();
		 sb.append(Url);
		 String[] keys = map.keySet().toArray(new String[0]);
		 for(int i = 0; i < keys.length; i++){
			 if(i == 0){
				 sb.append("?");
			 }
			 sb.append(keys[i]);
			 sb.append("=");
			 sb.append(URLEncoder.encode(map.get(keys[i]) == null ? "" : map.get(keys[i]),code)); //对参数编码 
			 sb.append("&&");
		 }
		 return sb.toString();
	 }
	
}
