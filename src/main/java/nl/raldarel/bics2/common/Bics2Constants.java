/*
 * Holds the root package name of the program as a shared constant.
 */
package nl.raldarel.bics2.common;

public final class Bics2Constants {

	public static final String BICS2_PACKAGE_NAME = "nl.raldarel.bics2";

	private Bics2Constants() {
	}
}
