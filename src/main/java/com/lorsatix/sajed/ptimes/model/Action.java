/*
 * Represents one reminder: its type, its time and an optional title and details. schedule hands it
 * to AlarmHelper under a caller-supplied id. save inserts or updates it in the DbAdapter table,
 * keyed by its time string to the minute. clearActions empties that table.
 */
package com.lorsatix.sajed.ptimes.model;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorsatix.sajed.ptimes.managers.AlarmHelper;
import com.lorsatix.sajed.ptimes.utils.DbAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Action {
	/**
	 * Each type carries the int stored in the database row; fromInt reverses it and maps any
	 * unknown value, such as 9 or -1, to NORMAL.
	 */
	public enum ActionType {
		NORMAL(0),
		QUITE(1),
		AZAN(2),
		SILENT_ON(3),
		SILENT_OFF(4),
		UPDATE_TIMES(5),
		ONGOING_NOTIFICATION(6);
		
		private int value;
		
		private ActionType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
		
		public static ActionType fromInt(int value) {
			switch (value) {
			case 0:
				return NORMAL;
			case 1:
				return QUITE;
			case 2:
				return AZAN;
			case 3:
				return SILENT_ON;
			case 4:
				return SILENT_OFF;
			case 5:
				return UPDATE_TIMES;
			case 6:
				return ONGOING_NOTIFICATION;

			default:
				return NORMAL;
			}
			
		}
	}
	
	private ActionType type;
	private Calendar time;
	private String title, details;
	private boolean isIqama;
	private DbAdapter dbAdapter;
	private int id;

	public boolean isIqama() {
		return isIqama;
	}
	
	/**
	 * A non-null str must hold at least two entries, title then details; any extra entries are
	 * ignored.
	 */
	public Action(ActionType type, Calendar time, String[] str) {
		this.type = type;
		this.time = time;
		if (str != null) {
			title = str[0];
			details = str[1];
		} else {// set to null
			title = null;
			details = null;
		}
	}

	public ActionType getType() {
		return type;
	}

	public Calendar getTime() {
		return time;
	}
	
	public void schedule(Context context, int id) {
		
		// Calendar.HOUR is the 12-hour field, so a 14:05 time logs as 2:5.
		Log.v("Action.schedule", "ID:"+id+", time "+time.get(Calendar.HOUR)+":"+time.get(Calendar.MINUTE)+
				", title:"+title+", details "+details+", type"+type);
		
		AlarmHelper.setAlarm(context,  (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), id, time,
				title, details, type);
	}
	
	public void save(Context con) {
		// Date and time saved as one string, used as the lookup key
		String tm = new SimpleDateFormat("yyyy-MM-dd kk:mm").format(time.getTime());
		long rowID = 0;
		Cursor c=null;	
		
		dbAdapter =  new DbAdapter(con);
		dbAdapter.open();
		
		c = dbAdapter.fetchByColumn("reminder_date_time", tm, DbAdapter.TABLE_COLUMNS);
								   
		ContentValues row = new ContentValues();
		row.put(DbAdapter.TABLE_COLUMNS[1], title);
		row.put(DbAdapter.TABLE_COLUMNS[2], details);
		row.put(DbAdapter.TABLE_COLUMNS[3], tm);
		row.put(DbAdapter.TABLE_COLUMNS[4], type.getValue());

		if (c==null){
			// no such time, insert
			rowID = dbAdapter.insertRow(row);
			Log.v("Action-Save()", "Inserted > rowID:"+rowID+",date"+tm+",Type:"+type);
		} else {
			// A row with the same minute already exists, so it is overwritten: two actions saved
			// for one minute leave only the later one.
			if (c.getCount()>0){
				// time exist get it's id and update..
				rowID =  (c.getInt(0));
				
				dbAdapter.updateRow(rowID ,row);
				
				Log.v("Action-Save()", "Updated > rowID:"+rowID+",date"+tm+",Type:"+type);
			} else{//insert  
				rowID = dbAdapter.insertRow(row);
				Log.v("Action-Save()", "xInserted > rowID:"+rowID+",date"+tm+",Type:"+type);
			} 
			
		}
		
		if (c != null) c.close();
		dbAdapter.close();												  	
		
	}

	/**
	 * Deletes every stored row, whatever its type.
	 */
	public static void clearActions(Context con) {
		DbAdapter dbAdapter = new DbAdapter(con);
		
		dbAdapter.open();
		dbAdapter.deleteAllRows();
		dbAdapter.close();
	}

}
