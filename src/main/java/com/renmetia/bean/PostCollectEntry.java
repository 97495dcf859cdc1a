package com.renmetia.bean;

import java.util.List;

/**
 * Body of the favourites POST: {"collects":[...]}.
 */
public class PostCollectEntry {

	private List<PostCollectItem> collects;

	public void setCollects(List<PostCollectItem> collects) {
		this.collects = collects;
	}

}
