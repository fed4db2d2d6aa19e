/*
 * Prints the runtime class names of arrays of each primitive type, of boxed and String arrays, and
 * of a three-dimensional String array, followed by the name of int's Class.
 */
package umm.lient.xml;

public class TypeTest {
	public static void print(Object o) {
		System.out.println(o.getClass().getName());
	}
	public static void main(String[] args) throws Exception	 {
		print(new byte[] {0});
		print(new short[] {1});
		print(new int[] {1});
		print(new long[] {1});
		print(new float[] { 2 });
		print(new double[] { 2 });
		print(new char[] { 'c' });
		print(new boolean[] { true });
		print(new Integer[] { new Integer(1) });
		print(new String[] { "Hello" } );
		print(new String[0][][]);
		System.out.println(Integer.TYPE.getName());
	}
}
