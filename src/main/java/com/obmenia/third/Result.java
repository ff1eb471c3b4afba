/*
 * Balance query response read by QueryTask: a state flag and the raw money value.
 */
package com.obmenia.third;

import com.obmenia.sdk.model.BaseData;

public class Result extends BaseData{
	private int state;
	private int money;

	public int getState() {
		return state;
	}

	public int getMoney() {
		return money;
	}

}
