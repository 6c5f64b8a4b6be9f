/*
 * Reads the tbArea table through a DbHelper. Each query opens the database, copies cursor rows
 * into CityInfo beans and closes the cursor. Lookups go by level, parent id or id, and getCount
 * counts rows. The most recently opened database stays in a field until the caller invokes
 * closeDb.
 */
package com.android.yinweidao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.yinweidao.constant.CityInfo;

import java.util.ArrayList;

/**
 * 城市数据库操作类
 */
public class CityDAO {
	
	//二级省份城市
	public static final int CITY_LEVEL_PROVINCE = 2;
	
	//三级城市
	public static final int CITY_LEVEL_CITY = 3;
	
	private DbHelper helper;
	
	/**
	 * Holds the database from the latest query; each call replaces it.
	 */
	private SQLiteDatabase db;
	
	public CityDAO(Context context) {
		super();
		this.helper = new DbHelper(context);
	}
	
	/**
	 * 获取数据库所有的城市信息
	 */
	public ArrayList<CityInfo> getAll() {
		ArrayList<CityInfo> citys = new ArrayList<CityInfo>();
		// The first open runs DbHelper.onCreate, which creates and fills the table.
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from tbArea", null);
		while (cursor.moveToNext()) {
			CityInfo c = new CityInfo();
			c.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			c.setFdName(cursor.getString(cursor.getColumnIndex("fdName")));
			c.setFdParentID(cursor.getInt(cursor.getColumnIndex("fdParentID")));
			c.setFdLevel(cursor.getInt(cursor.getColumnIndex("fdLevel")));
			citys.add(c);
		}
		cursor.close();
		return citys;
	}
	
	
	/**
	 * 根据城市的等级获取城市 fdLevel = CITY_LEVEL_PROVINCE获取所有省份信息  fdLevel = CITY_LEVEL_CITY获取所有城市信息
	 */
	public ArrayList<CityInfo> getCitys(int fdLevel) {
		ArrayList<CityInfo> citys = new ArrayList<CityInfo>();
		db = helper.getWritableDatabase();
		// The level is bound as text, so 3 becomes "3"; a level with no rows gives an empty list.
		Cursor cursor = db.rawQuery("select * from tbArea where fdLevel = ?",
				new String[] { fdLevel + "" });
		while (cursor.moveToNext()) {
			CityInfo c = new CityInfo();
			c.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			c.setFdName(cursor.getString(cursor.getColumnIndex("fdName")));
			c.setFdParentID(cursor.getInt(cursor.getColumnIndex("fdParentID")));
			c.setFdLevel(cursor.getInt(cursor.getColumnIndex("fdLevel")));
			citys.add(c);
		}
		cursor.close();
		return citys;
	}
	
	/**
	 * 根据ID获取子城市
	 */
	public ArrayList<CityInfo> getChildCitys(int id) {
		ArrayList<CityInfo> citys = new ArrayList<CityInfo>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from tbArea where fdParentID = ?",
				new String[] { id + "" });
		while (cursor.moveToNext()) {
			CityInfo c = new CityInfo();
			c.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			c.setFdName(cursor.getString(cursor.getColumnIndex("fdName")));
			c.setFdParentID(cursor.getInt(cursor.getColumnIndex("fdParentID")));
			c.setFdLevel(cursor.getInt(cursor.getColumnIndex("fdLevel")));
			citys.add(c);
		}
		cursor.close();
		return citys;
	}

	/**
	 * 获取城市数据库中的城市的数量
	 */
	public int getCount() {
		int count = 0;
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(_id) from tbArea", null);
		// A count query yields one row, and the else branch still closes the cursor.
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
			cursor.close();
		} else {
			cursor.close();
		}
		return count;
	}	
	
	/**
	 * 根据指定的fdid 获取指定的城市
	 */
	public CityInfo findCity(int fdid) {
		CityInfo city;
		if (fdid == 0) {
			city = new CityInfo();
			return city;
		} else {
			city = new CityInfo();
		}
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select _id, fdName, fdParentID, fdLevel from tbArea where _id = ?",
				new String[] { fdid + "" });
		if (cursor.moveToNext()) {
			// Copies the requested id rather than reading the _id column.
			city.setId(fdid);
			city.setFdName(cursor.getString(cursor.getColumnIndex("fdName")));
			city.setFdParentID(cursor.getInt(cursor.getColumnIndex("fdParentID")));
			city.setFdLevel(cursor.getInt(cursor.getColumnIndex("fdLevel")));
			cursor.close();
		}else {
			cursor.close();
		}
		return city;
	}
	
	/**
	 * 根据指定的fdid 获取指定的城市
	 */
	public CityInfo findCity(String fdid) {
		// Throws NumberFormatException for text that is not an integer, such as "" or "12a".
		return findCity(Integer.parseInt(fdid));
	}
	
	/**
	 * 关闭 DB
	 */
	public void closeDb() {
		// Closes only the database from the latest query; nothing happens if no query ran.
		if (db != null) {
			db.close();
		}
	}
	

}
