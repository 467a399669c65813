// Stand-in for the login module's ApLoginUserConstants: the user and group names that count as
// super administrators of the sign-in stand-in.
package com.galrivio.ap.components.loginmodule.settings.configuration.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Names of super administrators.
 */
public final class ApLoginUserConstants {

	/** User names that are super administrators. */
	public static final List<String> SUPER_ADMIN_LIST = Collections.unmodifiableList(Arrays.asList("admin"));

	/** Group names whose members are super administrators. */
	public static final List<String> SUPER_ADMIN_GROUPS = Collections.unmodifiableList(Arrays.asList("Administrators"));

	private ApLoginUserConstants() {
	}
}
