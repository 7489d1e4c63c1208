/*
 * Looks up resource ids by name at runtime in the app's own package, so layouts, ids, animations,
 * styles and other resources are found without generated constants. The methods differ only in the
 * resource type they pass to getIdentifier.
 */
package com.welvinor.util;

import android.content.Context;

public class Res {
    private Context sContext = null;
	public Res(Context context){
		// Keeps only the application context, so holding a Res does not keep an activity alive.
		sContext = context.getApplicationContext();
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so lookups with 0
	 * fail later at the caller.
	 */
	public int id(String resName) {
		return sContext.getResources().getIdentifier(resName, "id", sContext.getPackageName());
	}

	public int color(String resName) {
		return sContext.getResources().getIdentifier(resName, "color", sContext.getPackageName());
	}

	public int anim(String resName) {
		return sContext.getResources().getIdentifier(resName, "anim", sContext.getPackageName());
	}

	public int layout(String resName) {
		return sContext.getResources().getIdentifier(resName, "layout", sContext.getPackageName());
	}

	public int drawable(String resName) {
		return sContext.getResources().getIdentifier(resName, "drawable", sContext.getPackageName());
	}

	public int string(String resName) {
		return sContext.getResources().getIdentifier(resName, "string", sContext.getPackageName());
	}

	public int raw(String resName) {
		return sContext.getResources().getIdentifier(resName, "raw", sContext.getPackageName());
	}

	public int style(String resName) {
		return sContext.getResources().getIdentifier(resName, "style", sContext.getPackageName());
	}
}
