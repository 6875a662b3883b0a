package com.mirodor.fh.errorscollection.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirodor.fh.errorscollection.database.CollectionDbHelper;
import com.mirodor.fh.errorscollection.model.UserAccount;

/**
 * Signed-in accounts, table loginInfo, one row per account.
 */
public final class RecordDao extends BaseDao
{
	public RecordDao(CollectionDbHelper dbHelper)
	{
		super(dbHelper, "loginInfo");
	}

	public final long insert(ContentValues values)
	{
		return insertRow(values);
	}

	public final int update(ContentValues values, String account)
	{
		return updateRows(values, "account = ?", account);
	}

	/** The stored account, or null when it never signed in online. */
	public final UserAccount find(String account)
	{
		return (UserAccount)selectFirst("account = ?", account);
	}

	final ContentValues toValues(Object item)
	{
		return ((UserAccount)item).toContentValues();
	}

	final Object read(Cursor cursor)
	{
		UserAccount user = new UserAccount();
		user.setUserId(get(cursor, "userId"));
		user.setAccount(get(cursor, "account"));
		user.setPassword(get(cursor, "password"));
		user.setUserName(get(cursor, "userName"));
		user.setTokenId(get(cursor, "tokenId"));
		return user;
	}
}
