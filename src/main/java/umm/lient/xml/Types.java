package umm.lient.xml;

/** Type names, and the text that primitive, wrapper and String values are written as */
public class Types {
	private static final Class[] PRIMITIVES = { Boolean.TYPE, Byte.TYPE, Character.TYPE,
		Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE };
	private static final Class[] WRAPPERS = { Boolean.class, Byte.class, Character.class,
		Short.class, Integer.class, Long.class, Float.class, Double.class };

	/** The class name; an array is its component's name with one [] a dimension, e.g. int[][] */
	public static String typeString(Class c) {
		if (c.isArray())
			return typeString(c.getComponentType()) + "[]";
		return c.getName();
	}

	/** Like Class.forName, but also knows the primitive names, e.g. "int" gives Integer.TYPE */
	public static Class classForName(String name) throws ClassNotFoundException {
		for (int i = 0; i < PRIMITIVES.length; i++) {
			// Class.forName does not know primitive names such as "int", so these are checked
			// first.
			if (PRIMITIVES[i].getName().equals(name))
				return PRIMITIVES[i];
		}
		return Class.forName(name);
	}

	/** True for the eight wrappers of the primitive types */
	public static boolean isWrapper(Class c) {
		for (int i = 0; i < WRAPPERS.length; i++) {
			if (WRAPPERS[i].equals(c))
				return true;
		}
		return false;
	}

	/** The text for one char between quotes in XML element text: quotes behind a backslash,
	 * markup as entities, the backslash itself, control and non-ASCII chars as \\uXXXX, so that
	 * no quote that ends a value follows a backslash (ArrayParser.getVals relies on that) */
	public static String escapeChar(char c) {
		switch (c) {
		case '\"': case '\'':
			return "\\" + c;
		case '<':
			return "&lt;";
		case '>':
			return "&gt;";
		case '&':
			return "&amp;";
		}
		if (c < ' ' || c > '~' || c == '\\') {
			String hex = Integer.toHexString(c);
			return "\\u" + "0000".substring(hex.length()) + hex;
		}
		return String.valueOf(c);
	}

	/** Undoes the backslash escapes of escapeChar; the XML parser has undone the entities */
	private static String unescape(String s) {
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && s.charAt(i + 1) == 'u') {
				buf.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '\\') {
				buf.append(s.charAt(++i));
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/** Reads one value of a primitive, wrapper or String type from its text, as a new object */
	public static Object parsePrimitive(Class type, String text) {
		// The bare word null is a null reference; a String's text carries its quotes, so it is not
		// taken for this.
		if (text.equals("null"))
			return null;
		if (type.equals(String.class))
			return unescape(text.substring(1, text.length() - 1));
		// Primitive types have no constructors, so int becomes Integer here for the
		// String-constructor lookup.
		for (int i = 0; i < PRIMITIVES.length; i++) {
			if (PRIMITIVES[i].equals(type))
				type = WRAPPERS[i];
		}
		// Character has no String constructor, so it is read from its quoted text instead.
		if (type.equals(Character.class))
			return new Character(unescape(text.substring(1, text.length() - 1)).charAt(0));
		try {
			return type.getConstructor(new Class[] { String.class }).newInstance(new Object[] { text });
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read " + text + " as " + typeString(type));
		}
	}
}
