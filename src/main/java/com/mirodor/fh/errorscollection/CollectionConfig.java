/*
 * Holds one process-wide set of session settings: a user id, a user name, a token id, an offline
 * flag and three lists. Callers reach it only through getInstance, and every setter and getter
 * works on that one shared object, so a value one caller sets is what a later getter returns. The
 * strings start empty, the flag starts false and the lists start empty.
 */
package com.mirodor.fh.errorscollection;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK配置类
 * 
 */
public class CollectionConfig {
	/**
	 * Declared volatile so that the double-checked test in getInstance never hands out a reference
	 * to a partly built object.
	 */
	private static volatile CollectionConfig instance;

	private String userId = "";
	private String userName = "";
	private String tokenId = "";
	private boolean offline = false;
	private List subjects = new ArrayList();
	private List chapters = new ArrayList();
	private List sections = new ArrayList();

	private CollectionConfig() {
	}

	public static CollectionConfig getInstance() {
		// The first null test skips locking once the instance exists. The second test runs under
		// the class lock and stops two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized (CollectionConfig.class) {
				if (instance == null)
					instance = new CollectionConfig();
			}
		}
		return instance;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setOffline(boolean offline) {
		this.offline = offline;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getUserName() {
		return this.userName;
	}

	public final void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public final String getTokenId() {
		return this.tokenId;
	}

	public final boolean isOffline() {
		return this.offline;
	}

	/**
	 * Returns the live list, not a copy; with no list setters, callers fill or clear the shared
	 * lists through these getters.
	 */
	public final List getSubjects() {
		return this.subjects;
	}

	public final List getChapters() {
		return this.chapters;
	}

	public final List getSections() {
		return this.sections;
	}
}
