/*
 * Keeps String pairs in a LinkedHashMap, which preserves insertion order, and adds index access
 * through an ArrayList snapshot of the values. put and remove clear the isRefreshed flag, and
 * getValue(int) and getAllValueList rebuild the snapshot before using it. Re-putting an existing
 * key keeps its original position.
 */
package com.aldedex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ListOrderedMap{
	private boolean isRefreshed = false;
	private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	private ArrayList<String> list;
	
	public String put(String key, String value){
		this.isRefreshed = false;
		return map.put(key, value);		
	}
	
	public String remove(String key){
		this.isRefreshed = false;
		return map.remove(key);		
	}
	
	public void clear(){
		map.clear();
		if(list != null){
			list.clear();
		}		
	}
	
	/**
	 * Indexes follow insertion order. After putting a, b and c, getValue(1) returns b's value, and
	 * an index outside the range throws IndexOutOfBoundsException.
	 */
	public String getValue(int index){
		while(!isRefreshed){
			refresh();
		}
		return list.get(index);
	}
	
	public String getValue(String key){
		return map.get(key);		
	}
	public HashMap<String, String> getAllValue(){
		return map;		
	}
	
	public List<String> getAllValueList(){
		while(!isRefreshed){
			refresh();
		}
		if(list == null){
			list = new ArrayList<String>();
		}
		return list;		
	}
	
	/**
	 * 執行此方法會刷新元素陣列供getValue(index)方法使用
	 */
	private void refresh(){
		Collection<String> values = map.values();
		if(values != null){
			list = new ArrayList<String>(values);
			this.isRefreshed = true;
		}
	}
	
	public int size(){
		return (map == null) ? 0 : map.size();
	}
	
}
