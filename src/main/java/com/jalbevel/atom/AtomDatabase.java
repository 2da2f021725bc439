/*
 * Stores ad-reward progress in a local SQLite database with two tables: one row per reward id for
 * an app (its package, reward type, install/run state and timestamps), and one row per reward item
 * with a flag for whether its acknowledgement has been sent. A single shared instance is built
 * from a helper, and its constructor opens the readable and writable handles once for every later
 * query. Progress rows are written on ad join, moved forward by updateInstalledTime and
 * updateRunningTime, and read back through cursorToObject. Reward items move from the default ack
 * value to done through updateRewardAck. The nested helper creates both tables and migrates
 * version 1 data.
 */
package com.jalbevel.atom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A atom database class. <br>
 * this class encapsulate database access.
 * 
 */
class AtomDatabase {

	private static final String TAG = "com.jalbevel.atom.AtomDatabase.class";

	private SQLiteOpenHelper mDatabaseHelper;
	private final SQLiteDatabase readableDatabase;
	private final SQLiteDatabase writableDatabase;

	private static AtomDatabase instance;

	/**
	 * Synchronized so that two threads making the first call still build only one instance; once
	 * it exists, the helper passed in is ignored.
	 */
	public synchronized static AtomDatabase getInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new AtomDatabase(helper);
		}
		return instance;
	}

	private AtomDatabase(SQLiteOpenHelper helper) {
		Log.v(TAG, "AtomDatabase instance is created");
		this.mDatabaseHelper = helper;
		// The first open of the database is what makes the helper run onCreate or onUpgrade, so
		// both tables exist before any method below runs.
		readableDatabase = helper.getReadableDatabase();
		writableDatabase = helper.getWritableDatabase();
	}

	public void close() {
		Log.v(TAG, "close() method is called.");
		mDatabaseHelper.close();
	}
	
	// /////////////////////////////////////////////////
	// APP(Reward) Information Table Access Methods
	// reward_app_type : 0 = install, 1 = run
	// reward_app_state : 0 = default, 1 = installed, 2 = run complete
	// /////////////////////////////////////////////////

	public boolean isRewardTargetApp(String pkgName) {
		Log.v(TAG, "isRewardTargetApp() method is called.");

		// Any row for the package counts, whatever its reward type or state and however many
		// reward ids share that package.
		Cursor c = readableDatabase.query(AD_JOIN_COMPLETE_TABLE_NAME, AD_JOIN_COMPLETE_COLUMNS,
				C_PKG_NAME + "=?", new String[] { pkgName }, null, null, null, null);

		boolean isTarget = false;
		if (c != null && c.moveToFirst()) {
			isTarget = true;
		}
		c.close();

		Log.v(TAG, "isRewardTargetApp() return : " + pkgName + "," + (isTarget ? "YES" : "NO"));
		return isTarget;
	}

	/**
	 * AD 참여정보를 로컬에 저장한다.
	 */
	public void insertRewardAppInfo(RewardAppInfo rewardAppInfo) {

		Log.v(TAG, "insertRewardAppInfo() method is called.");

		ContentValues values = new ContentValues();
		values.put(C_PKG_NAME, rewardAppInfo.getPackageName());
		values.put(C_REWARD_ID, rewardAppInfo.getRewardId());
		values.put(C_REWARD_APP_TYPE, rewardAppInfo.getRewardAppType());
		values.put(C_AD_JOIN_TIME, rewardAppInfo.getAdJoinTime());

		// reward_id is UNIQUE, so inserting an existing reward id deletes the old row and inserts
		// a fresh one; the omitted state and time columns fall back to their defaults (0 and -1).
		// The return value is the new row id, or -1 on error.
		long rowId = writableDatabase.insertWithOnConflict(AD_JOIN_COMPLETE_TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		Log.d(TAG, "insertRewardAppInfo() The number of rows affected:" + rowId);
	}
	
	public int updateInstalledTime(String pkgName, long installedTimeMillis) {

		Log.v(TAG, "updateInstalledTime() is called. package name is " + pkgName);

		ContentValues values = new ContentValues();
		values.put(C_REWARD_APP_STATE, Consts.REWARD_APP_STATE_INSTALL);
		values.put(C_PKG_INSTALLED_TIME, installedTimeMillis);

		// Only rows still in the default state are moved. A second install broadcast for the same
		// package finds no such row, returns 0 and keeps the first installed time. Every
		// default-state row for the package is updated, whatever its reward id.
		String where = C_PKG_NAME + " = ? AND " + C_REWARD_APP_STATE + " = ? ";
		String[] whereArgs = { pkgName, String.valueOf(Consts.REWARD_APP_STATE_DEFAULT) };
		int rows = writableDatabase.update(AD_JOIN_COMPLETE_TABLE_NAME, values, where, whereArgs);
		Log.d(TAG, "updateInstalledTime() The number of rows affected : " + rows);
		return rows;

	}

	public void updateRunningTime(String pkgName, long runTimeMillis) {
		Log.v(TAG, "updateRunningTime() is called. package name is " + pkgName);

		ContentValues values = new ContentValues();
		values.put(C_REWARD_APP_STATE, Consts.REWARD_APP_STATE_RUN);
		values.put(C_PKG_RUN_TIME, runTimeMillis);

		// Only run-type rows not yet in the run state are updated, so the first recorded run time
		// is kept. A matching row may be in the default or the installed state.
		String where = C_PKG_NAME + " = ? AND " + C_REWARD_APP_TYPE + " = ? AND "
				+ C_REWARD_APP_STATE + " != ?";
		String[] whereArgs = { pkgName, String.valueOf(Consts.REWARD_APP_TYPE_RUN),
				String.valueOf(Consts.REWARD_APP_STATE_RUN) };
		int rows = writableDatabase.update(AD_JOIN_COMPLETE_TABLE_NAME, values, where, whereArgs);
		Log.d(TAG, "updateRunningTime() The number of rows affected : " + rows);

	}

	/**
	 * Ad 참여정보를 삭제 한다.
	 * 
	 * @param rid reward id
	 */
	public void deleteAJC(String rid) {
		Log.v(TAG, "deleteAJC() is called. reward id is " + rid);

		// An unknown reward id deletes nothing, and the method returns quietly.
		int rows = writableDatabase.delete(AD_JOIN_COMPLETE_TABLE_NAME, C_REWARD_ID + "=?",
				new String[] { rid });
		Log.d(TAG, "deleteAJC() The number of rows affected:" + rows);
	}

	/**
	 * 리워드 조건을 만족한 APP 정보를 조회한다.
	 */
	public List<RewardAppInfo> selectAppSatisfyReward() {
		Log.v(TAG, "selectAppSatisfyReward() is called.");

		// Ascending installed time puts the earliest installs first; rows that were never
		// installed keep the default -1 and sort ahead of them.
		String orderBy = C_PKG_INSTALLED_TIME + " ASC";
		Cursor cursor = readableDatabase.query(AD_JOIN_COMPLETE_TABLE_NAME, AD_JOIN_COMPLETE_COLUMNS,
				null, null, null, null, orderBy, null);
		List<RewardAppInfo> result = new ArrayList<RewardAppInfo>();

		int totalRowSize = 0;
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs
			// and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				++totalRowSize;
				RewardAppInfo appInfo = cursorToObject(cursor);
				// The filtering happens in Java, not SQL. An install-type row qualifies in the
				// installed state, and a run-type row only in the run state. For example, a
				// run-type row in the installed state is skipped until updateRunningTime moves it.
				// Rows of any other type are counted in totalRowSize but never returned.
				if (appInfo.getRewardAppType() == Consts.REWARD_APP_TYPE_INSTALL) { // 설치형 리워드 만족 여부 판단
					if (appInfo.getRewardAppState() == Consts.REWARD_APP_STATE_INSTALL) {
						result.add(appInfo);
					}
				} else if (appInfo.getRewardAppType() == Consts.REWARD_APP_TYPE_RUN) { // 실행형 리워드 만족 여부 판단
					if (appInfo.getRewardAppState() == Consts.REWARD_APP_STATE_RUN) {
						result.add(appInfo);
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		Log.d(TAG, "selectAppSatisfyReward() totalRows: " + totalRowSize
				+ ", satisfy reward rows: " + result.size());

		return result;
	}

	/**
	 * Run App 실행 시간을 체크하기 위한 쿼리
	 */
	public List<RewardAppInfo> selectRewardAppForRunCheck() {

		Log.v(TAG, "selectRewardAppForRunCheck() is called.");

		// These are run-type rows whose launch has not been recorded yet, oldest ad join first,
		// which are the candidates for a run check.
		String selection = C_REWARD_APP_TYPE + "=? AND " + C_REWARD_APP_STATE + "!=?";
		String[] selectionArgs = new String[] {
				String.valueOf(Consts.REWARD_APP_TYPE_RUN),
				String.valueOf(Consts.REWARD_APP_STATE_RUN) };

		String orderBy = C_AD_JOIN_TIME + " ASC";
		Cursor cursor = readableDatabase.query(AD_JOIN_COMPLETE_TABLE_NAME, AD_JOIN_COMPLETE_COLUMNS,
				selection, selectionArgs, null, null, orderBy, null);

		List<RewardAppInfo> result = new ArrayList<RewardAppInfo>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RewardAppInfo appInfo = cursorToObject(cursor);
				result.add(appInfo);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			Log.d(TAG, "Cursor is null.");
		}
		Log.d(TAG, "selectRewardAppForRunCheck() : rows : " + result.size());
		return result;
	}

	/**
	 * Reads the current row without moving the cursor. It looks columns up by name, so it works
	 * for any query that projects AD_JOIN_COMPLETE_COLUMNS, whatever their order.
	 */
	private RewardAppInfo cursorToObject(Cursor cursor) {
		RewardAppInfo appInfo = new RewardAppInfo();
		appInfo.setId(cursor.getLong(cursor.getColumnIndex(C_ID)));
		appInfo.setPackageName(cursor.getString(cursor.getColumnIndex(C_PKG_NAME)));
		appInfo.setInstalledTime(cursor.getLong(cursor.getColumnIndex(C_PKG_INSTALLED_TIME)));
		appInfo.setRunTime(cursor.getLong(cursor.getColumnIndex(C_PKG_RUN_TIME)));
		appInfo.setRewardId(cursor.getString(cursor.getColumnIndex(C_REWARD_ID)));
		appInfo.setRewardAppType(cursor.getInt(cursor.getColumnIndex(C_REWARD_APP_TYPE)));
		appInfo.setRewardAppState(cursor.getInt(cursor.getColumnIndex(C_REWARD_APP_STATE)));
		appInfo.setAdJoinTime(cursor.getLong(cursor.getColumnIndex(C_AD_JOIN_TIME)));
		Log.v("cursor", appInfo.prettyPrint());
		return appInfo;
	}

	// /////////////////////////////////////////////////
	// Reward Item Table Access Methods
	// /////////////////////////////////////////////////

	/**
	 * 리워드 아이템 정보를 로컬에 저장한다.
	 */
	public void insertRewardItem(RewardItem rewardItem) {

		ContentValues values = new ContentValues();
		values.put(C_REWARD_ID, rewardItem.getRewardId());
		values.put(C_REWARD_SEQUENCE, rewardItem.getRewardSequence());
		values.put(C_REWARD_ACK, REWARD_ACK_DEFAULT);

		// A plain insert: a duplicate reward_id violates the UNIQUE constraint, and insert returns
		// -1 instead of throwing.
		writableDatabase.insert(REWARD_ITEM_TABLE_NAME, null, values);
	}

	public void updateRewardItem(RewardItem rewardItem) {

		ContentValues values = new ContentValues();
		values.put(C_REWARD_SEQUENCE, rewardItem.getRewardSequence());
		// The ack is reset to the default value, so an updated item is again returned by
		// selectRewardIdForAck.
		values.put(C_REWARD_ACK, REWARD_ACK_DEFAULT);

		String where = C_REWARD_ID + " = ? ";

		String[] whereArgs = { rewardItem.getRewardId() };
		writableDatabase.update(REWARD_ITEM_TABLE_NAME, values, where, whereArgs);
	}

	public RewardItem selectRewardItem(String rewardId) {
		String selection = C_REWARD_ID + "=? ";
		String[] selectionArgs = new String[] { rewardId };

		Cursor cursor = readableDatabase.query(REWARD_ITEM_TABLE_NAME, REWARD_ITEM_COLUMNS, selection, selectionArgs,
				null, null, null, null);

		RewardItem result = null;
		if (cursor != null && cursor.moveToFirst()) {
			String rid = cursor.getString(cursor.getColumnIndex(C_REWARD_ID));
			int rwdSeq = cursor.getInt(cursor.getColumnIndex(C_REWARD_SEQUENCE));
			int rewardAck = cursor.getInt(cursor.getColumnIndex(C_REWARD_ACK));
			// Only the id, sequence and ack come from the table; the second and fifth constructor
			// arguments are passed as null.
			result = new RewardItem(rid, null, rewardAck, rwdSeq, null);
		}
		// The cursor is closed whether or not a row was found, and null is returned when no row
		// matches.
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	public List<String> selectRewardIdForAck() {

		List<String> result = new ArrayList<String>();

		String selection = C_REWARD_ACK + "= ?";
		// Picks the items whose ack is still the default value, meaning not yet marked done by
		// updateRewardAck.
		String[] selectionArgs = new String[] { String.valueOf(REWARD_ACK_DEFAULT) };
		Cursor cursor = readableDatabase.query(REWARD_ITEM_TABLE_NAME, REWARD_ITEM_COLUMNS, selection, selectionArgs,
				null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String rewardId = cursor.getString(cursor.getColumnIndex(C_REWARD_ID));
				result.add(rewardId);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			Log.d(TAG, "Cursor is null.");
		}
		Log.d(TAG, "selectRewardAppForRunCheck() : rows : " + result.size());
		return result;
	}

	public void updateRewardAck(String rewardId) {
		ContentValues values = new ContentValues();
		// Marking the ack done removes the item from later selectRewardIdForAck results until
		// updateRewardItem resets it.
		values.put(C_REWARD_ACK, REWARD_ACK_DONE);

		String where = C_REWARD_ID + " = ? ";

		String[] whereArgs = { rewardId };
		writableDatabase.update(REWARD_ITEM_TABLE_NAME, values, where, whereArgs);
	}

	// ////////////////////////////////////////////////////////
	// DatabaseHelper
	// ////////////////////////////////////////////////////////

	static class DatabaseHelper extends SQLiteOpenHelper {

		private DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			Log.v(TAG, "DatabaseHelper instance is created.");
		}

		private static DatabaseHelper instance = null;

		/**
		 * The Context given on the first call is kept for the helper's lifetime; contexts passed
		 * later are ignored.
		 */
		static DatabaseHelper getInstance(Context context) {
			if (instance == null) {
				instance = new DatabaseHelper(context);
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			Log.v(TAG, "onCreate() method is called.");
			createTable(sqLiteDatabase);
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

			Log.v(TAG, "onUpgrade() method is called.");

			// Steps one version at a time, so each case only has to migrate between neighbouring
			// versions. For example, old 1 and new 2 run case 1 once and then stop. A version with
			// no case does nothing.
			for (int version = oldVersion; version < newVersion; version++) {
				switch (version) {
				case 1:
					upgrade1To2(sqLiteDatabase);
					break;
				}
			}
		}

		private void upgrade1To2(SQLiteDatabase sqLiteDatabase) {
			Log.w(TAG, "Database upgrade from 1 to 2");

			try {
				// Both version-2 tables are created before copying. Old rows go into ATOM_REWARD,
				// which matches atom_reward because SQLite table names ignore case. Each copied
				// row becomes an install-type row: the old _id becomes the reward id, run_time is
				// -1, and ad_join_time is the migration time.
				createTable(sqLiteDatabase);

				// migrate data from version 1 to version 2

				String sql = "INSERT INTO                                    					" +
						"	ATOM_REWARD 														" +
						"(																		" +
						"        " + C_PKG_NAME + "                                         	"	+
						"        , " + C_PKG_INSTALLED_TIME + "                                     "	+
						"        , " + C_PKG_RUN_TIME + "                                           "	+
						"        , " + C_REWARD_ID + "                                          		"	+
						"        , " + C_REWARD_APP_TYPE + "                                    		"	+
						"        , " + C_REWARD_APP_STATE + "                                   		"	+
						"        , " + C_AD_JOIN_TIME + "        									"	+
						")                                											" +
						" 																			"	+
						"SELECT  																    "	+
						"        pkgName /* mapping to package_name */                				"	+
						"        , installed_time /* mapping to installed_time*/                    "	+
						"        , -1 /* run_time */            									"	+
						"        , _id /* mapping to reward id */              						"	+
						"        , 0 /* reward_app_type 0 is install */                            "	+
						"        , state /* mapping to */                                         "	+
						"        , ? /* ad_join_time */                               			"	+
						"FROM                                    									" +
						"	REWARD							 										";

				Log.w(TAG, "Database is migrating...");
				// The current time is bound to the single ? placeholder in the SELECT list, so
				// every migrated row gets the same ad join time.
				sqLiteDatabase.execSQL(sql, new Object[]{System.currentTimeMillis()});

				// The old table is dropped only after the copy succeeded; if the copy throws,
				// control goes to the catch block and this line is skipped.
				sqLiteDatabase.execSQL("DROP TABLE REWARD");
				Log.w(TAG, "Old database(version 1) was dropped.");


			} catch (Exception e) {
				// On any failure both version-2 tables are dropped, discarding rows already
				// copied, before the tables are created again.
				Log.e(TAG, e.toString(), e);
				sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ATOM_REWARD");
				sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + REWARD_ITEM_TABLE_NAME);
				createTable(sqLiteDatabase);
			}

		}

		private void createTable(SQLiteDatabase sqLiteDatabase) {

			Log.v(TAG, "createTable() method is called.");

			StringBuilder stringBuilder = new StringBuilder();

			/*
			 * Ad Join Complete Table
			 */
			stringBuilder.append("CREATE TABLE ");
			stringBuilder.append(AD_JOIN_COMPLETE_TABLE_NAME);
			stringBuilder.append("(");
			// INTEGER PRIMARY KEY makes _id an alias for SQLite's rowid.
			stringBuilder.append(C_ID).append(" INTEGER PRIMARY KEY ");
			stringBuilder.append(",").append(C_PKG_NAME).append(" TEXT NOT NULL ");
			stringBuilder.append(",").append(C_PKG_INSTALLED_TIME).append(" INTEGER DEFAULT -1 ");
			stringBuilder.append(",").append(C_PKG_RUN_TIME).append(" INTEGER DEFAULT -1 ");
			// This UNIQUE constraint is what makes insertRewardAppInfo replace rows and
			// insertRewardItem fail on duplicates.
			stringBuilder.append(",").append(C_REWARD_ID).append(" TEXT NOT NULL UNIQUE");
			stringBuilder.append(",").append(C_REWARD_APP_TYPE).append(" INTEGER NOT NULL ");
			// The -1 time defaults and the state default of 0 are what inserts omitting those
			// columns receive, and what updateInstalledTime matches as the default state.
			stringBuilder.append(",").append(C_REWARD_APP_STATE).append(" INTEGER DEFAULT 0 ");
			// No default is given, so every insert must supply the ad join time.
			stringBuilder.append(",").append(C_AD_JOIN_TIME).append(" INTEGER NOT NULL");
			stringBuilder.append(")");

			sqLiteDatabase.execSQL(stringBuilder.toString());

			stringBuilder = new StringBuilder();
			/*
			 * Reward Item Table
			 */
			stringBuilder.append("CREATE TABLE ");
			stringBuilder.append(REWARD_ITEM_TABLE_NAME);
			stringBuilder.append("( ");
			stringBuilder.append(C_ID).append(" INTEGER PRIMARY KEY");
			stringBuilder.append(", ").append(C_REWARD_ID).append(" TEXT NOT NULL UNIQUE");
			stringBuilder.append(", ").append(C_REWARD_SEQUENCE).append(" INTEGER DEFAULT 0");
			// New items start at ack 0, the same value as REWARD_ACK_DEFAULT, so
			// selectRewardIdForAck finds them.
			stringBuilder.append(", ").append(C_REWARD_ACK).append(" INTEGER DEFAULT 0");
			stringBuilder.append(" )");

			sqLiteDatabase.execSQL(stringBuilder.toString());
		}
	}

	private static final String DATABASE_NAME = "atom.db";
	/**
	 * Raising this number needs a matching case in onUpgrade, or upgraded installs keep the old
	 * schema.
	 */
	private static final int DATABASE_VERSION = 2;
	
	/**
	 * 광고 참여 완료 테이블 이름
	 */
	private static final String AD_JOIN_COMPLETE_TABLE_NAME = "atom_reward";

	/**
	 * 테이블 컬럼 명
	 */
	static final String C_ID = "_id";
	static final String C_PKG_NAME = "package_name";
	static final String C_PKG_INSTALLED_TIME = "installed_time";
	static final String C_PKG_RUN_TIME = "run_time";
	static final String C_REWARD_ID = "reward_id";
	static final String C_REWARD_APP_TYPE = "reward_app_type";
	static final String C_REWARD_APP_STATE = "reward_app_state";
	static final String C_AD_JOIN_TIME = "ad_join_time";

	/**
	 * The projection used by every query on the reward table. Its order does not matter because
	 * cursorToObject reads columns by name.
	 */
	private static final String[] AD_JOIN_COMPLETE_COLUMNS = { C_ID, C_PKG_NAME,
			C_PKG_INSTALLED_TIME, C_PKG_RUN_TIME, C_REWARD_ID, C_REWARD_APP_TYPE,
			C_REWARD_APP_STATE, C_AD_JOIN_TIME };

	private static final String REWARD_ITEM_TABLE_NAME = "reward_item";

	/**
	 * 테이블 컬럼 명
	 */
	static final String C_REWARD_SEQUENCE = "reward_sequence";
	static final String C_REWARD_ACK = "reward_ack";

	/**
	 * selectRewardItem and selectRewardIdForAck also read columns by name from this projection.
	 */
	private static final String[] REWARD_ITEM_COLUMNS = { C_ID, C_REWARD_ID,
			C_REWARD_SEQUENCE, C_REWARD_ACK };

	/**
	 * REWARD ACK DEFAULT 값
	 */
	static final int REWARD_ACK_DEFAULT = 0;

	/**
	 * REWARD ACK 전송 완료 값
	 */
	static final int REWARD_ACK_DONE = 1;

}
