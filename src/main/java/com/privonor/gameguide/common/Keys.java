/*
 * Holds shared constants for the guide: storage key strings, a local list file name, and built-in
 * Column objects plus a placeholder. The static block fills those Column objects once, when the
 * class loads, so every reader sees their ids and names already set.
 */
package com.privonor.gameguide.common;

import com.shejiaomao.core.entity.Column;

public class Keys {
	public static final String GUIDE_DATA = "GUIDE_DATA";
	public static final String GUIDE_ARTICLE = "GUIDE_ARTICLE";
	public static final String GUIDE_LIST_LOCAL = "gameguide.txt";

	/**
	 * Negative ids mark the built-in columns; ColumnListAdapter switches on these values to pick
	 * icons and to hide placeholder cells.
	 */
	public static final int COLUMN_OFFICE_ID = -1;
	public static final int COLUMN_VIDEO_ID = -2;
	public static final int COLUMN_GIFT_ID = -3;
	public static final int COLUMN_BBS_ID = -5;
	public static final int COLUMN_PLACEHOLDER_ID = -100;

	/**
	 * These are single shared instances, so a setter called on one changes it in every list that
	 * holds it.
	 */
	public static final Column COLUMN_OFFICE = new Column();
	public static final Column COLUMN_VIDEO = new Column();
	public static final Column COLUMN_GIFT = new Column();
	public static final Column COLUMN_BBS = new Column();
	public static final Column COLUMN_PLACEHOLDER = new Column();

	/**
	 * Read once at class load from a system property, with a fixed fallback.
	 */
	public static final String LINK_DISCUSS = System.getProperty("gameguide.bbs.url", "http://bbs.forum.example");

	static {
		COLUMN_OFFICE.setColumnId(COLUMN_OFFICE_ID);
		COLUMN_OFFICE.setName("游戏官网");
		COLUMN_OFFICE.setDescr("");

		COLUMN_VIDEO.setColumnId(COLUMN_VIDEO_ID);
		COLUMN_VIDEO.setName("精彩视频");
		COLUMN_VIDEO.setDescr("");

		COLUMN_GIFT.setColumnId(COLUMN_GIFT_ID);
		COLUMN_GIFT.setName("游戏礼包");
		COLUMN_GIFT.setDescr("");

		COLUMN_BBS.setColumnId(COLUMN_BBS_ID);
		COLUMN_BBS.setName("讨论区");
		COLUMN_BBS.setDescr("");

		COLUMN_PLACEHOLDER.setColumnId(COLUMN_PLACEHOLDER_ID);
	}

}
