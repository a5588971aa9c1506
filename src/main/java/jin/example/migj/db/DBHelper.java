/*
 * Opens the migj.db SQLite file at version 2 and, on first creation, builds the device table of
 * four text columns used by DeviceDao; upgrades run no statements.
 */
package jin.example.migj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "migj.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String deviceSql = "create table if not exists device(wifiName varchar(15),"
				+ "mac varchar(50),controltype varchar(15),type varchar(10))";
		db.execSQL(deviceSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
