/*
 * Stores family chat messages in one SQLite table, `chatmsg`, through a single shared instance. It
 * also creates the table and its indexes, inserts rows, and reads them back page by page. Other
 * methods change a message's send state, read flag or voice fields by its ack or id, and delete
 * rows. Apart from table creation, each method fetches its database from `JojoDBHelper` and runs
 * one statement. Most of them close the database afterwards. All instance methods are synchronized
 * on the one instance, so calls made through it run one at a time.
 */
package com.ralneza.jojo.family.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.jojo.family.model.ChatMsgDBEntity;

import java.util.ArrayList;
import java.util.List;

public class FamilyChatDBHelper {
	/**
	 * This table name is used both in the create statement and in every query, update and delete
	 * below.
	 */
	private static final String DATABASE_TABLE_FAMILYCHAT = "chatmsg";

	// 主键id
	private static final String KEY_ID = "key_id";

	// 消息id
	private static final String ID = "id";

	// 发送者姓名
	private static final String SENDER_NAME = "sender_name";

	// 发送者id
	private static final String SENDER_ID = "sender_id";

	// 发送时间
	private static final String SEND_TIME = "send_time";

	// 语音长度
	private static final String VOICE_LEN = "voice_len";

	// 语音
	private static final String VOICE = "voice";

	// 类型
	private static final String TYPE = "type";

	// 内容数据
	private static final String TEXT = "text";

	private static final String APPLY_ID = "apply_id";

	private static final String APPLY_ROLE = "apply_role";

	// ack字段，表示回执ID
	private static final String ACK = "ack";

	// 本地定义的字段
	// 消息类型
	private static final String COMMSGTYPE = "ComMsgType";

	// 本地语音存放路径
	private static final String VOICE_LOCAL = "voice_local";

	// 本地是否已读过该语音
	private static final String READED = "readed";

	// 消息发送状态
	private static final String SEND_STATUS = "send_status";

	private static final String SUBTYPE = "subtype";

	/**
	 * These two columns tie each row to a user and family pair. The paged query, the max-key
	 * lookup and the bulk delete all filter on both of them.
	 */
	private static final String USER_ID = "userid";
	private static final String FAMILY_ID = "familyid";

	/**
	 * Because `key_id` autoincrements, newer rows get larger keys. `QueryMessage` and
	 * `getLast_Key_Id` depend on that order. `readed` holds 1 or 0, and `send_status` holds the
	 * integer the caller passes.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE_FAMILYCHAT + " (" + KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " TEXT,"
			+ SENDER_NAME + " TEXT," + SENDER_ID + " TEXT," + SEND_TIME
			+ " TEXT, " + VOICE_LEN + " NUMBER," + VOICE + " TEXT, " + TYPE
			+ " TEXT," + SUBTYPE + " TEXT," + TEXT + " TEXT," + APPLY_ID
			+ " TEXT," + APPLY_ROLE + " TEXT," + ACK + " TEXT," + COMMSGTYPE
			+ " INTEGER," + VOICE_LOCAL + " TEXT," + READED + " INTEGER,"
			+ SEND_STATUS + " INTEGER," + USER_ID + " TEXT," + FAMILY_ID
			+ " TEXT);";

	/*********************************************************************************
	 * 给发送时间、用户ID和家庭ID建立索引
	 ***********************************************************************************/
	private static final String INDEX_NAME = "idx_send_time";
	private static final String INDEX_NAME2 = "idx_user_id";
    private static final String INDEX_NAME3 = "idx_family_id";
	/**
	 * The send time index and the two id indexes below back the `userid` and `familyid` filters
	 * used by the queries and deletes.
	 */
	private static final String INDEX_TABLE_CREATE = "CREATE INDEX "
			+ INDEX_NAME + " ON " + DATABASE_TABLE_FAMILYCHAT + " ("
			+ SEND_TIME + ");";
	private static final String INDEX_TABLE_CREATE2 = "CREATE INDEX "
			+ INDEX_NAME2 + " ON " + DATABASE_TABLE_FAMILYCHAT + " ("
			+ USER_ID + ");";
    private static final String INDEX_TABLE_CREATE3 = "CREATE INDEX "
            + INDEX_NAME3 + " ON " + DATABASE_TABLE_FAMILYCHAT + " ("
            + FAMILY_ID + ");";
	/**********************************************************************************/

