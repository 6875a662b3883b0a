/*
 * Exposes one shared public array of five fixed integer ids and has no other behavior.
 */
package com.mirodor.fh.errorscollection;

public final class AttrIds {
	public static final int[] attrIds = new int[] {
		0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
	};
}
