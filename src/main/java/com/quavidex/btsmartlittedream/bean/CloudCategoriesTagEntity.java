/*
 * Serializable holder for a tag name plus small and large cover URLs, with a toString that prints
 * all three fields.
 */
package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * renaming fields makes copies serialized earlier fail to load.
 */
public class CloudCategoriesTagEntity implements Serializable{
	private String name;
	private String cover_url_small;
	private String cover_url_large;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover_url_small() {
		return cover_url_small;
	}

	public void setCover_url_small(String cover_url_small) {
		this.cover_url_small = cover_url_small;
	}

	public String getCover_url_large() {
		return cover_url_large;
	}

	public void setCover_url_large(String cover_url_large) {
		this.cover_url_large = cover_url_large;
	}

	@Override
	public String toString() {
		return "CloudCategoriesTagEntity [name=" + name
				+ ", cover_url_small=" + cover_url_small
				+ ", cover_url_large=" + cover_url_large + "]";
	}
}
