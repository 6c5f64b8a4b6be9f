/*
 * Serializable bean for one tbArea row, holding its id, name, parent id and level, which CityDAO
 * fills from a cursor.
 */
package com.android.yinweidao.constant;

import java.io.Serializable;

/**
 * 城市的bean类
 */
public class CityInfo implements Serializable{

	private static final long serialVersionUID = -7620435178023928252L;

	private int id;
	
	private String fdName;
	
	/**
	 * Id of the enclosing area; CityDAO.getChildCitys selects rows by this value.
	 */
	private int fdParentID;
	
	/**
	 * Matched against CityDAO.CITY_LEVEL_PROVINCE (2) and CITY_LEVEL_CITY (3).
	 */
	private int fdLevel;
	
	public CityInfo() {
		
	}

	public CityInfo(int id, String fdName, int fdParentID, int fdLevel) {
		super();
		this.id = id;
		this.fdName = fdName;
		this.fdParentID = fdParentID;
		this.fdLevel = fdLevel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public int getFdParentID() {
		return fdParentID;
	}

	public void setFdParentID(int fdParentID) {
		this.fdParentID = fdParentID;
	}

	public int getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(int fdLevel) {
		this.fdLevel = fdLevel;
	}

	@Override
	public String toString() {

		return "id = " + this.id + " || fdName = " + this.fdName
				+ " || fdParentID = " + this.fdParentID + " || fdLevel = "
				+ this.fdLevel;
	}
}
