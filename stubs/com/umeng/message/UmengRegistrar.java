/*
 * Stand-in for the push service's registrar: no device is ever registered, so the registration
 * id is always empty.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
