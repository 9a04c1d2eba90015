package com.taobao.applink.sign;

import android.os.AsyncTask;

// Runs the owner's sign check off the main thread.
final class SignCheckTask extends AsyncTask<Object,Object,Object> {
	final SignManager owner;
	final SignManager.Callback callback;

	SignCheckTask(SignManager owner) {
		super();
		this.owner = owner;
		// No callback is supplied by this constructor, so this field stays null.
		this.callback = null;
	}
	
	
	@Override
	protected final Object doInBackground(Object[] objects) {
		SignManager.checkSign(owner);
		return null;
	}

}
