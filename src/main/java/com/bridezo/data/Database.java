/*
 * Wraps the app's one SQLite file behind a lazily created singleton that reads rows into DataTable
 * objects, loads the song table into the Songs singleton, and writes, updates and deletes rows.
 * Each query or write opens the database through the shared DatabaseHelper, runs one statement (or
 * one transaction), and closes it in a finally block, so no connection outlives a call. Failures
 * are printed and turned into null, 0, -1 or false instead of being thrown.
 * BrideZoApplication.getAppContext() must already return a context before getInstance is first
 * called, and createDatabase should have run so that the copied tables exist; otherwise queries on
 * a missing table fail and return those empty results.
 */
package com.bridezo.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridezo.dto.Song;
import com.bridezo.karaoke1.Songs;
import com.bridezo.karaoke1.BrideZoApplication;

import java.util.List;

public class Database {
	//======================= Singleton Pattern===========================
	/*
	 * SingleTon Pattern implementation
	 * If instance is null then create new instance
	 * otherwise return the running instance
	 */
	
	/*
	 * Singleton instance
	 */
	private static Database instance = null;
	
	/*
	 * Stores the databaseHelper class
	 */
	private DatabaseHelper databaseHelper = null;
	
	/*
	 * private constructor based on SingleTon Pattern
	 */
	private Database(){
		// The helper is built once from the application context and serves every method for as
		// long as this instance lives.
		this.databaseHelper = new DatabaseHelper(BrideZoApplication.getAppContext());
	}
	
	/*
	 * Static method that returns the instance of the Database
	 * instance class.
	 */
	public static Database getInstance() {

		if (instance == null) {
			instance = new Database();
		}

		return instance;
	}
	
	/*
	 * Create if not exist
	 */
	public boolean createDatabase() throws Exception{
		// Returns true only when the asset copy ran and finished during this call, and false when
		// the file already exists with the expected version. A failed copy is thrown.
		return this.databaseHelper.createDataBase();
	}
	
	public DatabaseHelper getDatabaseHelper() {
		return this.databaseHelper;
	}
	
