/*
 * Declares three int constants, written in hexadecimal and not declared in name order.
 */
package app.resourceids;

public final class ViewIds {

	public static final int viewIdOne = 0x7f0a0220;
	public static final int viewIdThree = 0x7f0a05b9;
	public static final int viewIdTwo = 0x7f0a049c;

}
