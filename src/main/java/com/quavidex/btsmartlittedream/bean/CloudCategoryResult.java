/*
 * Result holder that pairs a return code and an error message with a list of CloudCategoriesEntity
 * entries.
 */
package com.quavidex.btsmartlittedream.bean;

import java.util.ArrayList;
import java.util.List;

public class CloudCategoryResult {
	private int ret;
	private String errmsg;
	/**
	 * The list starts empty, so getCategories returns null only after setCategories(null). The
	 * setter replaces the list reference, and the getter returns the live list, not a copy.
	 */
	private List<CloudCategoriesEntity> categories = new ArrayList<CloudCategoriesEntity>();

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public List<CloudCategoriesEntity> getCategories() {
		return categories;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setCategories(List<CloudCategoriesEntity> categories) {
		this.categories = categories;
	}

	@Override
	public String toString() {
		return "CloudCategoryResult [ret=" + ret + ", categories=" + categories
				+ ", errmsg=" + errmsg + "]";
	}
}
