/*
 * Stores and reads the app's local SQLite data: one row per phone number with the times and texts
 * of its latest calls, messages and mails, an ordered list of SMS reply templates, theme
 * parameters grouped by block, links from contacts to external ids with their latest status, note
 * content per tag, and cached pictures. Callers construct the adapter, call Open to get the
 * writable database held in db, call the query and update methods, then call Close. The query and
 * update methods all work on db, so Open must come first. The inner DatabaseHelper builds every
 * table and seeds the templates the first time the database is opened.
 */
package com.lanleria.fullcallersinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBAdapter {
	/**
	 * Set true by Open when it obtains a database handle and false by Close; Open leaves it
	 * unchanged when db is already open.
	 */
	public boolean dbOpened = false;
	private static final String TAG = DBAdapter.class.getSimpleName();

	private static final String DbName = "Data";
	private static final String smsShablonsTableName = "sms_shablons";
	private static final String themeTableName = "i_themes";
	private static final String tableName = "callers_info";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
	 * rebuilds tables and so loses their rows.
	 */
	private static final int DbVersion = 6;
	/**
	 * The column order here fixes the positional indexes used by SelectCurrentCallerInfo (1 =
	 * p_number) and getDataByNumber (0 to 10).
	 */
	private static final String DbCreationScript = "create table callers_info(ID integer primary key autoincrement,p_number text not null,name varchar(50),last_income datetime,last_outgoing datetime,last_missed datetime,last_sms datetime,last_sms_content text,last_email datetime,last_email_theme text,last_email_content text,last_out_sms datetime, last_out_sms_content text);";
	private static final String creationScriptForSmsShablons = "create table sms_shablons (ID integer primary key autoincrement, shablon_content text not null, position integer)";
	private static final String creationScriptForTheme = "create table i_themes (ID integer primary key autoincrement,  block_id integer, param_name text not null, param_value)";

	/**
	 * Seed texts inserted by onCreate through makeStartShablons, with positions 1 to 8.
	 */
	public static final String[] shablons = { "I`ll call you back.", "I`m busy.", "Please, call me latter.", "I can`t answer right now.", "I`m on the meeting.", "I `m in the cinema.", "I`m at the class", "I`m driving." };

	/**
	 * Names of the three tables that onCreate creates for contact links, cached pictures and note
	 * content.
	 */
	static final String TABLE_CONTACT_LINKS = "table_contact_links";
	static final String TABLE_FBPICTURES = "table_fbpictures";
	static final String TABLE_EVERNOTES = "table_evernotes";

	// contacts links table
	static final String LINKED_ID = "linked_id";
	static final String LINK_TYPE = "link_type";
	static final String CONTACT_ID = "contact_id";
	static final String CONTACT_TYPE = "contact_type";
	/**
	 * The column is named status; it holds a link's latest text, a status for facebook or twitter
	 * links and the theme for email links.
	 */
	static final String DATA = "status";
	static final String UPDATED_TIME = "updated_time";

	// table for pictures for FB
	static final String FACEBOOK_ID = "facebook_id";
	static final String PICTURE_DATA = "picture_data";
	static final String PICTURE_ID = "picture_id";

	// table for evernotes
	static final String TAG_NAME = "tag_name";
	static final String CONTENT = "content";

	/**
	 * Column names looked up by index throughout: 0 last_outgoing, 1 last_income, 2 last_missed, 3
	 * last_sms, 4 last_sms_content, 5 last_email, 6 last_email_theme, 7 last_email_content, 8
	 * p_number, 9 name, 10 last_out_sms, 11 last_out_sms_content. This is not the table's column
	 * order, so an index here is not a cursor column index.
	 */
	public static final List<String> tableCalls = Arrays.asList(new String[] { "last_outgoing", "last_income", "last_missed", "last_sms", "last_sms_content", "last_email", "last_email_theme", "last_email_content", "p_number", "name", "last_out_sms", "last_out_sms_content" });
	/**
	 * Timestamp columns stored as milliseconds; getFieldValue reads these as long and every other
	 * column as String.
	 */
	public static final List<String> longColumns = Arrays.asList(new String[] { "last_outgoing", "last_income", "last_missed", "last_sms", "last_email", "last_out_sms" });

	private static final String[] themes = new String[] { "standart", "theme1", "theme2", "theme3", "theme4" };

	private static final String DbCreationScript2 = "create table callers_info" + "(ID integer primary key autoincrement," + tableCalls.get(8) + "text not null," + tableCalls.get(9) + " varchar(50)," + tableCalls.get(1) + " datetime," + tableCalls.get(0) + " datetime," + tableCalls.get(2) + "datetime," + tableCalls.get(3) + " datetime," + tableCalls.get(4) + " text," + tableCalls.get(5) + " datetime," + tableCalls.get(6) + " text," + tableCalls.get(7) + " text," + tableCalls.get(8) + " datetime," +
			tableCalls.get(9) + " text" + ");";

	private DatabaseHelper dbHelper;
	public SQLiteDatabase db;
	public Context context;

	/**
	 * Creating the helper does not open the database file; Open does that.
	 */
	public DBAdapter(Context cont) {
		this.context = cont;
		this.dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Gets the writable database only when db is null or has been closed, so repeated calls reuse
	 * one handle; returning this allows new DBAdapter(ctx).Open(). The first call on a new install
	 * runs DatabaseHelper.onCreate, and a lower stored version runs onUpgrade.
	 */
	public DBAdapter Open() throws SQLiteException {
		if (this.db != null) {
			if (!this.db.isOpen()) {
				this.db = this.dbHelper.getWritableDatabase();
				dbOpened = true;
			}
		} else {
			this.db = this.dbHelper.getWritableDatabase();
			dbOpened = true;
		}
		return this;
	}

	/**
	 * Does nothing when db was never opened or is already closed; db keeps the closed handle,
	 * which Open later replaces.
	 */
	public void Close() {
		if (this.db != null) {
			if (this.db.isOpen()) {
				dbOpened = false;
				this.db.close();
			}
		}
	}

	/**
	 * Returns column 1, p_number, of the first matching row, or "" when the number has no row yet;
	 * the caller then inserts the row.
	 */
	public String SelectCurrentCallerInfo(String number) {
		String cellNumber = "";

		Cursor cur = null;

		try {

			cur = this.db.rawQuery("SELECT * FROM callers_info WHERE p_number=?", new String[] { String.valueOf(number) });

			if (cur != null) {
				if (cur.moveToFirst()) {
					cellNumber = cur.getString(1);
					cur.close();
				} else {
					cur.close();
				}
			} else {
				cur.close();
			}

		} catch (Exception ex) {

			// A failed query also ends here and yields the empty string, the same result as no
			// match.
			if (cur != null)
				cur.close();
		}

		return cellNumber;
	}

	/**
	 * Reads one column of the row for p_number as a long, meant for the millisecond columns in
	 * longColumns. fieldName is pasted into the SQL text, so it must be a real column name such as
	 * tableCalls.get(1); only the number is bound. Returns 0 when the query throws or no row
	 * matches: on an empty cursor the read in the else branch throws and the catch leaves
	 * cellField at 0.
	 */
	public long GetFieldByNumber(String p_number, String fieldName) {
		Cursor cur = null;
		long cellField = 0;
		try {
			Log.i("GetFieldByNumber__PROVERKA____ BAZA OTKRITA?: ", this.db.isOpen() ? "da" : "net" + "FIELD: " + fieldName);
			cur = this.db.rawQuery("SELECT " + fieldName + " from callers_info WHERE p_number=?", new String[] { String.valueOf(p_number) });
			Log.i("GetFieldByNumber__PROVERKA!!!: ", "SQL completed");
			if (cur != null) {
				Log.i("GetFieldByNumber__PROVERKA!!!: ", "cursor not null");
				if (cur.moveToFirst()) {
					Log.i("GetFieldByNumber__PROVERKA!!!: ", "have some data");
					cellField = cur.getLong(0);
					cur.close();
				} else {
					cellField = cur.getLong(0);
					cur.close();
				}
			}

		} catch (Exception ex) {

			if (cur != null)
				cur.close();
		}

		return cellField;
	}
	
	/**
	 * Same lookup as GetFieldByNumber, but the column is read as a String; no match or an error
	 * returns "", and a NULL value in a matching row gives null from getString.
	 */
	public String GetStringFieldByNumber(String p_number, String fieldName) {
		Cursor cur = null;
		String cellField = "";
		try {
			Log.i("GetStringFieldByNumber__ BAZA OTKRITA?: ", (this.db.isOpen() ? "da" : "net"));
			Log.i("GetFieldByNumber__PROVERKA!!!: ", "FIELD: " + fieldName); //проверка, все ли правильно передается
			cur = this.db.rawQuery("SELECT " + fieldName + " from callers_info WHERE p_number=?", new String[] { String.valueOf(p_number) });
			Log.i("GetFieldByNumber__PROVERKA!!!: ", "SQL completed");
			if (cur != null) {
				Log.i("GetFieldByNumber__PROVERKA!!!: ", "cursor not null");
				if (cur.moveToFirst()) {
					Log.i("GetFieldByNumber__PROVERKA!!!: ", "have some data");					
					cellField = cur.getString(0);
					cur.close();
				} else {					
					cellField = cur.getString(0);
					cur.close();
				}
			} 
		} catch (Exception ex) {
			if (cur != null) {
				cur.close();
			}
		}
		return cellField;
	}

	/**
	 * Only non-null arguments are put, so every omitted column stays NULL in the new row.
	 * lastMissed (milliseconds) is stored unchanged in last_missed. p_number is declared not null, so a row
	 * without a number is rejected by the insert.
	 */
	public void Insert(String number, String name, Date lastOutBound, Date lastInBound, Long lastMissed, Date lastSmsDate, String lastSmsText, Date lastMailDate, String lastMailSubject, String lastMailText) {
		try {

			ContentValues cv = new ContentValues();

			if (number != null) {
				cv.put(tableCalls.get(8), number);
			}

			// A blank name is skipped just like a null one, so the name column stays NULL.
			if (name != null && !name.equals("")) {
				cv.put(tableCalls.get(9), name);
			}
			if (lastInBound != null) {
				cv.put(tableCalls.get(1), lastInBound.getTime());
			}
			if (lastOutBound != null) {
				cv.put(tableCalls.get(0), lastOutBound.getTime());
			}
			if (lastMissed != null) {
				cv.put(tableCalls.get(2), lastMissed);
			}

			if (lastSmsDate != null) {
				cv.put(tableCalls.get(3), lastSmsDate.getTime());
			}
			if (lastMailDate != null) {
				cv.put(tableCalls.get(5), lastMailDate.getTime());
			}

			if (lastSmsText != null) {
				cv.put(tableCalls.get(4), lastSmsText);
			}
			if (lastMailText != null) {
				cv.put(tableCalls.get(7), lastMailText);
			}
			if (lastMailSubject != null) {
				cv.put(tableCalls.get(6), lastMailSubject);
			}

			this.db.insert(tableName, null, cv);
		} catch (Exception ex) {
			// Errors are shown as a long toast rather than thrown. SQLiteDatabase.insert returns
			// -1 on a constraint failure instead of throwing, so a row rejected for a missing
			// p_number produces no toast.
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Returns false only if the delete throws.
	 */
	public boolean DeleteAll() {
		try {

			this.db.delete("callers_info", null, null);

		} catch (Exception ex) {

			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Removes every row with this number. Returns true also when nothing matched, and false only
	 * when the delete throws, after a toast.
	 */
	public boolean DeleteByNumber(String number) {
		try {

			this.db.delete("callers_info", "p_number=?", new String[] { String.valueOf(number) });

		} catch (Exception ex) {

			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Deletes the row with this ID; as in DeleteByNumber, a true result does not mean that a row
	 * existed.
	 */
	public boolean DeleteById(int id) {
		try {

			this.db.delete("callers_info", "ID='" + id + "'", null);

		} catch (Exception ex) {

			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Changes only the columns whose arguments are non-null, with a blank name counted as absent,
	 * and leaves the rest as stored; p_number itself is never rewritten. Every row with this
	 * number is updated, and the result is true even when none matched. Unlike UpdateById,
	 * lastMissed is a Long of milliseconds stored as given.
	 */
	public boolean UpdateByNumber(String number, String name, Date lastOutBound, Date lastInBound, Long lastMissed, Date lastSmsDate, String lastSmsText, Date lastMailDate, String lastMailSubject, String lastMailText) {
		try {
			ContentValues cv = new ContentValues();
			if (name != null && !name.equals("")) {
				cv.put(tableCalls.get(9), name);
			}
			if (lastOutBound != null) {
				cv.put(tableCalls.get(0), lastOutBound.getTime());
			}
			if (lastInBound != null) {
				cv.put(tableCalls.get(1), lastInBound.getTime());
			}
			if (lastMissed != null) {
				cv.put(tableCalls.get(2), lastMissed);
			}

			if (lastSmsDate != null) {
				cv.put(tableCalls.get(3), lastSmsDate.getTime());
			}
			if (lastMailDate != null) {
				cv.put(tableCalls.get(5), lastMailDate.getTime());
			}

			if (lastSmsText != null) {
				cv.put(tableCalls.get(4), lastSmsText);
			}
			if (lastMailText != null) {
				cv.put(tableCalls.get(7), lastMailText);
			}
			if (lastMailSubject != null) {
				cv.put(tableCalls.get(6), lastMailSubject);
			}

			this.db.update(tableName, cv, "p_number=?", new String[] { String.valueOf(number) });

		} catch (Exception ex) {

			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Unlike UpdateByNumber, this always writes number, name and the three text fields, so passing
	 * null clears them. The dates are written only when non-null. lastMissed is a Date here
	 * and is stored as its millisecond time.
	 */
	public boolean UpdateById(int id, String number, String name, Date lastOutBound, Date lastInBound, Date lastMissed, Date lastSmsDate, String lastSmsText, Date lastMailDate, String lastMailSubject, String lastMailText) {
		try {
			ContentValues cv = new ContentValues();

			cv.put(tableCalls.get(8), number);

			cv.put(tableCalls.get(9), name);

			if (lastOutBound != null) {
				cv.put(tableCalls.get(0), lastOutBound.getTime());
			}
			if (lastInBound != null) {
				cv.put(tableCalls.get(1), lastInBound.getTime());
			}

			if (lastMissed != null) {
				cv.put(tableCalls.get(2), lastMissed.getTime());
			}

			if (lastSmsDate != null) {
				cv.put(tableCalls.get(3), lastSmsDate.getTime());
			}
			if (lastMailDate != null) {
				cv.put(tableCalls.get(5), lastMailDate.getTime());
			}

			cv.put(tableCalls.get(4), lastSmsText);

			cv.put(tableCalls.get(7), lastMailText);
			cv.put(tableCalls.get(6), lastMailSubject);

			// Matches the row by ID; its number and name become the passed values even when these
			// are null.
			this.db.update(tableName, cv, "ID='" + id + "'", null);

		} catch (Exception ex) {

			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Returns the first matching row as a positional list of eleven values in table order: ID,
	 * p_number, name, last_income, last_outgoing, last_missed, last_sms, last_sms_content,
	 * last_email, last_email_theme, last_email_content. The two last_out_sms columns are not read.
	 * Date columns come back as Long and text columns as String, with NULL turned into "" for
	 * every text column except p_number. An unknown number gives an empty list.
	 */
	public List<Object> getDataByNumber(String number) {
		List<Object> result = new ArrayList<Object>();
		Cursor cur = db.rawQuery("SELECT * FROM callers_info WHERE " + tableCalls.get(8) + "=?", new String[] { String.valueOf(number) });
		if (cur.moveToFirst()) {
			int i = 0;
			result.add(cur.getLong(i++));
			result.add(cur.getString(i++));
			// getString(i++) has already advanced the index, so getString(i - 1) re-reads the same
			// column: with i at 2, the test reads column 2, i becomes 3, and column 2 is read
			// again for the value.
			result.add(cur.getString(i++) != null ? cur.getString(i - 1) : "");
			result.add(cur.getLong(i++));
			result.add(cur.getLong(i++));
			result.add(cur.getLong(i++));
			result.add(cur.getLong(i++));
			result.add(cur.getString(i++) != null ? cur.getString(i - 1) : "");
			result.add(cur.getLong(i++));
			result.add(cur.getString(i++) != null ? cur.getString(i - 1) : "");
			result.add(cur.getString(i++) != null ? cur.getString(i - 1) : "");
		}
		if (cur != null) {
			cur.close();
		}
		return result;
	}

	/**
	 * выбирает запись из таблицы звонков по номеру.
	 */
	public Map<String, Object> selectCallerInfo(String number) {
		Cursor cur = db.rawQuery("SELECT * FROM callers_info WHERE " + tableCalls.get(8) + "=?", new String[] { String.valueOf(number) });
		Map<String, Object> result = null;
		// The map is keyed by the cursor's column names, so it holds every table column, including
		// ID and the out-SMS ones. A number with no row yields an empty map; null comes back only
		// when rawQuery returns a null cursor.
		if (cur != null) {
			result = new HashMap<String, Object>();
			try {
				if (cur.moveToFirst()) {
					String[] columnNames = cur.getColumnNames();
					for (String columnName : columnNames) {
						int index = cur.getColumnIndex(columnName);
						result.put(columnName, getFieldValue(columnName, cur, index));
					}
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return result;
	}

	/**
	 * Chooses the read type by column name: last_income yields a Long of milliseconds, while name
	 * or ID yields a String, ID in its text form.
	 */
	private Object getFieldValue(String fieldName, Cursor cur, int index) {
		return longColumns.contains(fieldName) ? cur.getLong(index) : cur.getString(index);
	}

	/**
	 * возвращает массив строк - шаблонов смс из таблицы шаблонов sms_shablons. шаблоны упорядочены по полю "позиция"
	 */
	public String[] getAllSmsShablons() {
		Cursor cur = db.rawQuery("SELECT * FROM sms_shablons order by position", null);
		String[] result = null;
		ArrayList<String> lst = new ArrayList<String>();
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					do {
						// Column 1 is shablon_content in the table's creation order.
						lst.add(cur.getString(1));
					} while (cur.moveToNext());
					// Reached only when at least one row exists, so an empty table returns null
					// rather than an empty array.
					result = new String[lst.size()];
					for (int i = 0; i < lst.size(); i++) {
						result[i] = lst.get(i);
					}
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return result;
	}

	/**
	 * Same ordered query as getAllSmsShablons, but keeps each template's ID and position beside
	 * its text and returns an empty list rather than null when there are none. Columns are found
	 * by name, so this does not depend on the table's column order.
	 */
	public List<AdapterItem<String>> getAllSmsTemplates() {
		List<AdapterItem<String>> result = new ArrayList<AdapterItem<String>>();
		Cursor cur = null;
		try {
			cur = db.rawQuery("SELECT * FROM sms_shablons order by position", null);
			if (cur != null && cur.moveToFirst()) {
				int idCol = cur.getColumnIndex("ID");
				int valCol = cur.getColumnIndex("shablon_content");
				int posCol = cur.getColumnIndex("position");
				do {
					AdapterItem<String> item = new AdapterItem<String>();
					item.id = cur.getLong(idCol);
					item.value = cur.getString(valCol);
					item.position = cur.getInt(posCol);
					result.add(item);
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * Takes the database as a parameter because it runs from onCreate while the first Open is
	 * still obtaining the handle, when this.db is not yet set. One ContentValues object is reused;
	 * each put replaces the previous value for its key, so every insert carries only the current
	 * text and position. For the eight default texts, positions run from 1 to 8. Returns true
	 * whatever the inserts return.
	 */
	public boolean makeStartShablons(SQLiteDatabase db, String[] shablons) {

		ContentValues contentValues = new ContentValues();
		int position = 1;
		for (int i = 0; i < shablons.length; i++) {
			contentValues.put("shablon_content", shablons[i]);
			contentValues.put("position", position++);
			db.insert(smsShablonsTableName, null, contentValues);
		}
		return true;
	}

	/**
	 * добавляет шаблон смс в таблицу sms_shablons
	 * 
	 * @param content
	 *            - текст шаблона
	 */
	public boolean addSmsShablon(String content) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("shablon_content", content);
		// New templates go after the current last one: with positions 1 to 8 stored, the new one
		// gets 9.
		contentValues.put("position", getMaxPosition() + 1);
		db.insert(smsShablonsTableName, null, contentValues);
		return true;
	}
	
	/**
	 * Places a new template directly after the one with this ID by moving every later template
	 * down one place. For example, with positions 1, 2 and 3 and the ID at position 2, the row at
	 * 3 moves to 4 and the new text takes 3. An ID of 0 or less, or one not found, leaves pos at
	 * 0, so all rows shift and the new template becomes the first. Gaps left by deletions are
	 * kept, since each moved row only gains one.
	 */
	public boolean insertAfterSmsTemplate(Long id, String content) {
		int pos = 0;
		Cursor cur = null;
		if (id > 0) {
			try {
				cur = db.rawQuery("SELECT position FROM sms_shablons WHERE ID=" + id, null);
				if (cur.moveToFirst()) {
					pos = cur.getInt(0);
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		try {
			// The shifted positions are collected first and written after the loop, so no update
			// runs while this cursor walks the rows it selected.
			cur = db.rawQuery("SELECT ID, position FROM sms_shablons WHERE position>" + pos, null);
			if (cur.moveToFirst()) {
				List<Pair<Long, Integer>> lst = new ArrayList<Pair<Long, Integer>>();
				do {
					Long templId = cur.getLong(0);
					int templPos = cur.getInt(1);
					lst.add(new Pair<Long, Integer>(templId, templPos + 1));
				} while (cur.moveToNext());
				for (Pair<Long, Integer> item : lst) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("position", item.second);
					db.update(smsShablonsTableName, contentValues, "ID=" + item.first, null);
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("shablon_content", content);
		contentValues.put("position", pos + 1);
		db.insert(smsShablonsTableName, null, contentValues);

		return true;
	}

	/**
	 * возвращает наибольшее значение поля позиции; добавляемый шаблон встает следующим.
	 */
	private int getMaxPosition() {
		Cursor cur = null;
		int result = 0;
		try {
			cur = db.rawQuery("SELECT max(position) FROM sms_shablons", null);
			if (cur.moveToFirst()) {
				result = cur.getInt(0);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	/**
	 * удаляет из таблицы sms_shablons запись с указанным id.
	 */
	public boolean deleteSmsShablon(long id) {
		// Other templates keep their positions and leave a gap; ordering by position still works,
		// and addSmsShablon still appends after the maximum.
		db.delete(smsShablonsTableName, "ID=" + id, null);
		return true;
	}

	/**
	 * редактирует содержание шаблона смс с указанным id.
	 */
	public boolean editSmsTemplate(long id, String tmpl) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("shablon_content", tmpl);
		// Only the text changes; the template keeps its position.
		db.update(smsShablonsTableName, contentValues, "ID=" + id, null);
		return true;
	}

	/**
	 * задает порядок шаблону.
	 */
	public void setPosition(long id, int position) {
		ContentValues cv = new ContentValues();
		cv.put("position", position);
		// Only this row changes and other rows keep their numbers, so keeping positions distinct
		// is up to the caller.
		db.update(smsShablonsTableName, cv, "ID=" + id, null);
	}
	
	/**
	 * записывает в базу данных информацию о совершенном действии
	 * 
	 * @param date
	 *            - дата совершения действия
	 * @param text
	 *            - текст смс
	 * @param number
	 *            - номер получателя
	 * @param row
	 *            - определяет, какого типа запись будет занесена в базу
	 */
	public void updateNewEntry(int row, String number, Date date, String text) {
		String dateColumn = "";
		String textColumn = "";
		// Only row 1 picks columns: the outgoing-SMS date and text, tableCalls 10 and 11.
		switch (row) {
		case 1:
			dateColumn = tableCalls.get(10);
			textColumn = tableCalls.get(11);
			break;
		}

		try {

			ContentValues cv = new ContentValues();

			if (number != null) {
				cv.put(tableCalls.get(8), number);
			}

			if (date != null) {
				cv.put(dateColumn, date.getTime());
			}

			if (text != null) {
				cv.put(textColumn, text);
			}
			// Updates the existing row for this number; when none exists nothing is written, and
			// makeNewEntry is the inserting counterpart. Errors are only logged.
			db.update(tableName, cv, "p_number=?", new String[] { String.valueOf(number) });
		}

		catch (Exception e) {
			Log.e("DB", e.getMessage());
		}
	}
	
	/**
	 * создает новую запись в базе данных
	 * 
	 * @param date
	 *            - дата совершения действия
	 * @param text
	 *            - текст смс
	 * @param number
	 *            - номер получателя
	 * @param row
	 *            - определяет, какого типа запись будет занесена в базу
	 */
	public void makeNewEntry(int row, String number, Date date, String text) {
		String dateColumn = "";
		String textColumn = "";
		switch (row) {
		case 1:
			dateColumn = tableCalls.get(10);
			textColumn = tableCalls.get(11);
			break;
		}

		try {

			ContentValues cv = new ContentValues();

			if (number != null) {
				cv.put(tableCalls.get(8), number);
			}

			if (date != null) {
				cv.put(dateColumn, date.getTime());
			}

			if (text != null) {
				cv.put(textColumn, text);
			}
			// Creates a row that holds just the number and the outgoing-SMS date and text; all
			// other columns stay NULL.
			db.insert(tableName, null, cv);
		}

		catch (Exception e) {
			Log.e("DB", e.getMessage());
		}

	}

	/**
	 * загружает текущую тему из таблицы i_themes и возвращает список блоков темы.
	 * 
	 * @return список блоков
	 */
	public ArrayList<Map<String, String>> loadCurrentTheme() {
		Cursor cur = db.rawQuery("SELECT * FROM i_themes", null);
		// Stays null when the table has no rows, so callers must handle a missing theme.
		ArrayList<Map<String, String>> result = null;
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					result = new ArrayList<Map<String, String>>();
					// Eight blocks, ids 0 to 7, are made in advance, so a block without rows still
					// has an empty map at its index; rows with any other block_id are dropped.
					int maxBlockId = 7;
					for (int i = 0; i <= maxBlockId; i++) {
						result.add(new HashMap<String, String>());
					}
					int columnBlockIdIndex = cur.getColumnIndex("block_id");
					int columnParamNameIndex = cur.getColumnIndex("param_name");
					int columnParamValueIndex = cur.getColumnIndex("param_value");
					do {
						int blockId = cur.getInt(columnBlockIdIndex);
						String paramName = cur.getString(columnParamNameIndex);
						String paramValue = cur.getString(columnParamValueIndex);
						if (blockId >= 0 && blockId <= maxBlockId) {
							Map<String, String> map = result.get(blockId);
							map.put(paramName, paramValue);
						}
					} while (cur.moveToNext());
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return result;
	}

	/**
	 * записывает список блоков темы в таблицу i_themes.
	 */
	public void saveCurrentTheme(ArrayList<Map<String, String>> list) {
		// Replaces the whole stored theme: list index i becomes block_id i, and each map entry
		// becomes one row. For example, [{color=red}, null, {size=12, font=x}] stores three rows,
		// two of them under block 2; the null map at index 1 saves nothing but still uses up id 1.
		// Blocks past 7 are written, but loadCurrentTheme ignores them.
		db.delete(themeTableName, null, null);
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			if (map != null) {
				ContentValues values = new ContentValues();
				for (Map.Entry<String, String> pair : map.entrySet()) {
					// values is cleared after every insert, so each row carries exactly one key
					// and value pair.
					values.put("block_id", i);
					values.put("param_name", pair.getKey());
					values.put("param_value", pair.getValue());
					db.insert(themeTableName, null, values);
					values.clear();
				}
			}
		}
	}

	// ==================================================================================================================
	// multiple contacts syncronization
	// ==================================================================================================================
	private boolean addContactLink(String contactId, String contactType, String linkedId, String linkType) {
		ContentValues cv = new ContentValues();
		cv.put(CONTACT_ID, contactId);
		cv.put(CONTACT_TYPE, contactType);
		cv.put(LINKED_ID, linkedId);
		cv.put(LINK_TYPE, linkType);
		return db.insert(TABLE_CONTACT_LINKS, null, cv) > 0;
	}

	// adds a facebook contact link and returns true if added successfully.
	public boolean addFbContactLink(String contactId, String contactType, String facebookId) {
		boolean rc = false;
		try {
			// Removing this contact's facebook link, and any row that already holds this facebook
			// id, keeps the link one-to-one in both directions: linking contact A to id 7 while B
			// held 7 drops B's link.
			removeContactLink(contactId, contactType, "facebook");
			removeFbLink(facebookId);
			rc = addContactLink(contactId, contactType, facebookId, "facebook");
		} catch (SQLException e) {
			rc = false;
		}
		return rc;
	}

	// adds a twitter contact link and returns true if added successfully.
	public boolean addTwContactLink(String contactId, String contactType, String twitterId) {
		boolean rc = false;
		try {
			// Same one-to-one replacement as addFbContactLink, for twitter ids.
			removeContactLink(contactId, contactType, "twitter");
			removeTwLink(twitterId);
			rc = addContactLink(contactId, contactType, twitterId, "twitter");
		} catch (SQLException e) {
			rc = false;
		}
		return rc;
	}

	// adds a evernote contact link and returns true if added successfully.
	public boolean addEvernoteContactLink(String contactId, String contactType, String evernoteId) {
		boolean rc = false;
		try {
			// Nothing is removed first here, so one contact may collect several note tags;
			// clearEvernoteTags removes them all.
			rc = addContactLink(contactId, contactType, evernoteId, "evernote");
		} catch (SQLException e) {
			rc = false;
		}
		return rc;
	}

	// adds an e-mail contact link and returns true if added successfully.
	public boolean addEMailContactLink(String contactId, String contactType, String theme) {
		boolean rc = false;
		try {
			// Same one-to-one replacement for email. The third argument is stored as the linked
			// id, and the contact's old email link and any other contact's link to this address
			// are removed before the new link is added.
			removeContactLink(contactId, contactType, "email");
			removeLink(theme, "email");
			rc = addContactLink(contactId, contactType, theme, "email");
		} catch (SQLException e) {
			rc = false;
		}
		return rc;
	}

	/**
	 * Deletes by contact and link type, whatever linked id the rows carry; true when at least one
	 * row was removed.
	 */
	private boolean removeContactLink(String contactId, String contactType, String linkType) {
		return db.delete(TABLE_CONTACT_LINKS, "contact_id = ? AND contact_type = ? AND " + "link_type = ?", new String[] { contactId, contactType, linkType }) > 0;
	}

	// returns "contactType:contactId" for specified facebook id
	public String getLinkedContactByFacebook(String facebookid) {
		String rc = null;
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { CONTACT_ID, CONTACT_TYPE }, LINKED_ID + " = ? AND " + LINK_TYPE + " = 'facebook'", new String[] { facebookid }, null, null, null);
			// Only the first matching row is used: contact type "t" and id "42" give "t:42". The
			// result is null when no link exists or the query throws.
			if (c.moveToFirst()) {
				rc = c.getString(c.getColumnIndexOrThrow(CONTACT_TYPE)) + ":" + c.getString(c.getColumnIndexOrThrow(CONTACT_ID));
			}
		} catch (SQLException e) {
			rc = null;
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	// returns "contactType:contactId" for specified twitter id
	public String getLinkedContactByTwitter(String twitterid) {
		String rc = null;
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { CONTACT_ID, CONTACT_TYPE }, LINKED_ID + " = ? AND " + LINK_TYPE + " = 'twitter'", new String[] { twitterid }, null, null, null);
			if (c.moveToFirst()) {
				rc = c.getString(c.getColumnIndexOrThrow(CONTACT_TYPE)) + ":" + c.getString(c.getColumnIndexOrThrow(CONTACT_ID));
			}
		} catch (SQLException e) {
			rc = null;
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	// returns linked e-mail for specified contact
	public String getLinkedEMailByContact(String contactId, String contactType) {
		String rc = null;
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { LINKED_ID }, CONTACT_ID + " = ? AND " + CONTACT_TYPE + " = ? AND " + LINK_TYPE + " = 'email'", new String[] { contactId, contactType }, null, null, null);
			// The result stays null when the contact has no email link or the query throws.
			if (c.moveToFirst()) {
				rc = c.getString(c.getColumnIndexOrThrow(LINKED_ID));
			}
		} catch (SQLException e) {
			rc = null;
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	/**
	 * Collects the linked id of every facebook link row; errors are logged and the ids gathered so
	 * far are returned.
	 */
	public ArrayList<String> getLinkedFbIds() {
		ArrayList<String> rc = new ArrayList<String>();
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { LINKED_ID }, LINK_TYPE + " = 'facebook'", null, null, null, null);
			if (c.moveToFirst()) {
				rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				while (c.moveToNext()) {
					rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				}
			}
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	public ArrayList<String> getLinkedTwIds() {
		ArrayList<String> rc = new ArrayList<String>();
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { LINKED_ID }, LINK_TYPE + " = 'twitter'", null, null, null, null);
			if (c.moveToFirst()) {
				rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				while (c.moveToNext()) {
					rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				}
			}
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	/**
	 * Every note tag linked to any contact, listed once for each linking row, since the query does
	 * not remove duplicates.
	 */
	public ArrayList<String> getLinkedEvernoteTags() {
		ArrayList<String> rc = new ArrayList<String>();
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { LINKED_ID }, LINK_TYPE + " = 'evernote'", null, null, null, null);
			if (c.moveToFirst()) {
				rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				while (c.moveToNext()) {
					rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				}
			}
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	/**
	 * Same collection as getLinkedEvernoteTags, limited to one contact.
	 */
	public ArrayList<String> getLinkedEvernoteTagsByContact(String contactId, String contactType) {
		ArrayList<String> rc = new ArrayList<String>();
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { LINKED_ID }, LINK_TYPE + " = 'evernote' AND " + CONTACT_ID + " = ? AND " + CONTACT_TYPE + " = ?", new String[] { contactId, contactType }, null, null, null);
			if (c.moveToFirst()) {
				rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				while (c.moveToNext()) {
					rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				}
			}
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	/**
	 * Every linked email address across all contacts.
	 */
	public ArrayList<String> getLinkedEMails() {
		ArrayList<String> rc = new ArrayList<String>();
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { LINKED_ID }, LINK_TYPE + " = 'email'", null, null, null, null);
			if (c.moveToFirst()) {
				rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				while (c.moveToNext()) {
					rc.add(c.getString(c.getColumnIndexOrThrow(LINKED_ID)));
				}
			}
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	/**
	 * Returns the status column of the contact's first link of the given type, or null. There is
	 * no catch here, so an SQLException reaches the caller; getEmailTheme catches it, while
	 * getLinkedFbStatus and getLinkedTwStatus pass it on.
	 */
	private String getLinkedStatus(String contactId, String contactType, String linkType) {
		String rc = null;
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { DATA }, CONTACT_ID + " = ? AND " + CONTACT_TYPE + " = ? AND " + LINK_TYPE + " = ?", new String[] { contactId, contactType, linkType }, null, null, null);
			if (c.moveToFirst()) {
				rc = c.getString(c.getColumnIndexOrThrow(DATA));
			}
			return rc;
		} finally {
			if (c != null) c.close();
		}
	}

	public String getLinkedFbStatus(String contactId, String contactType) {
		return getLinkedStatus(contactId, contactType, "facebook");
	}

	public String getLinkedTwStatus(String contactId, String contactType) {
		return getLinkedStatus(contactId, contactType, "twitter");
	}

	/**
	 * Same lookup for updated_time, read as a long, with -1 when no link exists; as in
	 * getLinkedStatus, exceptions propagate.
	 */
	private long getLinkedStatusUpdated(String contactId, String contactType, String linkType) {
		long rc = -1;
		Cursor c = null;
		try {
			c = db.query(TABLE_CONTACT_LINKS, new String[] { UPDATED_TIME }, CONTACT_ID + " = ? AND " + CONTACT_TYPE + " = ? AND " + LINK_TYPE + " = ?", new String[] { contactId, contactType, linkType }, null, null, null);
			if (c.moveToFirst()) {
				rc = c.getLong(c.getColumnIndexOrThrow(UPDATED_TIME));
			}
			return rc;
		} finally {
			if (c != null) c.close();
		}
	}

	public long getLinkedFbStatusUpdated(String contactId, String contactType) {
		return getLinkedStatusUpdated(contactId, contactType, "facebook");
	}

	public long getLinkedTwStatusUpdated(String contactId, String contactType) {
		return getLinkedStatusUpdated(contactId, contactType, "twitter");
	}

	/**
	 * Joins the contact's evernote links to the notes table on linked_id = tag_name and sorts by
	 * updated_time descending, so the first row is the most recently updated note among all of the
	 * contact's tags. The result is null when there is none or the query throws.
	 */
	public String getEvernoteContentForContact(String contactId, String contactType) {
		String rc = null;
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT " + TABLE_EVERNOTES + "." + CONTENT + " FROM " + TABLE_EVERNOTES + ", " + TABLE_CONTACT_LINKS + " WHERE " + TABLE_CONTACT_LINKS + "." + CONTACT_ID + " = ?"
					+ " AND " + TABLE_CONTACT_LINKS + "." + CONTACT_TYPE + " = ? AND " + TABLE_CONTACT_LINKS + "." + LINK_TYPE + " = 'evernote' AND " + TABLE_CONTACT_LINKS + "." + LINKED_ID + " = " + TABLE_EVERNOTES + "." + TAG_NAME
					+ " ORDER BY " + TABLE_EVERNOTES + "." + UPDATED_TIME + " DESC", new String[] { contactId, contactType });
			if (c.moveToFirst()) {
				rc = c.getString(c.getColumnIndexOrThrow(CONTENT));
			}
		} catch (SQLException e) {
			Log.e("SQlException", e.getMessage());
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	public long getLinkedEmailUpdated(String contactId, String contactType) {
		return getLinkedStatusUpdated(contactId, contactType, "email");
	}

	/**
	 * The theme is kept in the email link's status column, which setEmailTheme writes.
	 */
	public String getEmailTheme(String contactId, String contactType) {
		String rc = null;
		try {
			rc = getLinkedStatus(contactId, contactType, "email");
		} catch (SQLException e) {
			Log.e("SQlException", e.getMessage());
		}
		return rc;
	}

	/**
	 * Same join as getEvernoteContentForContact, returning that newest note's updated_time, or -1
	 * when the contact has no stored note.
	 */
	public long getEvernoteContentUpdatedForContact(String contactId, String contactType) {
		long rc = -1;
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT " + TABLE_EVERNOTES + "." + UPDATED_TIME + " FROM " + TABLE_EVERNOTES + ", " + TABLE_CONTACT_LINKS + " WHERE " + TABLE_CONTACT_LINKS + "." + CONTACT_ID + " = ?"
					+ " AND " + TABLE_CONTACT_LINKS + "." + CONTACT_TYPE + " = ? AND " + TABLE_CONTACT_LINKS + "." + LINK_TYPE + " = 'evernote' AND " + TABLE_CONTACT_LINKS + "." + LINKED_ID + " = " + TABLE_EVERNOTES + "." + TAG_NAME
					+ " ORDER BY " + TABLE_EVERNOTES + "." + UPDATED_TIME + " DESC", new String[] { contactId, contactType });
			if (c.moveToFirst()) {
				rc = c.getLong(c.getColumnIndexOrThrow(UPDATED_TIME));
			}
		} catch (SQLException e) {
			Log.e("SQlException", e.getMessage());
		} finally {
			if (c != null) c.close();
		}
		return rc;
	}

	/**
	 * Matches by link type and linked id, not by contact, so every row linked to this id gets the
	 * same data and time. The result is true when at least one row changed and false when the id
	 * has no link yet.
	 */
	private boolean setLinkData(String linkedId, String linkType, String data, long updated) {
		ContentValues cv = new ContentValues();
		cv.put(DATA, data);
		cv.put(UPDATED_TIME, updated);
		return db.update(TABLE_CONTACT_LINKS, cv, LINK_TYPE + " = ? AND " + LINKED_ID + " = ?", new String[] { linkType, linkedId }) > 0;
	}

	public boolean setFbStatus(String facebookid, String status, long updated) {
		boolean rc = false;
		try {
			rc = setLinkData(facebookid, "facebook", status, updated);
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		}
		return rc;
	}

	public boolean setTwStatus(String twitterid, String status, long updated) {
		boolean rc = false;
		try {
			rc = setLinkData(twitterid, "twitter", status, updated);
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		}
		return rc;
	}

	/**
	 * tag_name is declared UNIQUE ON CONFLICT REPLACE, so inserting an existing tag replaces its
	 * old row and the table keeps one note per tag; insert returns -1 on failure.
	 */
	public boolean setEvernoteContent(String noteTag, long updated, String contentString) {
		boolean rc = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put(TAG_NAME, noteTag);
			cv.put(UPDATED_TIME, updated);
			cv.put(CONTENT, contentString);
			if (db.insert(TABLE_EVERNOTES, null, cv) != -1) {
				rc = true;
			} else {
				rc = false;
			}
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		}
		return rc;
	}

	public boolean setEmailTheme(String email, long updated, String theme) {
		boolean rc = false;
		try {
			rc = setLinkData(email, "email", theme, updated);
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		}
		return rc;
	}

	/**
	 * Removes only the contact's links; rows in the notes table for those tags remain.
	 */
	public void clearEvernoteTags(String contactId, String contactType) {
		try {
			removeContactLink(contactId, contactType, "evernote");
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		}
	}

	/**
	 * Deletes by linked id and type, whichever contact owns the row.
	 */
	private boolean removeLink(String linkedId, String linkType) {
		return db.delete(TABLE_CONTACT_LINKS, LINKED_ID + " = ? AND " + LINK_TYPE + " = ?", new String[] { linkedId, linkType }) > 0;
	}

	public boolean removeFbLink(String facebookid) {
		boolean rc = false;
		try {
			rc = removeLink(facebookid, "facebook");
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		}
		return rc;
	}

	public boolean removeTwLink(String twitterid) {
		boolean rc = false;
		try {
			rc = removeLink(twitterid, "twitter");
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		}
		return rc;
	}

	/**
	 * Unlike removeFbLink and removeTwLink, this removes by contact, not by linked id.
	 */
	public boolean removeEMailLink(String contactId, String contactType) {
		boolean rc = false;
		try {
			rc = removeContactLink(contactId, contactType, "email");
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		}
		return rc;
	}

	/**
	 * Being an inner class lets onUpgrade reach DBAdapter.this.context for its toast.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// SQLiteOpenHelper compares DbVersion with the version stored in the database to
			// decide whether to run onCreate or onUpgrade.
			super(context, DbName, null, DbVersion);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// On a fresh database, the six tables are created in one pass, and then the default
			// templates are inserted.
			db.execSQL(DbCreationScript);
			db.execSQL(creationScriptForSmsShablons);
			db.execSQL(creationScriptForTheme);

			db.execSQL(
				"CREATE TABLE " + TABLE_CONTACT_LINKS +
				" (" + 
					LINKED_ID + " TEXT" + 
					", " + LINK_TYPE + " TEXT" +
					", " + CONTACT_ID + " INTEGER" +
					", " + CONTACT_TYPE + " TEXT" +
					", " + DATA + " TEXT" +
					", " + UPDATED_TIME + " TEXT" +
				" );"
			);
			// picture_id is UNIQUE ON CONFLICT REPLACE, so adding a picture id again overwrites
			// the earlier image.
			db.execSQL(
				"CREATE TABLE " + TABLE_FBPICTURES +
				" (" +
					PICTURE_ID + " TEXT UNIQUE ON CONFLICT REPLACE" +
					", " + PICTURE_DATA + " BLOB" +
					", " + FACEBOOK_ID + " TEXT" +
					", " + UPDATED_TIME + " TEXT" +
				" );"
			);
			db.execSQL(
				"CREATE TABLE " + TABLE_EVERNOTES +
				" (" +
					TAG_NAME + " TEXT UNIQUE ON CONFLICT REPLACE" + 
					", " + UPDATED_TIME + " INTEGER" +
					", " + CONTENT + " TEXT" +					
				" );"					
			);

			makeStartShablons(db, shablons);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			try {
				// Drops callers_info, sms_shablons and i_themes, which loses the stored callers,
				// templates and themes, then rebuilds through onCreate. Any error is shown as a
				// toast and is not rethrown, so onUpgrade still returns normally.
				db.execSQL("DROP TABLE IF EXISTS callers_info");
				db.execSQL("DROP TABLE IF EXISTS sms_shablons");
				db.execSQL("DROP TABLE IF EXISTS i_themes");

				onCreate(db);
			} catch (Exception ex) {
				Toast.makeText(DBAdapter.this.context, ex.getMessage(), Toast.LENGTH_LONG).show();

			}
		}

	}

	/**
	 * True when a cached picture with this picture id exists; query errors are logged and give
	 * false.
	 */
	public boolean hasFbPicture(String id) {
		boolean rc = false;
		Cursor c = null;
		try {
			c = db.query(TABLE_FBPICTURES, new String[] { PICTURE_ID }, PICTURE_ID + "=?", new String[] { String.valueOf(id) }, null, null, null);
			if (c.moveToFirst()) { 
				rc = true; 
			}
		} catch (SQLException e) { 
			Log.e("SQLException", e.getMessage()); 
		} finally { 
			if (c != null) c.close(); 
		}
		return rc;
	}

	/**
	 * Stores the bitmap as JPEG at quality 100; the compression runs before the try, so only the
	 * insert's SQLException is caught. Adding the same picture id again replaces the old row, and
	 * the result is true when insert returns a row id.
	 */
	public boolean addFbPicture(String facebookid, String pictureid, Bitmap picture, String updated) {
		ContentValues cv = new ContentValues();
		cv.put(FACEBOOK_ID, facebookid);
		cv.put(PICTURE_ID, pictureid);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		cv.put(PICTURE_DATA, baos.toByteArray());
		cv.put(UPDATED_TIME, updated);
		long rc = -1;
		try {
			rc = db.insert(TABLE_FBPICTURES, null, cv);
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		}
		return (rc != -1);
	};

	/**
	 * Finds the contact's facebook id through the links table, then decodes up to three of that
	 * id's pictures, newest updated_time first. The array always has three slots, and a slot stays
	 * null when there are fewer pictures or its blob is NULL; five stored pictures fill slots 0 to
	 * 2 with the three newest.
	 */
	public Bitmap[] getLast3FbPictures(String contactId, String contactType) {
		Bitmap[] result = new Bitmap[] { null, null, null };
		Cursor c = null;
		Cursor fbIds = null;
		boolean isFbIdDefined = false;
		String fbId = null;
		try {
			fbIds = db.query(TABLE_CONTACT_LINKS, new String[] { LINKED_ID }, CONTACT_ID + " = ? AND " + CONTACT_TYPE + " = ? AND " + LINK_TYPE + " = 'facebook'", new String[] { "" + contactId, contactType }, null, null, null);
			if (fbIds.moveToFirst()) { fbId = fbIds.getString(fbIds.getColumnIndexOrThrow(LINKED_ID)); }
			isFbIdDefined = (fbId != null);
			if (isFbIdDefined) {
				c = db.query(TABLE_FBPICTURES, new String[] { PICTURE_DATA }, FACEBOOK_ID + "=?", new String[] { fbId }, null, null, UPDATED_TIME + " DESC");
				if (c.moveToFirst()) {
					int index = 0;
					do {
						byte[] image = c.getBlob(c.getColumnIndexOrThrow(PICTURE_DATA));
						if (image != null) { result[index] = BitmapFactory.decodeByteArray(image, 0, image.length); }
						// index advances even for a NULL blob, so a missing image keeps its slot
						// instead of moving later pictures up; the loop stops once three rows are
						// read or the cursor ends.
						index++;
					} while (c.moveToNext() && index < 3);
				}
			}
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
		} finally {
			if (c != null) c.close();
			if (fbIds != null) fbIds.close();
		}
		return result;
	};

}
