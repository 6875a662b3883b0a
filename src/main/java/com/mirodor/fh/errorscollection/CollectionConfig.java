package com.mirodor.fh.errorscollection;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK配置类
 * 
 */
public class CollectionConfig {
	/**
	 * Volatile so the unsynchronized first check in getInstance never sees a partly built
	 * instance.
	 */
	private static volatile CollectionConfig instance;

	private String token = "";
	private String userId = "";
	private String schemaId = "";
	private boolean syncEnabled = false;
	private List errorList = new ArrayList();
	private List uploadQueue = new ArrayList();
	private List retryQueue = new ArrayList();

	private CollectionConfig() {
	}

	public static CollectionConfig getInstance() {
		if (instance == null) {
			synchronized (CollectionConfig.class) {
				// Second check inside the lock stops two racing threads from each creating an
				// instance.
				if (instance == null)
					instance = new CollectionConfig();
			}
		}
		return instance;
	}

	public final void setToken(String _tk) {
		this.token = _tk;
	}

	public final void setSyncEnabled(boolean bool) {
		this.syncEnabled = bool;
	}

	public final String getToken() {
		return this.token;
	}

	public final void setUserId(String uid) {
		this.userId = uid;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setSchemaId(String sid) {
		this.schemaId = sid;
	}

	public final String getSchemaId() {
		return this.schemaId;
	}

	public final boolean getSyncEnabled() {
		return this.syncEnabled;
	}

	/**
	 * Returns the live list rather than a copy, so changes are seen through the singleton.
	 */
	public final List getErrorList() {
		return this.errorList;
	}

	public final List getUploadQueue() {
		return this.uploadQueue;
	}

	public final List getRetryQueue() {
		return this.retryQueue;
	}
}
