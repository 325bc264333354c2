/*
 * Holds constant int arrays, each with its values in ascending order, together with the int
 * constants 0, 1 and 2 declared alongside them.
 */
package app.resourceids;

public final class StyleIds {

	public static final int[] styleAttrsFifth = new int[] {
			16842755,
			16842961
	};

	public static final int[] styleAttrsFirst = new int[] {
			16843173,
			16843551,
			16844359,
			2130968618,
			2130969042
	};

	/**
	 * Holds both values of styleAttrsFifth, with 16842960 placed between them so the ascending
	 * order is kept.
	 */
	public static final int[] styleAttrsFourth = new int[] {
			16842755,
			16842960,
			16842961
	};

	public static final int indexOne = 1;

	public static final int[] styleAttrsSecond = new int[] {
			2130968964,
			2130968965,
			2130968966,
			2130968967,
			2130968968,
			2130968969,
			2130968970
	};

	public static final int flagOne = 1;

	public static final int[] styleAttrsSixth = new int[] {
			16843165,
			16843166,
			16843169,
			16843170,
			16843171,
			16843172,
			16843265,
			16843275,
			16844048,
			16844049,
			16844050,
			16844051
	};

	public static final int[] styleAttrsThird = new int[] {
			16844082,
			16844083,
			16844095,
			16844143,
			16844144,
			2130968962,
			2130968971,
			2130968972,
			2130968973,
			2130969483
	};

	public static final int indexTwo = 2;

	/**
	 * Its first value, 16843173, is also the first value of styleAttrsFirst.
	 */
	public static final int[] styleAttrsSeventh = new int[] {
			16843173,
			16844052
	};

	/**
	 * flagZero and indexZero are both 0, just as flagOne and indexOne are both 1.
	 */
	public static final int flagZero = 0;

	public static final int indexZero = 0;

}
