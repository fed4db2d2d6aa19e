/*
 * Turns brace-delimited text such as "{ {1, 2}, {3} }" into a Java array of a given component
 * type. parsePrimitiveArray finds the nesting depth and strips the outer braces. A flat body is
 * split by getVals and converted by parseSingleArray. A deeper body is counted with getLength, and
 * each element is cut out with endOfArray, or taken as the word null, and parsed recursively.
 */
package umm.lient.xml;

import java.lang.reflect.Array;
import java.util.Vector;

import umm.lient.Util;

/** Array parser */
public class ArrayParser {
	/** Splits "2, 3, 4" into { "2", "3", "4" }, keeping quoted text together 
	 */
	public static String[] getVals(String str) {
		str = str.trim();
		Vector v = new Vector();
		StringBuffer current = new StringBuffer();
		boolean inString = false;
		int len = str.length();
		for( int i = 0; i < len; i++ ) {
			char c = str.charAt(i);
			switch( c ) {
			case ',':
				if( inString ) {
					current.append(c);
				} else {
					// An unquoted comma ends an element, and the buffer is trimmed and then
					// cleared, so "1,,2" gives an empty middle element.
					v.add((current + "" /* Convert to string */).trim());
					current.delete(0, current.length());
				}
				break;
			case '\"':
			case '\'':
				if( i == 0 || str.charAt(i-1) != '\\' ) {
					/* Only un-backslashed quotes have meaning */
					inString = !inString;
					current.append(c);
				} else {
					// An escaped quote does not toggle, but both kinds of quote stay in the value,
					// so 2, 'a,b' gives "2" and "'a,b'".
					current.append(c);
				}
				break;
			default:
				current.append(c);
			}
		}
		// A trailing comma leaves the buffer empty, so "1, 2," gives two elements, and a blank
		// body gives none.
		if (current.length() > 0) {
			v.add((current + "").trim());
		}
		String[] r = new String[v.size()];
		for( int i = 0; i < r.length; i++ ) {
			r[i] = (String)v.get(i);
		}
		return r;
	}
	/** Accepts ("2, 3, 4", Integer.TYPE), returns int[] { 2, 3, 4 } */
	public static Object parseSingleArray(String str, Class componentType) {
		String vals[] = getVals(str);
		Object ret = Array.newInstance(componentType, vals.length);
		for( int i = 0; i < vals.length; i++ ) {
			Array.set(ret, i, 
				Types.parsePrimitive(componentType, vals[i]));
		}
		return ret;
	}
	/** Returns the maximum brace nesting depth. */
	public static int getDimNum(String str) {
		int dims, max_dims;
		dims = max_dims = 0;
		int len = str.length();
		for( int i = 0; i < len; i++ ) {
			switch(str.charAt(i)) {
			case '{':
				dims++;
				max_dims = Math.max(max_dims, dims);
				break;
			case '}':
				dims--;
				break;
			}
		}
		return max_dims;
	}
	/** Returns the number of characters till the array is closed, i.e.
	 * endOfArray("{ { 4 }, { 3, 5 }, { 9 } }, bleh, bleh") = 26
	 */
	public static int endOfArray(String str) {
		int bracket_depth = 0;
		Debugger.debug("Array: " + str);
		int index = 0;
		// The text must start at an opening brace: the result is the index just past its matching
		// close brace, and charAt throws if the braces never balance.
		do {
			switch(str.charAt(index++)) {
			case '{':
				bracket_depth++;
				break;
			case '}':
				bracket_depth--;
				break;
			}
		} while( bracket_depth > 0 );
		return index;
	}
	/** Counts the top-level elements of an array body */
	private static int getLength(String str) {
		// Commas count only at depth zero, so "{1, 2}, {3}, null" gives two commas plus the last
		// element, 3, and blank text gives 0.
		boolean hasMeaningfulChars = false;
		int count = 0, bracketDepth = 0, length = str.length();
		for( int i = 0; i < length; i++) {
			switch(str.charAt(i)) {
			case ',':
				if (bracketDepth == 0)
				count++;
				break;
			case ' ': case '\t': case '\n':
				break;
			case '{':
				bracketDepth++;
				hasMeaningfulChars = true;
				break;
			case '}':
				bracketDepth--;
				break;
			default:
				hasMeaningfulChars = true;
			}
		}
		// don't forget the last element
		if (hasMeaningfulChars) count++;
		return count;
	}
	/** Accepts ("{ 2, 3, 4 }", Integer.TYPE), returns int[] { 2, 3, 4 } */
	public static Object parsePrimitiveArray(String str, Class componentType) {
		Debugger.debug("Total Array: " + str);
		str = str.trim();
		if (str.equals("")) return Array.newInstance(componentType, 0);
		int dimensions = getDimNum(str);
		// An inner "{ }" becomes a blank body, which parseSingleArray turns into a zero-length
		// array.
		str = str.substring(1, str.length() - 1);
		if (dimensions == 1)
			return parseSingleArray(str, componentType);
		int[] dims = new int[dimensions];
		if( dims.length > 0 )
			dims[0] = getLength(str);
		// Only the first dimension is sized; deeper ones start at zero, and each slot is replaced
		// by its recursively parsed subarray.
		Object result = Array.newInstance(componentType, dims);
		int i;
		Debugger.debug("DIMS: " + dims[0]);
		for( i = 0; i < dims[0]; ) {
			Object innerElement = null;
			str = str.trim();
			int endIndex = str.startsWith("null") ? "null".length() : endOfArray(str);
			String innerVal = str.substring(0, endIndex);
			if (innerVal.equals("null"))
				innerElement = null;
			else {	
				innerElement = parsePrimitiveArray(innerVal, componentType);
			}
			// Skips the following comma, e.g. "{1}, {2}" or "{1},{2}" moves to "{2}".
			str = str.substring(endIndex).trim();
			if (str.startsWith(",")) str = str.substring(1);
			Array.set(result, i++, innerElement);
		}
		return result;
	}
	public static void main(String[] args) {
		Object result = parsePrimitiveArray("{ { { \"apple\r\t\", \"bananna\", \"cherry\" }, { }, { \"doggy doo\", \"eggplant\" } }, { { \"food\" } }}", "".getClass());
		Util.printArray(System.out, result);
	}


}
