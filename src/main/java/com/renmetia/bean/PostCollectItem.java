package com.renmetia.bean;

/**
 * One favourite change: flag "0" adds dish id, "2" deletes collect_id.
 */
public class PostCollectItem {

	private String id, collect_id, flag;

	public void setId(String id) {
		this.id = id;
	}

	public void setCollect_id(String collect_id) {
		this.collect_id = collect_id;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
