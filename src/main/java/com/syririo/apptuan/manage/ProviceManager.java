/*
 * Reads province, city and area lists from an SQLite database that ships as a raw resource and is
 * copied into the app's data directory on first use. openDatabase must run before the query
 * methods, which return empty lists while the database is unset or closed, and closeDatabase ends
 * that state. Each query turns rows into maps with the keys "name" and "id". City and area queries
 * filter by the parent id from the level above.
 */
package com.syririo.apptuan.manage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.t0818.app.R;
import com.syririo.apptuan.db.CityAreaHeiper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ProviceManager {
	public String DB_NAME = "pro_city.db";//保存的数据库文件名
	public String DB_PATH ;//在手机里存放数据库的位置
	private SQLiteDatabase database;
	private Context context;
	
	public ProviceManager(Context context) {
		super();
		this.context = context;
		// The path is fixed here: a dataDir of /data/data/x gives /data/data/x/pro_city.db, and
		// changing DB_NAME later does not update it.
		DB_PATH = context.getApplicationInfo().dataDir + "/" + DB_NAME;
	}
	
	public SQLiteDatabase openDatabase() throws IOException{
		this.database=this.getDatabase(DB_PATH);
		return database;
	}
	
	/**
	 * 数据库文件不存在时从raw资源复制，然后打开
	 * @param dbfile 数据库文件路径
	 * @return 打开的数据库
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private SQLiteDatabase getDatabase(String dbfile) throws FileNotFoundException, IOException{
		File file = new File(dbfile);
		// The copy runs only when the file is missing, so an existing copy is never replaced by
		// the resource.
		if(!file.exists()){
			InputStream is = this.context.getResources().openRawResource(R.raw.city);
			if(is!= null){
				FileOutputStream fos = new FileOutputStream(dbfile);
				int count=0;
				byte[] buffer = new byte[1024];
				// Copies in 1 KB chunks until read returns -1 at the end of the resource.
				while((count = is.read(buffer))>0){
					fos.write(buffer,0,count);
					fos.flush();
				}
				fos.close();
				is.close();
			}
		}
		database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		return database;
	}
	
	//获得省
	public ArrayList<HashMap<String,String>> queryProvice(){
		ArrayList<HashMap<String,String>> pros = new ArrayList<HashMap<String,String>>();
		if(database!=null && database.isOpen()){
			// Returns every province row, with no filter and no ordering.
			Cursor cursor = database.rawQuery("select * from "+CityAreaHeiper.KEY_PROVICE_TABLE,null);
			while(cursor.moveToNext()){
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("name", cursor.getString(cursor.getColumnIndex(CityAreaHeiper.KEY_PROVICE_NAME)));
				map.put("id", cursor.getString(cursor.getColumnIndex(CityAreaHeiper.KEY_PROVICE_ID)));
				pros.add(map);
			}
			cursor.close();
		}
		return pros;
	}
	//获得市
	public ArrayList<HashMap<String,String>> queryCity(String proId){
		ArrayList<HashMap<String,String>> citys = new ArrayList<HashMap<String,String>>();
		
		if(database!=null && database.isOpen()){
			// The proId is bound to the ? placeholder, matching cities whose province column
			// equals it.
			Cursor cursor = database.query(CityAreaHeiper.KEY_CITY_TABLE
					, null,CityAreaHeiper.KEY_PROVICE_CITY+"=?", new String[]{proId}, null, null, null);
			while(cursor.moveToNext()){
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("name", cursor.getString(cursor.getColumnIndex(CityAreaHeiper.KEY_CITY_NAME)));
				map.put("id", cursor.getString(cursor.getColumnIndex(CityAreaHeiper.KEY_CITY_ID)));
				citys.add(map);
			}
			cursor.close();
		}
		return citys;
	}
	//获得区
	public ArrayList<HashMap<String,String>> queryArea(String cityId){
		ArrayList<HashMap<String, String>> areas = new ArrayList<HashMap<String,String>>();
		if(database != null && database.isOpen()){
			// Works like queryCity one level down, matching areas whose city column equals cityId.
			Cursor cursor = database.query(CityAreaHeiper.KEY_AREA_TABLE
					, null, CityAreaHeiper.KEY_CITY_AREA+"=?", new String[]{cityId}, null, null, null);
			while(cursor.moveToNext()){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name",cursor.getString(cursor.getColumnIndex(CityAreaHeiper.KEY_AREA_NAME)));
				map.put("id", cursor.getString(cursor.getColumnIndex(CityAreaHeiper.KEY_AREA_ID)));
				areas.add(map);
			}
			cursor.close();
		}
		return areas;
	}
	
	public void closeDatabase(){
		// Does nothing if openDatabase never ran.
		if(this.database!=null){
			this.database.close();
		}
	}
}
