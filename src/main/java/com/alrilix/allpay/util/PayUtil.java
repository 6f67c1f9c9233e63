/*
 * Signs a parameter map. Its entries are sorted by key and joined as key=value pairs separated by
 * '&'. merReserve is appended, and the whole string goes to EncoderUtil.Encrypt with secretKey.
 */
package com.alrilix.allpay.util;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class PayUtil {

	public static String getSign(Map<String, String> map,String merReserve,String secretKey){
		Map<String, String> sortMap = sortMapByKey(map);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sortMap.entrySet())
		{
			sb.append(entry.getKey() + "=" + entry.getValue()+"&" );
		}
		// Drops only the trailing '&': for example {b=2, a=1} becomes "a=1&b=2", and merReserve
		// follows with no separator.
		sb.deleteCharAt(sb.lastIndexOf("&"));
		sb.append(merReserve);
		return EncoderUtil.Encrypt(sb.toString(),secretKey);
	}


	public static   Map<String,String> sortMapByKey(Map<String, String> map) {  
		// A null or empty input gives null rather than an empty map.
		if (map == null || map.isEmpty()) {  
			return null;  
		}  

		Map<String, String> sortMap = new TreeMap<String, String>(  
				new MapKeyComparator());  

		sortMap.putAll(map);  

		return sortMap;  
	}  

	static class MapKeyComparator implements Comparator<String> {  

		@Override  
		public int compare(String str1, String str2) {  

			// Plain String ordering by UTF-16 code units, so it is case-sensitive and "Z" sorts
			// before "a".
			return str1.compareTo(str2);  
		}  
	}  

}
