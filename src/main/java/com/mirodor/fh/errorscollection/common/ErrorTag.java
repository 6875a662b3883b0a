package com.mirodor.fh.errorscollection.common;

/**
 * 下载中的错题标记, 按tag判等, code为下载进度(百分比)
 */
public final class ErrorTag {
	private final String tag;
	private int code;

	public ErrorTag(String tag) {
		this.tag = tag;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ErrorTag && tag.equals(((ErrorTag) o).tag);
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}
}
