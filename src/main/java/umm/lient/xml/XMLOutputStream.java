/*
 * Writes an object graph as indented XML that XMLInputStream reads back. Each value becomes an
 * element named after its field, or elN for array slots, with a type attribute, a mods attribute
 * when modifiers are set and an implementation attribute when the runtime class differs from the
 * declared type. Primitives, wrappers and strings are written as text, primitive and string arrays
 * as a braced list, and objects as one child element per non-static, non-transient field up the
 * class hierarchy. serializedObjects records each value written with its dotted path, and a value
 * found there again becomes an @reference element holding that path.
 */
package umm.lient.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class XMLOutputStream extends Writer {
    private Writer out;
    /**
     * Maps each Modifier bit to its keyword; built once and shared by all instances.
     */
    private static HashMap modMap = getModMap();
    /**
     * Filled during one top-level writeObject call and cleared at its end, so references never
     * cross calls.
     */
    private HashMap serializedObjects;
    
    public XMLOutputStream(PrintStream output) {
	this(new PrintWriter(output, true));
    }
    
    public XMLOutputStream(OutputStream output) {
	this(new OutputStreamWriter(output));
    }
    
    public XMLOutputStream(Writer writer) {
	this.out = writer;
	serializedObjects = new TrueEqualsHash();
    }
    
    public void flush() throws IOException {
	out.flush();
    }
    
    public void write(int c) throws IOException {
	out.write(c);
    }
    
    public void close() throws IOException {
	out.close();
    }
    
    public void write(char x[], int start, int length) throws IOException {
	out.write(x, start, length);
    }
    
    private static HashMap getModMap() {
	HashMap modMap = new HashMap();
	modMap.put(new Integer(Modifier.PUBLIC), "public");
	modMap.put(new Integer(Modifier.PROTECTED), "protected");
	modMap.put(new Integer(Modifier.PRIVATE), "private");
	modMap.put(new Integer(Modifier.STATIC), "static");
	modMap.put(new Integer(Modifier.TRANSIENT), "transient");
	modMap.put(new Integer(Modifier.FINAL), "final");
	modMap.put(new Integer(Modifier.VOLATILE), "volatile");
	return modMap;
    }
    
    /**
     * Arrays whose base type is primitive or String, nested ones included, go on one line as { a,
     * b, c }; other arrays write one elN element per slot on its own line, and the trailing text
     * is totalPrefix minus the two spaces writeXMLInner added, so the closing tag lines up with
     * the opening one.
     */
    public void printArray(Object array, String prefix, String totalPrefix) throws IOException {
	Class arrayClass = array.getClass();
	String arrayClassStr = Types.typeString(arrayClass);
	String baseTypeName = arrayClassStr.substring(0, arrayClassStr.indexOf('['));
	
	boolean printPrimitive = false;
	
	//Find out if this primitive is translated to a String or not.
	try {
	    Class c = Types.classForName(baseTypeName);
	    if (c.isPrimitive() || c.equals(String.class)) {
		printPrimitive = true;
	    }
	} catch(ClassNotFoundException e) {
	    throw new RuntimeException("Invalid type to array");
	}
	
	int arrayLength = Array.getLength(array);
	
	if (printPrimitive) {
	    out.write("{");
	    for (int i = 0; i < arrayLength; i++) {
		Object objectV = Array.get(array, i);
		out.write(" ");
		writeXMLInner(objectV, prefix, totalPrefix);
		
		if (i != arrayLength - 1) {
		    out.write(",");
		}
	    }
	    out.write(" }");
	} else {
	    out.write("\n");
	    for (int i = 0; i < arrayLength; i++) {
		Object objectV = Array.get(array, i);
		Class c = (objectV == null) ? null : objectV.getClass();
		writeObject(new ObjectInfo(objectV, "el" +i, c, 0), prefix, totalPrefix);
	    }
	    
	    out.write(totalPrefix.substring(0,totalPrefix.length()-2));
	}
	
    }
    
    /**
     * totalPrefix is the element's own indentation; children are indented two spaces more.
     */
    protected void writeXMLInner(Object object, String prefix, String totalPrefix) throws IOException {
	String containedPrefix = totalPrefix + "  ";
	
	if (object == null) {
	    out.write("null");
	    return;
	}
	
	Class declaredType = object.getClass();
	
	if (Types.isWrapper(declaredType)) {
	    printPrimitive(object);
	} else if(declaredType.equals(String.class)) {
	    printString((String)object);
	} else if (declaredType.isArray()) {
	    printArray(object, prefix, containedPrefix);
	} else {
	    // Fill in all fields in object, walking up the superclasses
	    
	    do {
		Field[] fields = declaredType.getDeclaredFields();
		AccessibleObject.setAccessible(fields, true);
		
		for (int i = 0; i < fields.length; i++) {
		    int modifiers = fields[i].getModifiers();
		    
		    // Final fields are written with final in mods, and the reader leaves them unset.
		    if ((modifiers & Modifier.TRANSIENT) == 0 &&
			(modifiers & Modifier.STATIC) == 0) {
			
			String name = fields[i].getName();
			Class type = fields[i].getType();
			
			Object value = null;
			
			try {
			    value = fields[i].get(object);
			} catch(IllegalAccessException e) {
			}
			
			writeObject(new ObjectInfo(value, name, type, modifiers), prefix, containedPrefix);
		    }
		}
		
		declaredType = declaredType.getSuperclass();
	    } while (declaredType != null);
	}
    }
    
    protected void writeObject(ObjectInfo objInf, String prefix, String totalPrefix) throws IOException {
	
	// Names containing $ get no element, so on reading such a field keeps its constructed value.
	if (objInf.getName().indexOf("$") != -1) {
	    Debugger.debug("Skipping " + objInf.getName());
	    return;
	}
	
	String fullPrefix;
	
	if (prefix.equals("")) {
	    fullPrefix = objInf.getName();
	} else {
	    fullPrefix = prefix + "." + objInf.getName();
	}
	
	Object value    = objInf.getValue();
	Class declaredType = objInf.getDeclaredType();
	
	// An object that was already written is emitted as a reference to the
	// path it was first written under, so cycles and shared objects survive.
	
	boolean isReference = false;
	
	// Fields of primitive declared type never become references, whatever serializedObjects holds.
	if (value != null && !declaredType.isPrimitive()) {
	    isReference = (serializedObjects.get(value) != null);
	    
	    if (isReference) {
		objInf.setTypeName("@reference");
	    }
	}
	
	// Only a non-null composite object puts its content on separate lines with an indented closing
	// tag; everything else, references included, is written inline.
	boolean printNewlines = (value != null) && (declaredType != null) &&
	    !declaredType.isPrimitive() && !declaredType.isArray() &&
	    !Types.isWrapper(declaredType) && !(value instanceof String) && !isReference;
	
	String origName = objInf.getName();
	
	out.write(totalPrefix + "<" + origName);
	printTypeInfo(objInf);
	out.write(">");
	
	if (printNewlines) {
	    out.write("\n");
	}
	
	if (isReference) {
	    out.write(serializedObjects.get(value) +"");
	} else {
	    if (value != null) {
		// The path is stored before the content is written, so a cycle back to this object from
		// its own fields becomes a reference instead of endless recursion.
		serializedObjects.put(value, fullPrefix);
	    }
	    
	    writeXMLInner(value, fullPrefix, totalPrefix);
	}
	
	if (printNewlines) {
	    out.write(totalPrefix);
	}
	
	out.write("</" + origName + ">\n");
    }
    
    //Write an object graph as XML under the name "root"
    public void writeObject(Object object) throws IOException {
	writeObject(new ObjectInfo(object, "root", object.getClass(), 0), "", "");
	out.flush();
	// Clearing makes each call stand alone: an object written by an earlier call is written in
	// full again.
	serializedObjects.clear();
    }
    
    public void printString(String s)  throws IOException {
	int stringLength = s.length();
	StringBuffer builder = new StringBuffer(stringLength);
	
	for (int i = 0; i < stringLength; i++) {
	    char c = s.charAt(i);
	    builder.append(Types.escapeChar(c));
	}
	
	out.write("\"" + builder + "\"");
    }
    
    public void printPrimitive(Object obj) throws IOException {
	if (obj instanceof Character) {
	    //HACK: Normalizes characters to something we can read and parse
	    out.write("'" + Types.escapeChar(((Character)obj).charValue()) + "'");
	} else {
	    out.write(obj + "");
	}
	
    }
    
    /**
     * Modifier keywords follow modMap's key iteration order, which the reader ignores because it
     * matches by substring; a private final field gets private and final in mods.
     */
    public void printTypeInfo(ObjectInfo objInf) throws IOException {
	Class declaredType = objInf.getDeclaredType();
	
	if (declaredType != null) {
	    out.write(" type=\"" + objInf.getTypeName() + "\"");
	}
	
	int modifiers = objInf.getModifiers();
	
	if (modifiers != 0) {
	    out.write(" mods=\"");
	    Vector setFields = new Vector();
	    Set keys = modMap.keySet();
	    
	    for (Iterator i  = keys.iterator(); i.hasNext();) {
		int curMod = ((Integer)i.next()).intValue();
		
		if ((modifiers & curMod) != 0) {
		    setFields.add(new Integer(curMod));
		}
	    }
	    
	    for (int i = 0; i < setFields.size(); i++) {
		out.write(modMap.get(setFields.get(i)) + "");
		if (i < setFields.size() - 1)
		    out.write(" ");
	    }
	    
	    out.write("\"");
	}
	
	// Skipped for a wrapper held by a primitive field, so an Integer in an int field adds nothing,
	// while an ArrayList in a List field gets an implementation attribute naming ArrayList.
	Object value = objInf.getValue();
	
	if (value != null) {
	    Class objClass = value.getClass();
	    
	    //Has implementation and the objectClass that's set does not equal its
	    //actual class
	    
	    if (!(Types.isWrapper(objClass) && declaredType.isPrimitive()) &&
		!declaredType.equals(objClass)) {
		out.write(" implementation=\"" + Types.typeString(objClass) + "\"");
	    }
	}
    }
    
    /**
     * Instantiates each class named on the command line with bruteForceNewInstance and writes it
     * to stdout, timing each on stderr; -d enables debug output for later arguments.
     */
    public static void main(String[] args) throws Exception {
	XMLOutputStream xo = new XMLOutputStream(System.out);
	
	if (args.length == 0) {
	    System.out.println("Syntax: java umm.lient.xml.XMLOutputStream [-d] " +
		"className ...");
	    System.out.println("-d = Debug Mode");
	}
	
	for (int i = 0; i < args.length; i++) {
	    if (args[i].equals("-d")) {
		Debugger.setDebugMode(true);
		continue;
	    }
	    long start = System.currentTimeMillis();
	    xo.writeObject(XMLInputStream.bruteForceNewInstance(Class.forName(args[i])));
	    System.err.println("Elapsed Time: " + (System.currentTimeMillis() - start));
	}
	System.exit(0);
    }
}
