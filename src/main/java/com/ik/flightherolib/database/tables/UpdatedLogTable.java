/*
 * Declares the "flight_update_log" table schema, which has an fhid column, a status text and a
 * seconds-based default timestamp. The class subclasses AbstractTable for FlightItem, and insert
 * routes a single item through insertAll.
 */
package com.ik.flightherolib.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.List;

public class UpdatedLogTable extends AbstractTable<FlightItem> {
	public static final String NAME = "flight_update_log";
	public static final String STATUS_UPDATE = "status_update";
	public static final String UPDATED_AT = "updated_at";

	/**
	 * updated_at defaults to STRFTIME('%s','NOW'), which gives Unix seconds at the time of insert.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + NAME + " ("+
			"fhid TEXT, "+
			STATUS_UPDATE + " TEXT, " +
			UPDATED_AT + " INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW'))"+
			")";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;


	public UpdatedLogTable(SQLiteDatabase database) {
		super(database);
	}

	public void fill(List<FlightItem> items) {

	}

	public void fillList(FlightItem item) {

	}

	public int delete(FlightItem item){
		return 0;
	}
	public int delete(List<FlightItem> item){
		return 0;
	}

	@Override
	public List<FlightItem> selectAll(SelectDataMapper... mappers) {
		throw new UnsupportedOperationException("use other fill method");
	}

	@Override
	public long insert(FlightItem item) {
		List<FlightItem> list = new ArrayList<>();
		list.add(item);
		return insertAll(list);
	}

	@Override
	public long insertAll(List<FlightItem> items) {
		return -1L;
	}
}
