/*
 * A sample Rectangle subclass whose fields hold nulls, nested primitive and object arrays, vectors
 * and a string with control characters.
 */
package umm.lient.xml;

import java.awt.Rectangle;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/** A test class that subclasses Rectangle and has other types as
 * instance-vars */
public class Test extends Rectangle {
	private int a = 5;
	private Object b;
	private int[][] vals;
	private Object [][] ints;
	private byte[][] bytes;
	
	public Test() {
		super(0, 0, 0, 0);
		b = "Hello\\\t" + '\r' + "SEP" + File.separator + "END" + (char)20 + "" + (char)80 + "Weird Character World!" + (char)500;
		vals = new int[][] { { 1, 2 }, { 3, 4 }, { 5 }};
		ints = new Object[][] { { new Character('c') }, { new Integer(2) }, { new Vector() }, { null } };
		// These are the inherited Rectangle fields, overwritten after super(0, 0, 0, 0).
		x = 1; y = 2; width = 3; height = 4;
		v = new Vector();
		v.add(new Integer(2)); v.add("Yo"); v.add(new Character('a')); v.add(new Vector());
		// Both fields refer to the same Vector, and map stays null.
		v2 = v;
		bytes = new byte[][] { { 1, 2, 3, 4 }, { 5, 6, 7 } };
	}
	
	private Vector v;
	private Vector v2;
	private HashMap map;
}
