/*
 * Looks up a resource by type and name, such as ("layout", "book_shelf"), through
 * Resources.getIdentifier in the context's own package.
 */
package com.elnoren.core;

import android.content.Context;

/**
 * Finds the application's resources by name.
 */
public class Res {

	/**
	 * @return the id of the resource of this type and name in the context's package, 0 if there is
	 *         none
	 */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
