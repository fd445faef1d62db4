/*
 * Immutable pair of a description and an integer amount, read through accessors.
 */
package com.syberen.app;

public class Item {
	private String desc;
	private int amount;
	
	public Item(String desc, int amount) {
		this.desc = desc;
		this.amount = amount;
	}
	
	public String desc() {
		return desc;
	}
	
	public int amount() {
		return amount;
	}
}
