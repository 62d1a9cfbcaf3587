package com.bridezo.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.bridezo.karaoke1.BrideZoApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The database is not built by schema code. It is copied from an asset file whose bytes are
 * transformed on the way, and onCreate and onUpgrade are left empty.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String LOG_TAG = "DATABASE_HELPER";

	private static final String DATABASE_NAME = "vitek.sqlite";

	private static final int DATABASE_VERSION = 1;

	private final Context mContext;

	private SQLiteDatabase mDataBase;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {

		// The version given here must match the one stored in the copied file. checkDataBase
		// compares against it, and any mismatch makes createDataBase copy again.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with the
	 * database from the assets.
	 * 
	 * @return true if the database was copied, false if it was already present.
	 * @throws java.io.IOException if the copy failed
	 */
	public boolean createDataBase() throws IOException {

		// A missing file, an unreadable file or a different stored version all count as not
		// existing.
		boolean mDataBaseExist = checkDataBase();

		if (mDataBaseExist == false) {
			// call this method the first time so that copy program works
			this.getReadableDatabase();
			this.close();

			// Copy the database from assests
			copyDataBase();
			
			return true;
		}
		return false;
	}

	/**
	 * Check if the database exists, can be read and has the expected version.
	 * 
	 * @return true if it does. false if it doesn't.
	 */
	private boolean checkDataBase() {

		SQLiteDatabase mCheckDataBase = null;
		int version = 0;

		try {
			String myPath = BrideZoApplication.getAppContext().getDatabasePath(
					DATABASE_NAME).getAbsolutePath();
			mCheckDataBase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			version = mCheckDataBase.getVersion();
		} catch (SQLiteException mSQLiteException) {
			Log.e(LOG_TAG, "DatabaseNotFound ", mSQLiteException);
		}

		if (mCheckDataBase != null) {
			mCheckDataBase.close();
		}
		
		// When openDatabase throws, mCheckDataBase stays null and the result is false.
		return mCheckDataBase == null ? false
				: (version == DATABASE_VERSION) ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring ByteStream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream mInput = mContext.getAssets().open(DATABASE_NAME);

		// Path to the just created empty db
		String outFileName = BrideZoApplication.getAppContext().getDatabasePath(
				DATABASE_NAME).getAbsolutePath();

		// Open the empty db as the output stream
		OutputStream mOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] mBuffer = new byte[1024];
		int mLength;

		// read returns -1 at the end of the stream. Each chunk may be shorter than the buffer, so
		// only mLength bytes are changed and written.
		while ((mLength = mInput.read(mBuffer)) > 0) {
			// decode the scrambled asset bytes
			for (int i = 0; i < mLength; i++) {
				// Each byte is transformed in two steps before it is written. The output file is
				// only a valid SQLite file if both steps run in this order on every byte.
				if(mBuffer[i] >= 128){
					mBuffer[i] -= 128;
				}else{
					mBuffer[i] += 128;
				}
				
				if((mBuffer[i] & 1) == 1){
					mBuffer[i] -= 1;
				}else{
					mBuffer[i]++;
				}
			}
			
			mOutput.write(mBuffer, 0, mLength);
		}

		// Close the streams
		mOutput.flush();
		// If an exception is thrown before this point, neither stream is closed.
		mOutput.close();
		mInput.close();
	}
	
	/**
	 * Copies the application database to the vitek folder on the external
	 * storage.
	 * 
	 * @return true if the file was written, false if the export failed.
	 * */
	public static boolean exportDatabase() {
		InputStream mInput = null;
		OutputStream mOutput = null;
		try {
			String inFileName = BrideZoApplication.getAppContext().getDatabasePath(
					DATABASE_NAME).getAbsolutePath();
			
			// The vitek folder must already exist, otherwise FileOutputStream throws and the
			// export returns false.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			String outFileName = path + "/vitek/" + DATABASE_NAME;
			
			// Open your local db as the input stream
			mInput = new FileInputStream(inFileName);
			
			// Open the export file as the output stream
			mOutput = new FileOutputStream(outFileName);
	
			// transfer bytes from the inputfile to the outputfile
			byte[] mBuffer = new byte[1024];
			int mLength;
			
			while ((mLength = mInput.read(mBuffer)) > 0) {
				mOutput.write(mBuffer, 0, mLength);
			}
			
			// Close the streams
			mOutput.flush();
			mOutput.close();
			mInput.close();
			return true;
		} catch (Exception ex) {
			try {
				if (mInput != null) mInput.close();
				if (mOutput != null) mOutput.close();
			} catch (IOException ex2) {
			}
		}
		return false;
	}

	/**
	 * Open database
	 */
	public boolean openDataBase() throws SQLException {

		String myPath = BrideZoApplication.getAppContext().getDatabasePath(
				DATABASE_NAME).getAbsolutePath();
		// Opened read-write. The handle is kept in mDataBase so that close can release it along
		// with any connection the helper holds.
		mDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		return mDataBase != null ? true : false;
	}

	@Override
	public synchronized void close() {

		if (mDataBase != null)
			mDataBase.close();

		super.close();
	}

	/**
	 * Nothing to create here; the database content is copied from the assets.
	 * */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(LOG_TAG, "UpgradingDatabase, currently do nothing");
	}
}
