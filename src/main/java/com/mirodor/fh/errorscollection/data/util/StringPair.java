package com.mirodor.fh.errorscollection.data.util;

/**
 * 两个字符串组成的键值对
 */
public final class StringPair {
	private String first = null;
	private String second = null;

	/**
	 * 构造函数
	 * 
	 * @param first
	 *            String
	 * @param second
	 *            String
	 */
	public StringPair(final String first, final String second) {
		// There are no setters, so the pair never changes after construction. Either value may be
		// null.
		this.first = first;
		this.second = second;
	}

	public final String getFirst() {
		return this.first;
	}

	public final String getSecond() {
		return this.second;
	}
}
