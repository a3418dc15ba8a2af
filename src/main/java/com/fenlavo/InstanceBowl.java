package com.fenlavo;

import java.util.HashMap;
import java.util.Map;

/**
 * 임의 객체를 컬렉션으로 관리하는 클래스
 *
 */
public class InstanceBowl {
	/**
	 * One map shared by the whole process. HashMap is not synchronized, so all callers must use it
	 * from one thread.
	 */
	private static final InstanceBowl	instance	= new InstanceBowl();
	private Map<String, Object>			bowl		= new HashMap<String, Object>();
	
	private InstanceBowl() {}
	
	public static InstanceBowl getInstance() {
		return instance;
	}
	
	/**
	 * 객체를 finder key로 컬렉션에 등록한다.
	 * 
	 * @param finder 등록된 객체를 검색하기 위한 key로 put할 때 지정하게 된다.
	 * @param arg 등록할 객체
	 */
	public void put(String finder, Object arg) {
		bowl.remove(finder);
		bowl.put(finder, arg);
	}
	
	/**
	 * 컬렉션에 등록된 객체를 finder key로 찾는다.
	 * 
	 * @param finder 등록된 객체를 검색하기 위한 key
	 * @return finder와 일치하는 객체를 찾지 못한 경우 null를 반환한다.
	 */
	public Object find(String finder) {
		return bowl.get(finder);
	}
	
	/**
	 * 컬렉션에 등록된 객체를 finder key로 찾아서 컬렉션에서 지운다.
	 * 
	 * @param finder 등록된 객체를 검색하기 위한 key
	 * @return finder와 일치하는 객체를 찾지 못한 경우 null를 반환한다.
	 */
	public Object pop(String finder) {
		// A key mapped to null looks the same as a missing key here, so pop leaves that entry in
		// the map.
		Object res = bowl.get(finder);
		if (res != null) {
			remove(finder);
		}
		return res;
	}
	
	/**
	 * 컬렉션에 등록된 객체를 finder key로 찾아서 지운다.
	 * @param finder 등록된 객체를 검색하기 위한 key
	 */
	public void remove(String finder) {
		bowl.remove(finder);
	}
	
	public void clear() {
		bowl.clear();
	}
}
