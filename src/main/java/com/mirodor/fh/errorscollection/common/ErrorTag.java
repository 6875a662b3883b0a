package com.mirodor.fh.errorscollection.common;

/**
 * 下载中的错题标记, 按tag判等, progress为下载进度(百分比)
 */
public final class ErrorTag {
	private final String tag;
	private int progress;

	public ErrorTag(String tag) {
		this.tag = tag;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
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
