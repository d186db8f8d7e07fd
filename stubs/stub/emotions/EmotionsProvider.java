package stub.emotions;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the Emotions app's provider (another app, not installed here):
 * content://com.lanleria.emotions.provider/user keeps one user row per phone number, with
 * user_data (JSON holding status, updated_time and eid) and image_bitmap (encoded image bytes).
 * A query's first selection argument is the phone number; inserts put the rows in.
 */
public class EmotionsProvider extends ContentProvider {
	public static final String AUTHORITY = "com.lanleria.emotions.provider";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "emotions.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT UNIQUE ON CONFLICT REPLACE, user_data TEXT, image_bitmap BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String phone = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "";
		return helper.getReadableDatabase().query("user", projection, "phone = ?", new String[] { phone }, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("user", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update("user", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete("user", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