	// 删除数据库中所有数据
	public synchronized boolean deleteAllMsg() {
		// Returns true only when at least one row was removed. An empty table gives false, and so
		// does a null database.
		boolean temp = false;
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();

		if (null != db) {

			int ret = db.delete(DATABASE_TABLE_FAMILYCHAT, null, null);

			if (ret > 0) {
				temp = true;
			}

			db.close();
		}

		return temp;
	}

	/**
	 * The single instance, created on the first call to `getInstance`.
	 */
	private static FamilyChatDBHelper intance;

	private FamilyChatDBHelper() {
	}

	public static FamilyChatDBHelper getInstance() {
		if (intance == null) {
			intance = new FamilyChatDBHelper();
		}

		return intance;
	}

	/**
	 * 创建消息表
	 */
	public synchronized void createFamilyChatTable(SQLiteDatabase db) {

		// The table has to exist before the indexes are built on it, so this statement must run
		// first. This method uses the database handed in and does not close it.
		db.execSQL(DATABASE_CREATE);
		db.execSQL(INDEX_TABLE_CREATE);
		db.execSQL(INDEX_TABLE_CREATE2);
        db.execSQL(INDEX_TABLE_CREATE3);
	}

	/**
	 * 删除消息表
	 */
	public synchronized void deleteFamilyChatTable() {
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();

		// `IF EXISTS` turns the drop into a no-op when the table is already gone.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FAMILYCHAT);
		db.close();
	}

	// 根据条件查询消息
	public synchronized List<ChatMsgDBEntity> QueryMessage(int limit,
			long key_id, String userID,String familyID) {
		// Pages backwards by key. Example: keys 1 to 10 with `key_id` 11 and `limit` 3 return keys
		// 10, 9 and 8. A next call with `key_id` 8 returns 7, 6 and 5. When the database is null
		// it returns null, not an empty list.
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
		List<ChatMsgDBEntity> entityList = new ArrayList<ChatMsgDBEntity>();
		String sql;
		int offset = 0;

		if (null != db) {

			// Null ids become empty strings so the bound arguments are never null. Only rows
			// stored with empty ids then match.
			if (userID == null)
				userID = "";
			if(familyID == null)
				familyID = "";

			// `offset` stays 0, so the `key_id` bound alone moves the page. `key_id` and `limit`
			// are joined in as numbers, while the two ids are bound as parameters.
			sql = "select * from  (select * from " + DATABASE_TABLE_FAMILYCHAT
					+ " where " + KEY_ID + "<" + key_id + " and "
					+ USER_ID + "=?" + " and "
					+ FAMILY_ID + "=?" + " order by " + KEY_ID
					+ " desc) " + "limit " + offset + "," + limit;

			Cursor cur = db.rawQuery(sql, new String[] { userID, familyID });
			while (cur.moveToNext()) {
				// 查询属性
				long key_id2 = cur.getLong(cur.getColumnIndex(KEY_ID));
				String id = cur.getString(cur.getColumnIndex(ID));
				String sender_id = cur.getString(cur.getColumnIndex(SENDER_ID));
				String sender_name = cur.getString(cur
						.getColumnIndex(SENDER_NAME));
				String type = cur.getString(cur.getColumnIndex(TYPE));
				String voice = cur.getString(cur.getColumnIndex(VOICE));
				int voice_len = cur.getInt(cur.getColumnIndex(VOICE_LEN));
				String text = cur.getString(cur.getColumnIndex(TEXT));
				String send_time = cur.getString(cur.getColumnIndex(SEND_TIME));
				String apply_id = cur.getString(cur.getColumnIndex(APPLY_ID));
				String apply_role = cur
						.getString(cur.getColumnIndex(APPLY_ROLE));
				String ack = cur.getString(cur.getColumnIndex(ACK));
				int ComMsgType = cur.getInt(cur.getColumnIndex(COMMSGTYPE));
				String voice_local = cur
						.getString(cur.getColumnIndex(VOICE_LOCAL));
				// Only a stored 1 counts as read. Any other value reads as unread.
				int readed = cur.getInt(cur.getColumnIndex(READED));
				boolean isreaded = false;
				if (readed == 1) {
					isreaded = true;
				}
				int send_status = cur.getInt(cur.getColumnIndex(SEND_STATUS));
				String subtype = cur.getString(cur.getColumnIndex(SUBTYPE));

				// `userid` and `familyid` are used only for filtering and are not passed into the
				// entity.
				ChatMsgDBEntity dbEntuty = new ChatMsgDBEntity(key_id2, id,
						sender_id, sender_name, type, voice, voice_len, text,
						send_time, apply_id, apply_role, ack, ComMsgType,
						voice_local, isreaded, send_status, subtype);

				entityList.add(dbEntuty);

			}

			cur.close();
			db.close();

			return entityList;
		} else
			return null;

	}

