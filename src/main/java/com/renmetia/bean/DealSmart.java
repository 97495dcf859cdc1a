/*
 * Pairs a name with an int count, both set at construction. A boolean flag and an int spaceIndex
 * start as false and 0 until their setters run. No method changes one field when another changes,
 * so each value stays as last set.
 */
package com.renmetia.bean;

public class DealSmart {
	
	public DealSmart(String name, int dearCount) {
		super();
		this.name = name;
		this.dearCount = dearCount;
	}
	
	private String name;
	
	private int dearCount;
	
	private boolean flag;
	
	private int spaceIndex;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getDearCount() {
		return dearCount;
	}
	
	public void setDearCount(int dearCount) {
		this.dearCount = dearCount;
	}
	
	public boolean isFlag() {
		return flag;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public int getSpaceIndex() {
		return spaceIndex;
	}
	
	public void setSpaceIndex(int spaceIndex) {
		this.spaceIndex = spaceIndex;
	}
	
	
}
