/*
 * Describes one package entry in one of two shapes. The first constructor fills the installed-app
 * fields: name, label, Drawable icon, activity name and install flag. The second fills the package
 * name, an int icon and a Class. Fields are public and also have getters and setters, so both
 * routes change the same state. The name matches android.content.pm.PackageInfo, so a file that
 * uses both must qualify one of them.
 */
package com.quavidex.btsmartlittedream.bean;

import android.graphics.drawable.Drawable;

public class PackageInfo {

	public String packageName;// 包名
	public String packageLabel;// 程序名
	public Drawable packageIcon;// 程序图标
	public String packageActivity;// 程序activity
	public boolean isInstall;// 是否安装
	public int icon;
	public Class<?> mClass;

	// 构造函数
	public PackageInfo(String packageName, String packageLabel,
			Drawable packageIcon, String packageActivity, boolean isInstall) {
		super();
		this.packageName = packageName;
		this.packageLabel = packageLabel;
		this.packageIcon = packageIcon;
		this.packageActivity = packageActivity;
		this.isInstall = isInstall;
	}

	/**
	 * This form leaves label, packageIcon and packageActivity null and isInstall false, so code
	 * reading an entry built this way gets those defaults.
	 */
	public PackageInfo(String packageName, int icon, Class<?> mClass) {
		super();
		this.packageName = packageName;
		this.icon = icon;
		this.mClass = mClass;
	}

	/**
	 * Leaves out icon and mClass, so an entry built with the second constructor prints nulls and
	 * false for every field except packageName.
	 */
	@Override
	public String toString() {
		return "packageInfo [packageName=" + packageName + ", packageLabel="
				+ packageLabel + ", packageIcon=" + packageIcon
				+ ", packageActivity=" + packageActivity + ", isInstall="
				+ isInstall + "]";
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Class<?> getmClass() {
		return mClass;
	}

	public void setmClass(Class<?> mClass) {
		this.mClass = mClass;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageLabel() {
		return packageLabel;
	}

	public void setPackageLabel(String packageLabel) {
		this.packageLabel = packageLabel;
	}

	public Drawable getPackageIcon() {
		return packageIcon;
	}

	public void setPackageIcon(Drawable packageIcon) {
		this.packageIcon = packageIcon;
	}

	public String getPackageActivity() {
		return packageActivity;
	}

	public void setPackageActivity(String packageActivity) {
		this.packageActivity = packageActivity;
	}

	public boolean isInstall() {
		return isInstall;
	}

	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

}
