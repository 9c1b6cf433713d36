/*
 * Opens the app hider's SQLite database and, on first creation, makes the hided_activity table
 * with an autoincrement _id plus package name, class name, label, icon source and status columns.
 * onUpgrade is empty, so a version change leaves the schema as it is.
 */
package com.mm.security.androidhider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApplicationHiderDBHelper extends SQLiteOpenHelper {
	public static final String DISABLE_ACTIVITY_TABLE_SQL="create table if not exists hided_activity(_id integer primary key autoincrement,package_name varchar(255),class_name varchar(255),label varchar(255),icon_source int,status int)";
	public ApplicationHiderDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DISABLE_ACTIVITY_TABLE_SQL);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
