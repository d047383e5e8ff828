// Stands in for the vendor stream parser: keeps the selected stream head type (1 default, 2 special).
package com.stream;

public class NewAllStreamParser {
	private static volatile int headType = 1;

	public static void setHeadType(int type) { headType = type; }

	public static int getHeadType() { return headType; }
}
