/*
 * Reads and writes the device table through a writable database. open must be called first, since
 * it creates the helper and the database field every other method uses; close closes them through
 * the helper.
 */
package jin.example.migj.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.entty.DeviceEntty;

public class DeviceDao {
	Context context;
	DBHelper dbhelper;
	SQLiteDatabase database;

	public DeviceDao(Context context) {
		this.context = context;
	}

	/** 打开或创建数据库 */
	public boolean open() {
		dbhelper = new DBHelper(context);
		database = dbhelper.getWritableDatabase();
		return database != null;
	}

	/** 关闭数据库 */
	public void close() {
		dbhelper.close();
	}

	/** 插入数据 */
	public void insertInfo(String wifiName, String mac, String controltype,
			String type) {
		database.execSQL(
				"insert into device(wifiName,mac,controltype,type) values(?,?,?,?)", 
		new Object[] { wifiName, mac, controltype, type });
	}

	/** 更新数据 */
	public void updateInfo(String mac, String controltype, String type,
			String wifiName) {
		// The argument order differs from insertInfo, with wifiName last, and the row is matched
		// by wifiName, so every row with that name gets the new values.
		database.execSQL(
				"update device set mac=?,controltype=?,type=? where wifiName=?",
				new Object[] { mac, controltype,type, wifiName });
	}

	/** 删除数据 */
	public void deleteTable() {
		database.execSQL("delete from device");
	}

	/** 查询数据 */
	public List<DeviceEntty> find(String wifiName) {
		List<DeviceEntty> list = new ArrayList<DeviceEntty>();
		list.clear();
		// Returns an empty list when nothing matches; wifiName itself is not copied into the
		// entries, only mac as da, type as typeId and controltype as cType.
		Cursor c = database.rawQuery("select * from device where wifiName=?", 
				new String[]{wifiName});
		while (c.moveToNext()) {
			DeviceEntty deviceEntty = new DeviceEntty();
			deviceEntty.setDa(c.getString(c.getColumnIndex("mac")));
			deviceEntty.setTypeId(c.getString(c.getColumnIndex("type")));
			deviceEntty.setcType(c.getString(c.getColumnIndex("controltype")));
			list.add(deviceEntty);
		}
		c.close();
		return list;
	}
}