	//======================= Data Retrieval =============================
	/*
	 * Return the given columns of the row with the given id.
	 */
	public DataTable getById(String tableName, int id, String[] fields) {
		// Returns null when no row has the id or the query throws, e.g. when a name in fields is
		// not a column of the table. Only the first matching row is copied, into row 0, and every
		// value is read with getString, so numeric columns come back as text.
		DataTable dataTable = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.databaseHelper.getReadableDatabase();
			
			// use column names and find the index when come to use
			cursor = db.query(tableName, fields, "id = ?", new String[] { String.valueOf(id) }, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				int numberRows = cursor.getCount();
				int numberCols = fields.length;
				dataTable = new DataTable(numberRows, fields);
				int rowIndex = 0;
				// A fresh cursor sits before the first row, so without this move getString would
				// throw and the catch would return the already built but empty table.
				cursor.moveToFirst();				
				
				for(int colIndex = 0; colIndex < numberCols; colIndex++){
					String value = cursor.getString(cursor.getColumnIndex(fields[colIndex]));
					dataTable.setValue(rowIndex, fields[colIndex], value);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(cursor != null) cursor.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return dataTable;
	}
	
	/**
	 * Same as the other getById, but all columns are returned; their names and order are taken
	 * from the cursor rather than from the caller.
	 */
	public DataTable getById(String tableName, int id) {
		DataTable dataTable = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.databaseHelper.getReadableDatabase();
			
			// A null column list makes the query select every column of the table.
			cursor = db.query(tableName, null, "id = ?", new String[] { String.valueOf(id) }, null, null, null);

			if(cursor != null && cursor.getCount() > 0){
				int numberRows = cursor.getCount();
				int numberCols = cursor.getColumnCount();
				String[] fields = new String[numberCols];

				for(int index = 0; index < numberCols; index++){
					fields[index] = cursor.getColumnName(index);
				}
				
				dataTable = new DataTable(numberRows, fields);
				int rowIndex = 0;
				cursor.moveToFirst();				
				
				for(int colIndex = 0; colIndex < numberCols; colIndex++){
					String value = cursor.getString(cursor.getColumnIndex(fields[colIndex]));
					dataTable.setValue(rowIndex, fields[colIndex], value);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(cursor != null) cursor.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return dataTable;
	}
	
	/**
	 * Returns null for an empty table as well as on failure, so callers must check for null before
	 * reading rows.
	 */
	public DataTable getAll(String tableName, String[] fields) {
		DataTable dataTable = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.databaseHelper.getReadableDatabase();
			
			cursor = db.query(tableName, fields, null, null, null, null, null);
			
			if(cursor != null && cursor.getCount() > 0){
				int numberRows = cursor.getCount();
				int numberCols = fields.length;
				dataTable = new DataTable(numberRows, fields);
				int rowIndex = 0;
				
				// Here moveToNext starts from the before-first position, so its first call lands
				// on row 0. Example: with 3 rows, the loop fills rowIndex 0, 1 and 2 and stops
				// when moveToNext returns false.
				while (cursor.moveToNext()) {
					for(int colIndex = 0; colIndex < numberCols; colIndex++){
						String value = cursor.getString(cursor.getColumnIndex(fields[colIndex]));
						dataTable.setValue(rowIndex, fields[colIndex], value);
					}
					
					rowIndex++;
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(cursor != null) cursor.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return dataTable;
	}
	
	public DataTable getAll(String tableName) {
		DataTable dataTable = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.databaseHelper.getReadableDatabase();
			
			cursor = db.query(tableName, null, null, null, null, null, null);
			
			if(cursor != null && cursor.getCount() > 0){
				// The count check above guarantees a first row, so the do-while below runs its
				// body once before asking for the next row.
				cursor.moveToFirst();
				int numberRows = cursor.getCount();
				int numberCols = cursor.getColumnCount();
				String[] fields = new String[numberCols];

				for(int index = 0; index < numberCols; index++){
					fields[index] = cursor.getColumnName(index);
				}
				
				dataTable = new DataTable(numberRows, fields);
				int rowIndex = 0;
			
				do{
					for(int colIndex = 0; colIndex < numberCols; colIndex++){
						String value = cursor.getString(cursor.getColumnIndex(fields[colIndex]));
						dataTable.setValue(rowIndex, fields[colIndex], value);
					}
					
					rowIndex++;
				}while(cursor.moveToNext());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(cursor != null) cursor.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return dataTable;
	}
	
	/**
	 * Reads the 22 listed song columns, builds one Song per row and appends it to the Songs
	 * singleton; nothing is returned and songs already held there are not cleared here. On an
	 * empty table or a failed query, no song is added.
	 */
	public void getAllSongs(boolean is_local) {
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.databaseHelper.getReadableDatabase();
			String[] fields = new String[] {"number","title","music_by","lyric_by","singer",
					"genre","karaoke_file","lyric_file","karaoke_type","karaoke_track",
					"short_lyric","is_favorite","is_free","language","version",
					"title_shortcut", "title_search", "title_search2",
					"singer_search", "genre_search", "is_new","arr_num"}; //22 fields
			cursor = db.query("song", fields, null, null, null, null, null);
			
			if(cursor != null && cursor.getCount() > 0){				
				cursor.moveToFirst();
			
				do{
					
					Song song = new Song();
					// The numbers passed to getString and getInt are positions in the fields
					// array, not table column positions. Example: index 15 is title_shortcut and
					// index 21 is arr_num.
					song.number = cursor.getString(0);
					song.title = cursor.getString(1);
					song.title_shortcut = cursor.getString(15);
					song.title_search = cursor.getString(16);
					song.title_search2 = cursor.getString(17);
					// These three search fields are never null after loading; a NULL column
					// becomes an empty string.
					if(song.title_shortcut == null) song.title_shortcut = "";
					if(song.title_search == null) song.title_search= "";
					if(song.title_search2 == null) song.title_search2 = "";
					song.music_by = cursor.getString(2);
					song.lyric_by = cursor.getString(3);
					song.singer = cursor.getString(4);
					song.singer_search = cursor.getString(18);
					song.genre = cursor.getString(5);
					song.genre_search = cursor.getString(19);
					song.karaoke_file = cursor.getString(6);
					song.lyric_file = cursor.getString(7);
					song.karaoke_type = cursor.getString(8);
					
					// A song with no stored karaoke type is treated as midi.
					if(song.karaoke_type == null)song.karaoke_type = "midi";
					song.karaoke_track = cursor.getInt(9);
					song.short_lyric = cursor.getString(10);
					// Flags are stored as integers and only the value 1 counts as true, so 0, 2 or
					// NULL all give false.
					song.is_favorite = cursor.getInt(11) == 1;
					song.is_free = cursor.getInt(12) == 1;
					song.language = cursor.getString(13);
					song.version = cursor.getInt(14);
					song.is_new = cursor.getInt(20) == 1;
					song.arr_num = cursor.getString(21);
					// is_local is not a column; it comes from the caller and marks every song
					// loaded by this call the same way.
					song.is_local = is_local;
					
					Songs.getInstance().addSong(song);//add song to song list in Songs class
				}while(cursor.moveToNext());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(cursor != null) cursor.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
	/**
	 * whereClause may hold ? placeholders that are bound in order from whereArgs; a null
	 * whereClause returns all rows. Every name in fields must be a real column, or the query
	 * throws and null is returned.
	 */
	public DataTable get(String tableName, String[] fields, String whereClause, String[] whereArgs) {
		DataTable dataTable = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.databaseHelper.getReadableDatabase();
			
			cursor = db.query(tableName, fields, whereClause, whereArgs, null, null, null);
			
			if(cursor != null && cursor.getCount() > 0){
				int numberRows = cursor.getCount();
				int numberCols = fields.length;
				dataTable = new DataTable(numberRows, fields);
				int rowIndex = 0;
				
				while (cursor.moveToNext()) {
					for(int colIndex = 0; colIndex < numberCols; colIndex++){
						String value = cursor.getString(cursor.getColumnIndex(fields[colIndex]));
						dataTable.setValue(rowIndex, fields[colIndex], value);
					}
					
					rowIndex++;
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(cursor != null) cursor.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return dataTable;
	}

	/**
	 * Like the get above but returns all columns, with names taken from the cursor.
	 */
	public DataTable get(String tableName, String whereClause, String[] whereArgs) {
		DataTable dataTable = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.databaseHelper.getReadableDatabase();
			
			cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
			
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				int numberRows = cursor.getCount();
				int numberCols = cursor.getColumnCount();
				String[] fields = new String[numberCols];

				for(int index = 0; index < numberCols; index++){
					fields[index] = cursor.getColumnName(index);
				}
				
				dataTable = new DataTable(numberRows, fields);
				int rowIndex = 0;
			
				do{
					for(int colIndex = 0; colIndex < numberCols; colIndex++){
						String value = cursor.getString(cursor.getColumnIndex(fields[colIndex]));
						dataTable.setValue(rowIndex, fields[colIndex], value);
					}
					
					rowIndex++;
				}while(cursor.moveToNext());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(cursor != null) cursor.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return dataTable;
	}
	
	//======================= Data Manipulation =============================
	
	/*
	 * Insert a row into a table and return the rowId generated on successfull 
	 * execution otherwise -1.
	 */
	public long insert(String tableName, ContentValues values) {
		// SQLiteDatabase.insert reports a failed insert by returning -1, so that value comes back
		// both from it and from the catch below.
		SQLiteDatabase mDB = null;

		try {
			mDB = this.databaseHelper.getWritableDatabase();
			
			return mDB.insert(tableName, null, values);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(mDB != null && mDB.isOpen()){
				mDB.close();
			}
		}
		
		return -1;
	}
	
	/*
	 * Insert each song, or update it by number when the insert fails,
	 * then store the new version values in the config table.
	 * Returns the number of songs written, or -1 when it failed.
	 */
	public long insertOrUpdate(String tableName, List<Song> items, String latest_version, String new_songs_version){
		// All inserts, updates and the two config writes run in one transaction, so they are
		// committed together or not at all. A null list throws inside the try and gives -1.
		SQLiteDatabase db = null;
		try {
			db = this.databaseHelper.getWritableDatabase();
			
			int len = items.size();
			db.beginTransaction();
			
			for(int i = 0; i < len; i++){
				Song item = items.get(i);
				
				ContentValues values = new ContentValues();
				values.put("number", item.number);
				values.put("genre", item.genre);
				values.put("genre_search", item.genre_search);
				values.put("is_free", item.is_free == true?1:0);
				values.put("is_new", item.is_new == true?1:0);
				values.put("karaoke_file", item.karaoke_file);
				values.put("karaoke_track", item.karaoke_track);
				values.put("karaoke_type", item.karaoke_type);
				values.put("language", item.language);
				values.put("lyric_by", item.lyric_by);
				values.put("lyric_file", item.lyric_file);
				values.put("music_by", item.music_by);
				values.put("short_lyric", item.short_lyric);
				values.put("singer", item.singer);
				values.put("singer_search", item.singer_search);
				values.put("title", item.title);
				values.put("title_shortcut", item.title_shortcut);
				values.put("title_search", item.title_search);
				values.put("title_search2", item.title_search2);
				values.put("version", item.version);
				// An insert that fails, e.g. on a conflict with an existing row, returns -1, and
				// the row with the same number is then overwritten. Example: song number 123
				// already stored, so insert gives -1 and update rewrites those 20 columns where
				// number = 123. is_favorite and arr_num are not in values, so an update leaves
				// them as they were.
				long rs = db.insert(tableName, null, values);
				
				if(rs == -1){
					db.update(tableName, values, "number = ?", new String[]{ item.number });
				}
			}
			
			//Update lastest-version
			ContentValues values1 = new ContentValues();
			values1.put("config_value", latest_version);
			// Only existing config rows named version and new_songs_version are changed; if a row
			// is absent, update matches nothing and no row is added.
			db.update("config", values1, "config_name = ?", new String[]{ "version" });
			
			//Update Newsong version
			ContentValues values2 = new ContentValues();
			values2.put("config_value", new_songs_version);
			db.update("config", values2, "config_name = ?", new String[]{ "new_songs_version" });
			
			// The transaction is committed only when it reaches this line. On an exception,
			// the catch ends it, which rolls it back.
			db.setTransactionSuccessful();
			db.endTransaction();
			// len is the size of the list that was processed, not a count of rows the database
			// reported as changed.
			return len;
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// endTransaction is only called when a transaction is open, so a failure in
			// getWritableDatabase, where db stays null, does not trigger it.
			if(db != null && db.inTransaction()){
				db.endTransaction();
			}
			
		} finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the number of deleted rows. A failure also returns 0, so 0 cannot tell "no such id"
	 * from an error.
	 */
	public int delete(String tableName, int id)  {
		SQLiteDatabase db = null;
		
		try {
			db = this.databaseHelper.getWritableDatabase();
			
			return db.delete(tableName, "id = ?", new String[] { String.valueOf(id) });
			
		} catch (Exception ex) {
			ex.printStackTrace();	
		} finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return 0;
	}
	
	public int delete(String tableName, String id_name, String id_value)  {
		
		SQLiteDatabase db = null;
		try {
			db = this.databaseHelper.getWritableDatabase();
			// id_name is placed into the SQL as text, so it must be a column name; only id_value
			// is bound as an argument.
			return db.delete(tableName, id_name + " = ?", new String[] { id_value });
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns how many rows were changed, which is 0 when no row has the id and also when the
	 * update throws.
	 */
	public int update(String tableName, int id, ContentValues values) {
		
		SQLiteDatabase db = null;
		try {
			db = this.databaseHelper.getWritableDatabase();
			
			return db.update(tableName, values, "id = ?", new String[] { String.valueOf(id) });
				
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return 0;
	}
	
	public int update(String tableName, String id_name, String id_value, ContentValues values) {
		
		SQLiteDatabase db = null;
		try {
			db = this.databaseHelper.getWritableDatabase();
			
			// As in the delete above, id_name goes into the SQL text and only id_value is bound.
			return db.update(tableName, values, id_name + " = ?", new String[] { id_value });
				
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return 0;
	}
	
	//============================= Utilities ============================
	public int count(String tableName){
		SQLiteDatabase db = null;
		
		try{
			db = this.databaseHelper.getReadableDatabase();
			
			// The count comes from fetching every row and asking the cursor for its size, not from
			// COUNT(*). Example: a table with 250 rows returns 250. A failed query returns 0, the
			// same as an empty table.
			String sqlString = "SELECT * FROM " + tableName;
			
			Cursor cursor = db.rawQuery(sqlString, null);
			
			if(cursor == null){
				return 0;
			}
			
			int rowCount = cursor.getCount();
			
			cursor.close();
			
			return rowCount;
			
		}catch(Exception ex){
			ex.printStackTrace();
			
		}finally{
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return 0;
	}
	
	/**
	 * whereClause is appended to the SQL as is, with no bound arguments, so any values in it must
	 * already be written as SQL literals, e.g. number = '123'. Returns null when no row matches or
	 * the query fails.
	 */
	public DataTable find(String tableName, String whereClause){
		DataTable dataTable = null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.databaseHelper.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append("SELECT * FROM ").append(tableName).append(" WHERE ").append(whereClause);
			
			cursor = db.rawQuery(query.toString(), null);
			
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				int numberRows = cursor.getCount();
				int numberCols = cursor.getColumnCount();
				String[] fields = new String[numberCols];

				for(int index = 0; index < numberCols; index++){
					fields[index] = cursor.getColumnName(index);
				}
				
				dataTable = new DataTable(numberRows, fields);
				int rowIndex = 0;
			
				do{
					for(int colIndex = 0; colIndex < numberCols; colIndex++){
						String value = cursor.getString(cursor.getColumnIndex(fields[colIndex]));
						dataTable.setValue(rowIndex, fields[colIndex], value);
					}
					
					rowIndex++;
				}while(cursor.moveToNext());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(cursor != null) cursor.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return dataTable;
	}
	
	/**
	 * True only when at least one row matches; false when none match or the query throws.
	 * whereClause is inserted into the SQL as text, as in find.
	 */
	public boolean exists(String tableName, String whereClause){
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.databaseHelper.getReadableDatabase();
			
			StringBuffer query = new StringBuffer();
			query.append("SELECT * FROM ").append(tableName).append(" WHERE ").append(whereClause);
			
			cursor = db.rawQuery(query.toString(), null);
			
			if(cursor == null || cursor.getCount() <= 0){
				return false;
			}
			
			// Checked in addition to the count, so true is returned only when the cursor can
			// actually be placed on a row.
			if(!cursor.moveToFirst()) return false;
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
			
		} finally {
			if(cursor != null) cursor.close();
			if(db != null && db.isOpen()){
				db.close();
			}
		}
		
		return true;
	}
	
	/**
	 * A delete that matches no row also returns false, because only a count above 0 gives true.
	 */
	public boolean delete(String tableName, String whereClause, String[] whereArgs){
		 SQLiteDatabase db = null;
		 
		 try{
			db = this.databaseHelper.getWritableDatabase();
			
			return db.delete(tableName, whereClause, whereArgs) > 0;
			
		 }catch(Exception ex){
			 ex.printStackTrace();
			 
		 }finally{
			 if(db != null && db.isOpen()){
				 db.close();
			 }
		 }
		 
		 // Reached only when the delete failed. Use the other delete overloads when the count
		 // matters.
		 return false;
	}
	
	/**
	 * A null where clause removes every row of the table. Errors are only printed, and the caller
	 * receives no result.
	 */
	public void deleteAll(String tableName){
		SQLiteDatabase db = null;
		
		try {
			db = this.databaseHelper.getWritableDatabase();
			
			db.delete(tableName, null, null);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			if(db != null && db.isOpen()){
				db.close();
			}
		}
	}
}
