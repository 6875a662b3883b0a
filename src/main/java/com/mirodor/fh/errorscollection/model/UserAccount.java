/*
 * Holds a user's id, account, password, display name and token. equals and hashCode read only the
 * account and password, so that pair defines identity, while toContentValues exports all five
 * fields.
 */
package com.mirodor.fh.errorscollection.model;

import android.content.ContentValues;

/**
 * 用户账号
 */
public final class UserAccount {

	/** 用户ID **/
	private String userId = "";
	/** 账号 **/
	private String account = "";
	/** 密码 **/
	private String password = "";
	/** 用户名 **/
	private String userName = "";
	/** 令牌 **/
	private String tokenId;

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(final String userId) {
		this.userId = userId;
	}

	public final String getAccount() {
		return this.account;
	}

	public final void setAccount(final String account) {
		this.account = account;
	}

	public final String getPassword() {
		return this.password;
	}

	public final void setPassword(final String password) {
		this.password = password;
	}

	public final String getUserName() {
		return this.userName;
	}

	public final void setUserName(final String userName) {
		this.userName = userName;
	}

	public final String getTokenId() {
		return this.tokenId;
	}

	public final void setTokenId(final String tokenId) {
		this.tokenId = tokenId;
	}

	/**
	 * Two accounts are equal when both their account and password strings match; userId, userName
	 * and tokenId are ignored. This object's account and password must be non-null, or the
	 * comparison throws NullPointerException.
	 */
	@Override
	public final boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		if (o == null) {
			return false;
		}

		if (!(o instanceof UserAccount)) {
			return false;
		}

		return (this.account.equals(((UserAccount) o).account)) && (this.password.equals(((UserAccount) o).password));
	}

	public final ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put("userId", this.userId);
		initialValues.put("account", this.account);
		initialValues.put("password", this.password);
		initialValues.put("userName", this.userName);
		// tokenId has no default, so it is put as null until setTokenId is called.
		initialValues.put("tokenId", this.tokenId);

		return initialValues;
	}

	@Override
	public final int hashCode() {
		// Uses the same two fields as equals, so equal accounts share a hash: 17 * 31 = 527, plus
		// account.hashCode(), then that sum times 31 plus password.hashCode().
		int result = 17;
		result = (31 * result) + this.account.hashCode();
		result = (31 * result) + this.password.hashCode();
		return result;
	}

	@Override
	public final String toString() {
		// Leaves out the password, userId and tokenId.
		return "account:" + this.account + "|userName:" + this.userName;
	}

}
