package stub.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import java.util.List;

/**
 * Stand-in for the phone's own data providers (a device, which the host has none of): contacts
 * (com.android.contacts), the call log (call_log), the SMS boxes (sms) and the SIM phonebook
 * (icc), kept in one SQLite database. Queries take the app's own projections, selections and
 * sort orders under the platform's column names (the call log and SMS boxes default to newest
 * first, as the platform's do); inserts at the same URIs fill the phone.
 */
public class PhoneDataProvider extends ContentProvider {
	public static final String AUTHORITIES = "com.android.contacts;call_log;sms;icc";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "device.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo BLOB)");
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
				db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER, name TEXT)");
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, date INTEGER, body TEXT, type INTEGER, person INTEGER, read INTEGER)");
				db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT)");
				db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name,"
						+ " CASE WHEN photo IS NULL THEN 0 ELSE _id END AS photo_id,"
						+ " EXISTS (SELECT 1 FROM phones p WHERE p.contact_id = contacts._id) AS has_phone_number FROM contacts");
				db.execSQL("CREATE VIEW phones_view AS SELECT p._id, p.contact_id, p.data1, p.data2, c.display_name,"
						+ " p.data1 AS number FROM phones p JOIN contacts c ON c._id = p.contact_id");
				db.execSQL("CREATE VIEW emails_view AS SELECT e._id, e.contact_id, e.data1, e.data2, c.display_name"
						+ " FROM emails e JOIN contacts c ON c._id = e.contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table that inserts at this URI go to, with the SMS box's type where the URI names one. */
	private String table(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		switch (uri.getAuthority()) {
		case "call_log":
			return "calls";
		case "icc":
			return "adn";
		case "sms":
			if (values != null && first.equals("inbox")) values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
			if (values != null && first.equals("sent")) values.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);
			return "sms";
		default:
			if (first.equals("data") && path.size() > 1) return path.get(1);
			return "contacts";
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		if (uri.getAuthority().equals("com.android.contacts")) {
			if (first.equals("phone_lookup")) {
				return phoneLookup(db, path.size() > 1 ? path.get(1) : "", projection);
			}
			if (first.equals("contacts") && path.size() > 2 && path.get(2).equals("photo")) {
				MatrixCursor photo = new MatrixCursor(new String[] { "data15" });
				Cursor c = db.rawQuery("SELECT photo FROM contacts WHERE _id = ?", new String[] { path.get(1) });
				if (c.moveToFirst() && !c.isNull(0)) photo.addRow(new Object[] { c.getBlob(0) });
				c.close();
				return photo;
			}
			if (first.equals("contacts") && path.size() > 1) {
				selection = join("_id = " + Long.parseLong(path.get(1)), selection);
			}
			return db.query(first.equals("data") ? path.get(1) + "_view" : "contacts_view",
					projection, selection, selectionArgs, null, null, sortOrder);
		}
		if (uri.getAuthority().equals("sms")) {
			if (first.equals("inbox")) selection = join("type = 1", selection);
			if (first.equals("sent")) selection = join("type = 2", selection);
		}
		// the platform's call log and SMS boxes list the newest first unless told otherwise
		if (!uri.getAuthority().equals("icc") && (sortOrder == null || sortOrder.isEmpty())) sortOrder = "date DESC";
		return db.query(table(uri, null), projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** The contacts having a phone number that the platform counts as the same as number. */
	private Cursor phoneLookup(SQLiteDatabase db, String number, String[] projection) {
		Cursor c = db.rawQuery("SELECT c._id, c.display_name, p.data1 AS number, c.photo_id"
				+ " FROM phones p JOIN contacts_view c ON c._id = p.contact_id", null);
		String[] columns = projection != null ? projection : c.getColumnNames();
		MatrixCursor result = new MatrixCursor(columns);
		while (c.moveToNext()) {
			if (!PhoneNumberUtils.compare(c.getString(2), number)) continue;
			MatrixCursor.RowBuilder row = result.newRow();
			for (String column : columns) {
				row.add(c.getString(c.getColumnIndexOrThrow(column)));
			}
		}
		c.close();
		return result;
	}

	private static String join(String condition, String selection) {
		return selection == null || selection.isEmpty() ? condition : condition + " AND (" + selection + ")";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = helper.getWritableDatabase().insertOrThrow(table(uri, row), null, row);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	/** The app changes none of the phone's data. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