	// 根据条件查询消息最大key
	public synchronized long getLast_Key_Id(String userid,String familyid) {
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
		long key_id = -1;
		String sql;

		// The aggregate is aliased `key_id` so that the `KEY_ID` column lookup below finds it.
		// `String.valueOf` turns a null id into the text "null", not the empty string that
		// `QueryMessage` uses.
		sql = "select max(" + KEY_ID + ") as key_id from "
				+ DATABASE_TABLE_FAMILYCHAT + " where " + USER_ID + " = ? and " + FAMILY_ID + " = ?";

		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(userid), String.valueOf(familyid) });
		// An aggregate query yields a single row, so this loop runs once.
		while (cur.moveToNext()) {
			key_id = cur.getInt(cur.getColumnIndex(KEY_ID));
		}

		cur.close();
		db.close();

		return key_id;

	}

	// 将正在发送的数据的状态设置为发送失败
	public synchronized void updateAllSendingMessageStatus() {
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();

		if (null != db) {
			// Only rows with status 0 change, across every user and family, and any other status
			// is left as it is.
			String sql = "update " + DATABASE_TABLE_FAMILYCHAT
					+ " set send_status = 2 where send_status = 0";

			db.execSQL(sql);
			db.close();
		}
	}

	// 插入一条消息
	public synchronized void InsertMessage(ChatMsgDBEntity msg) {
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
		if (null != db) {
			// `key_id` is not set, so the database assigns the next larger key to the new row.
			ContentValues initialValues = new ContentValues();
			initialValues.put(ID, msg.getId());
			initialValues.put(SENDER_NAME, msg.getSender_name());
			initialValues.put(SENDER_ID, msg.getSender_id());
			initialValues.put(SEND_TIME, msg.getSend_time());
			initialValues.put(VOICE_LEN, msg.getVoice_len());
			initialValues.put(VOICE, msg.getVoice());
			initialValues.put(TYPE, msg.getType());
			initialValues.put(TEXT, msg.getText());

			initialValues.put(APPLY_ID, msg.getApply_id());
			initialValues.put(APPLY_ROLE, msg.getApply_role());
			initialValues.put(ACK, msg.getAck());
			initialValues.put(COMMSGTYPE, msg.getComMsgType());
			initialValues.put(VOICE_LOCAL, msg.getVoice_local());
			
			// Stored as 1 or 0, the same encoding `QueryMessage` decodes.
			if(msg.isReaded()){
				initialValues.put(READED, 1);
			}
			else{
				initialValues.put(READED, 0);
			}
			initialValues.put(SEND_STATUS, msg.getSend_status());
			initialValues.put(SUBTYPE, msg.getSubtype());
			// The row becomes visible to `QueryMessage` only for this same user and family pair.
			initialValues.put(USER_ID, msg.getUser());
			initialValues.put(FAMILY_ID, msg.getFamilyID());
			
			db.insert(DATABASE_TABLE_FAMILYCHAT, null, initialValues);
			
			db.close();
		}
	}

	// 根据消息id删除一条消息
	public synchronized int DeleteMessageByID(String id) {
		int ret = 0;
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
		if (null != db) {

			String[] whereArgs = { String.valueOf(id) };
			// Returns the number of rows removed, which can be more than one if several rows share
			// the id. A null id is bound as the text "null".
			ret = db.delete(DATABASE_TABLE_FAMILYCHAT, ID + "=?", whereArgs);

		}
		return ret;
	}
	
	//根据ACK回执删除数据
	public synchronized void DeleteMessageByACK(String ack) {
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
		if (null != db) {
			
			// Removes every row carrying this ack, with the ack bound as a parameter.
			String sql = "delete from " + DATABASE_TABLE_FAMILYCHAT + " where " + ACK + " = ?";


			db.execSQL(sql, new Object[] { String.valueOf(ack) });
			db.close();
		}
	}
	
	//根据用户ID和家庭ID删除消息
	public synchronized void DeleteMessageByFamilyID(String userid, String familyid) {
		JojoDBHelper.getInstance().getSQLiteDatabase();
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
		if (null != db) {
			
			// Removes all of one user's messages for one family.
			String sql = "delete from " + DATABASE_TABLE_FAMILYCHAT + " where " + USER_ID + " = ? and " + FAMILY_ID + " = ?";


			db.execSQL(sql, new Object[] { String.valueOf(userid), String.valueOf(familyid) });
			db.close();
		}
	}
	

	// 更新某一条消息的发送状态
	public synchronized void UpdateSendStatus(String ack, int status) {
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
		if (null != db) {
			// `status` is joined in as an integer and the ack is bound. Every row sharing the ack
			// is updated.
			String sql = "update " + DATABASE_TABLE_FAMILYCHAT
					+ " set send_status = " + status + " where " + ACK + " = ?";

			db.execSQL(sql, new Object[] { String.valueOf(ack) });
			db.close();
		}
	}

	// 通过ack号更新已读状态
	public synchronized void UpdateReaded(String ack, boolean status) {
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
		if (null != db) {

			// The boolean is stored as 1 or 0, matching how `QueryMessage` reads it back.
			int temp = 0;
			if (status) {
				temp = 1;
			}
			String sql = "update " + DATABASE_TABLE_FAMILYCHAT + " set "
					+ READED + " = " + temp + " where " + ACK + " = ?";

			db.execSQL(sql, new Object[] { String.valueOf(ack) });
			db.close();
		}
	}
	
	// 通过消息id号更新已读状态
		public synchronized void UpdateReadedByID(String id, boolean status) {
			SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
			if (null != db) {

				int temp = 0;
				if (status) {
					temp = 1;
				}
				// Same as `UpdateReaded` but matched on the message id column, not on ack.
				String sql = "update " + DATABASE_TABLE_FAMILYCHAT + " set "
						+ READED + " = " + temp + " where " + ID + " = ?";

				db.execSQL(sql, new Object[] { String.valueOf(id) });
				db.close();
			}
		}


	// 通过ack号更新本地语音存放路径
	public synchronized void UpdateVoice_local(String ack, String voice_local) {
		SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
		if (null != db) {
			// The path is bound as a parameter, so a null path stores SQL NULL.
			String sql = "update " + DATABASE_TABLE_FAMILYCHAT + " set "
					+ VOICE_LOCAL + " = ? where " + ACK + " = ?";

			db.execSQL(sql, new Object[] { voice_local, String.valueOf(ack) });
			db.close();
		}
	}
	
	// 通过ack号更新url地址
		public synchronized void UpdateVoice_url(String ack, String voice_url) {
			SQLiteDatabase db = JojoDBHelper.getInstance().getSQLiteDatabase();
			if (null != db) {
				// Writes to the same `voice` column that `InsertMessage` fills from `getVoice`.
				String sql = "update " + DATABASE_TABLE_FAMILYCHAT + " set "
						+ VOICE + " = ? where " + ACK + " = ?";

				db.execSQL(sql, new Object[] { voice_url, String.valueOf(ack) });
				db.close();
			}
		}

}
