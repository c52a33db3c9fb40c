/*
 * Opens the city.db SQLite database and creates three tables for provinces, cities and districts,
 * each with an autoincrement id plus untyped columns. Cities point to provinces through proCityId,
 * and districts to cities through cityAreaId. These links are matched by value only, with no
 * foreign-key constraint.
 */
package com.syririo.apptuan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityAreaHeiper extends SQLiteOpenHelper {
	
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes onUpgrade run on databases that
	 * already exist.
	 */
	private static int versions = 1;
	//省
	public static String KEY_PROVICE_TABLE = "provices";
	public static String KEY_PROVICE_ID = "proviceId";
	public static String KEY_PROVICE_NAME = "proviceName";
	
	//市
	public static String KEY_CITY_TABLE = "citys";
	public static String KEY_CITY_ID = "cityId";
	public static String KEY_CITY_NAME = "cityName";
	public static String KEY_PROVICE_CITY = "proCityId";
	
	//区
	public static String KEY_AREA_TABLE = "areas";
	public static String KEY_AREA_ID = "areaId";
	public static String KEY_AREA_NAME = "areaName";
	public static String KEY_CITY_AREA = "cityAreaId";
	
	//省
	private String proviceSql 
	=	
	"create table if not exists "+KEY_PROVICE_TABLE+
	"(id integer PRIMARY KEY autoincrement,"
	+KEY_PROVICE_ID+ ","+KEY_PROVICE_NAME+")";
	
	//市
	private String citySql
	=	
	"create table if not exists "+KEY_CITY_TABLE+
	"(id integer PRIMARY KEY autoincrement,"
	+KEY_CITY_ID+ ","+KEY_CITY_NAME+","+KEY_PROVICE_CITY+")";
	
	//区
	private String areaSql
	=	
	"create table if not exists "+KEY_AREA_TABLE+
	"(id integer PRIMARY KEY autoincrement,"
	+KEY_AREA_ID+ ","+KEY_AREA_NAME+","+KEY_CITY_AREA+")";
	
	public CityAreaHeiper(Context context) {
		super(context, "city.db", null, versions);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(proviceSql);
		db.execSQL(citySql);
		db.execSQL(areaSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Empties each table, then re-runs its create statement. Because of "if not exists" that
		// statement does nothing to an existing table, so an upgrade clears all rows but keeps the
		// old columns.
		db.delete(KEY_PROVICE_TABLE,null, null);
		db.execSQL(proviceSql);
		db.delete(KEY_CITY_TABLE,null, null);
		db.execSQL(citySql);
		db.delete(KEY_AREA_TABLE,null, null);
		db.execSQL(areaSql);
	}
}
