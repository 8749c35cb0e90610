/*
 * Stores notes tied to an object code and an integer object type, each keyed by a local
 * autoincrement id and optionally carrying a server id. Writes turn a NoteItem into column values
 * with insertTemplate, and reads turn cursor rows back with selectTemplate. The two must agree on
 * the columns and on the millisecond unit of the creation date. Batch inserts run in one
 * transaction and report failure as -1 instead of throwing.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.NoteItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesTable extends AbstractServerCacheTable<NoteItem> {

	public final static String		NAME			= "notes";

	public final static String		NOTE_ID			= "note_id";

	//fields
	public static final String			BASE_OBJ_CODE	= "base_obj_code";
	public static final String			OBJ_TYPE		= "obj_type";
	public static final String			CREATED_DATE	= "created_date";
	public static final String			TEXT_NOTE		= "text_note";

	/**
	 * The created_date default is in seconds, but insertTemplate always sets it in milliseconds,
	 * and selectTemplate reads it back as milliseconds.
	 */
	public static final String			CREATE_SQL		= "CREATE TABLE " + NAME
																+ " (" + NOTE_ID
																+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
																+ "server_id" + " TEXT, "
																+ BASE_OBJ_CODE + " TEXT NOT NULL, "
																+ OBJ_TYPE + " INTEGER NOT NULL, "
																+ TEXT_NOTE + " TEXT, "
																+ CREATED_DATE + " INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))";

	public final static String		DROP_SQL		= "DROP TABLE IF EXISTS " + NAME;

	public NotesTable(SQLiteDatabase db) {
		super(db);
	}

	public int delete(final NoteItem note) {
		// Deletes by local note id; ids assigned by AUTOINCREMENT start at 1, so a note with id 0
		// matches no row.
		return getDatabase().delete(NAME, NOTE_ID + "==" + note.noteId, null);
	}

	@Override
	public long insert(final NoteItem e) {
		List<NoteItem> rows = new ArrayList<NoteItem>(1);
		rows.add(e);
		return insertAll(rows);
	}

	/**
	 * Insert the list of notes
	 */
	@Override
	public long insertAll(final List<NoteItem> rows) {
		// Returns the row id of the last insert, or -1 for an empty list or a failed batch.
		long res = -1;

		getDatabase().beginTransaction();
		try {
			for (final NoteItem row : rows) {
				res = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(row),
					SQLiteDatabase.CONFLICT_REPLACE);
			}
			getDatabase().setTransactionSuccessful();
		} catch (final Exception ex) {
			// Any exception, including one thrown inside insertTemplate, skips
			// setTransactionSuccessful, so endTransaction rolls back the whole batch.
			res = -1;
			Log.w(FlightHero.getInstance().getString(R.string.app_name), ex.getMessage(), ex);
		} finally {
			getDatabase().endTransaction();
		}

		return res;
	}

	public ContentValues insertTemplate(final NoteItem item) {
		ContentValues cv = new ContentValues();
		// An id of 0 or less is left out so SQLite assigns the next one. A positive id hits the
		// primary key and, with CONFLICT_REPLACE, overwrites that note.
		if (item.noteId > 0) {
			cv.put(NOTE_ID, item.noteId);
		}
		cv.put("server_id", item.serverId);
		cv.put(BASE_OBJ_CODE, item.baseObjCode);
		cv.put(OBJ_TYPE, item.objType);
		cv.put(TEXT_NOTE, item.textNote);
		// A null createdDate throws here, and insertAll turns that into -1.
		cv.put(CREATED_DATE, item.createdDate.getTime());
		return cv;
	}

	@Override
	public List<NoteItem> selectAll(final SelectDataMapper... mapper) {
		List<NoteItem> res = new ArrayList<NoteItem>();
		if (!isDestroyed()) {
			// Returns the notes of every object, oldest first.
			Cursor cursor = getDatabase().query(NAME, null, null, null, null, null, CREATED_DATE + " ASC");
			if (cursor.moveToFirst()) {
				do {
					res.add(selectTemplate(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return res;
	}

	/**
	 * Select all notes for specified code and object type, oldest first
	 */
	public List<NoteItem> selectByCode(final String code, final int objType) {
		List<NoteItem> res = new ArrayList<NoteItem>();
		if (!isDestroyed()) {
			// LIKE makes the code match ignore ASCII case and treat % and _ as wildcards, while
			// objType, an int, is put straight into the SQL text.
			String where = " WHERE " + BASE_OBJ_CODE + " like ?";
			where += " AND " + OBJ_TYPE + " == " + objType;
			final String query = "SELECT * FROM " + NAME + where + " ORDER BY " + CREATED_DATE + " ASC";
			Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(code) });
			if (cursor.moveToFirst()) {
				do {
					res.add(selectTemplate(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * Select the notes for specified code and object type
	 *
	 * @return the first note in ascending creation order, or null if there are no records
	 */
	public NoteItem selectLastNote(final String code, final int objType) {
		List<NoteItem> res = new ArrayList<NoteItem>();
		if (!isDestroyed()) {
			String where = " WHERE " + BASE_OBJ_CODE + " like ?";
			where += " AND " + OBJ_TYPE + " == " + objType;
			final String query = "SELECT * FROM " + NAME + where + " ORDER BY " + CREATED_DATE + " ASC";
			Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(code) });
			if (cursor.moveToFirst()) {
				do {
					res.add(selectTemplate(cursor));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		// Runs the same query as selectByCode and keeps only index 0, the earliest created note.
		return (res.isEmpty()) ? null : res.get(0);
	}

	public NoteItem selectTemplate(Cursor cursor) {
		NoteItem row = new NoteItem();
		// Columns are looked up by name, so this does not depend on their order in CREATE_SQL.
		row.noteId = cursor.getInt(cursor.getColumnIndex(NOTE_ID));
		row.serverId = cursor.getString(cursor.getColumnIndex("server_id"));
		row.baseObjCode = cursor.getString(cursor.getColumnIndex(BASE_OBJ_CODE));
		row.objType = cursor.getInt(cursor.getColumnIndex(OBJ_TYPE));
		row.textNote = cursor.getString(cursor.getColumnIndex(TEXT_NOTE));
		row.createdDate = new Date(cursor.getLong(cursor.getColumnIndex(CREATED_DATE)));
		return row;
	}
}
