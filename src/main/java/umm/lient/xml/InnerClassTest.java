/*
 * Holds an anonymous Vector subclass and compares instances by that vector's contents.
 */
package umm.lient.xml;

import java.util.Vector;

public class InnerClassTest {
	private Vector inner = new Vector() { private int newVar = 5; public void someNewMethod() { System.out.println("I'm an anonymous inner class"); } };
	public boolean equals(Object other) {
		// Any argument that is not an InnerClassTest throws ClassCastException.
		InnerClassTest o = (InnerClassTest)other;
		return inner.equals(o.inner);
	}
}
