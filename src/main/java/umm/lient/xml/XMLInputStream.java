/*
 * Rebuilds an object graph from XML written by XMLOutputStream. readObject parses the input into a
 * DOM, then getObject turns each element into a value from its type, implementation and mods
 * attributes, creating objects with bruteForceNewInstance and setting fields by reflection up the
 * class hierarchy. Elements typed @reference are left null on this pass; their path and target
 * path are collected in a map. Afterwards each pair is resolved from the root with
 * getReferenceValue and stored with assign. The class also works as a plain Reader over the same
 * buffered input.
 */
package umm.lient.xml;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.Reader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLInputStream extends Reader {
    /**
     * Sentinel that getObject returns for transient, static or final fields; callers test it by
     * identity and leave the field as constructed instead of setting it.
     */
    private Object NO_SET = "N";
    /**
     * Shared by read and readObject, so characters taken by one are not seen by the other.
     */
    private BufferedReader in;
    private XMLDOMParser parser;
    
    public XMLInputStream(InputStream input) {
	this(new InputStreamReader(input));
    }
    
    public XMLInputStream(Reader reader) {
	this.in = new BufferedReader(reader);
	parser = new XMLDOMParser();
    }
    
    public int read(char[] chars, int start, int length) throws IOException {
	return in.read(chars, start, length);
    }
    
    public void close() throws IOException {
	in.close();
    }
    
    /**
     * Keeps only the non-#text children, dropping the whitespace between element tags, so index i
     * lines up with the element the writer named el plus i.
     */
    private Vector getArrayNodes(Node arrNode) {
	NodeList children = arrNode.getChildNodes();
	Vector v = new Vector();
	
	for (int i = 0; i < children.getLength(); i++) {
	    Node n = children.item(i);
	    
	    if (!n.getNodeName().equals("#text")) {
		v.add(n);
	    }
	    
	}
	return v;
    }
    
    /**
     * Builds an object array from arrNode's element children; type is the base class name.
     * Dimensions come from the bracket pairs, e.g. Foo[][] gives (7 - 3) / 2 = 2. Only the outer
     * length is known, so Foo[n][0] is created and each slot is replaced by the inner array built
     * for that child.
     */
    private Object parseObjectArray(Node arrNode, String type, String prefix, HashMap refs) {
	HashMap attributes = getNodeAttributes(arrNode);
	String typeName = (String)attributes.get(attributes.containsKey("implementation") ? "implementation" : "type");
	
	//Find the dimensionality of the array.
	int dims = (typeName.length() - typeName.indexOf("[")) / 2;
	
	Vector nodes = getArrayNodes(arrNode);
	int[] dimensions = new int[dims];
	if (dims > 0) dimensions[0] = nodes.size();
	
	Object arrayObject = null;
	
	try {
	    if (dims == 1) {
		arrayObject = Array.newInstance(Class.forName(type), nodes.size());
	    } else {
		arrayObject = Array.newInstance(Class.forName(type), dimensions);
	    }
	} catch(ClassNotFoundException e) {
	    Debugger.debug(e);
	}
	
	for (int i = 0; i < nodes.size(); i++) {
	    Node curNode = (Node)nodes.get(i);
	    
	    try {
		// A child typed @reference sets null here; readObject later fills the slot through assign
		// using its elN name.
		Array.set(arrayObject, i, getObject(curNode, prefix, refs));
	    } catch(NullPointerException e) {
		Debugger.debug(e);
	    }
	}
	return arrayObject;
    }
    
    /**
     *  Copies the attributes of a node into a HashMap keyed by attribute name.
     */
    public HashMap getNodeAttributes(Node n) {
	HashMap attributes = new HashMap();
	NamedNodeMap attrs = n.getAttributes();
	
	if (attrs != null) {
	    for (int i = 0, numAttrs = attrs.getLength(); i < numAttrs; i++) {
		Attr attr = (Attr)attrs.item(i);
		attributes.put(attr.getNodeName(), attr.getNodeValue());
	    }
	}
	return attributes;
    }
    
    
    /**
     *  Rebuilds the object described by a DOM node. References to objects
     *  already read are collected in refs and resolved afterwards.
     */
    private Object getObject(Node root, String prefix, HashMap refs) {
	if (root == null)
	    return null;
	
	String curNodeName = root.getNodeName();
	
	if (curNodeName.startsWith("pg_")) {
	    Debugger.debug(curNodeName);
	}
	
	switch(root.getNodeType()) {
	    case Node.ELEMENT_NODE: {
		HashMap attributes = getNodeAttributes(root);
		Object modsObj = attributes.get("mods");
		
		if (modsObj != null) {
		    String mods = (String)modsObj;
		    
		    // Fields that must not be set bail out here
		    if (mods.indexOf("transient") != -1 || 
			mods.indexOf("static")    != -1 ||
			mods.indexOf("final")     != -1) {
			return NO_SET;
		    }
		}
		
		// A missing type attribute becomes the text null; null array slots are written without a
		// type, but their content null returns below before type is used.
		String type = attributes.get("type") + "";
		NodeList children = root.getChildNodes();
		
		if (children == null || children.getLength() == 0)
		    return null;
		
		// For primitives, strings and primitive arrays the first child is the whole text; for an
		// object it is the whitespace before its first field, which trims to an empty string
		// rather than null.
		String value =  ((children.item(0).getNodeValue() + "")).trim();
		
		if (value.equals("null")) {
		    return null;
		}
		
		// Dotted path of this element from the root, such as root.next.el2; the keys and values in
		// refs use the same scheme as the paths the writer emits.
		String fullName;
		
		if (prefix.equals("")) {
		    fullName = curNodeName;
		} else {
		    fullName = prefix +"." + curNodeName;
		}
		
		// Recorded as this path mapped to the target path, and left null. The check comes before
		// the implementation override, so a reference whose element also has implementation stays
		// a reference.
		if (type.equals("@reference")) {
		    refs.put(fullName, value);
		    return null;
		}
		
		if (attributes.get("implementation") != null) {
		    type = attributes.get("implementation") + "";
		}
		
		try {
		    if (type.endsWith("[]")) {
			String arrayType = type.substring(0, type.indexOf("["));
			Class clazz = Types.classForName(arrayType);
			if (clazz.isPrimitive() || clazz.equals(String.class)) {
			    return ArrayParser.parsePrimitiveArray(value, clazz);
			} else {
			    return parseObjectArray(root, arrayType, fullName, refs);
			}
		    } else {
			Class clazz = Types.classForName(type);
			if (clazz.isPrimitive() || Types.isWrapper(clazz) || clazz.equals(String.class)) {
			    return Types.parsePrimitive(clazz, value);
			}
			
			Object obj = bruteForceNewInstance(clazz);
			
			if (obj == null) {
			    return null;
			}
			
			for (int i = 0; i < children.getLength(); i++) {
			    Node curNode = children.item(i);
			    String fieldName = curNode.getNodeName();
			    
			    if (fieldName.equals("#text") || fieldName.equals("")) {
				continue; //this is a text string
			    }
			    
			    Class cls = clazz;
			    Field f = null;
			    
			    // Looked up from the concrete class upward so inherited fields are found; a
			    // SecurityException stops the search and the child is skipped.
			    while (cls != null && f == null) {
				try {
				    f = cls.getDeclaredField(fieldName);
				} catch(NoSuchFieldException e) {
				    // may be declared in a superclass
				} catch(SecurityException e) {
				    Debugger.debug(e);
				    break;
				}
				cls = cls.getSuperclass(); //get next level up
			    }
			    
			    if (f == null) {
				Debugger.debug("Failed to get " + fieldName);
				continue;
			    } else {
				f.setAccessible(true);
			    }
			    
			    try {
				// A failure reading or setting one field is logged and leaves that field as the
				// constructor set it.
				Object objVal = getObject(curNode, fullName, refs);
				
				if (objVal == NO_SET) {
				    continue;
				}
				
				f.set(obj, objVal);
			    } catch(Exception e) {
				Debugger.debug(e);
			    }
			}
			return obj;
		    }
		} catch(Exception e) {
		    Debugger.debug(e);
		    return null;
		}
	    }
	    case Node.DOCUMENT_NODE: {
		Document docNode = (Document)root;
		Node relRoot = docNode.getDocumentElement();
		return getObject(relRoot, prefix, refs);
	    }
	    default: {
		//NOT SUPPOSED TO GET HERE!!
		Debugger.debug("Shouldn't get here!!");
	    }
	}
	
	return null;
	
    }
    
    /**
     * Walks a dotted path from root: each segment names a field, or, on an array, elN for index N.
     * For root.items.el2, line becomes items.el2; the first pass reads field items, the second
     * takes element 2. index marks the last dot consumed and equals line.length() after the final
     * segment, ending the loop. A missing field, bad index or access failure logs and returns
     * null.
     */
    public Object getReferenceValue(Object root, String name) {
	if (name.equals("root")) {
	    return root;
	}
	
	String line = name.substring("root.".length(), name.length());
	String entireString = line;
	Object currentObj = root;
	int index = -1;
	
	while(index < line.length() && !line.equals("")) {
	    line = line.substring(index+1, line.length()).trim();
	    
	    index = line.indexOf(".");
	    
	    if (index == -1) {
		index = line.length();
	    }
	    
	    String fieldName = line.substring(0, index);
	    
	    try {
		if (currentObj.getClass().isArray()) {
		    String arrayIndexStr = fieldName.substring("el".length(), fieldName.length());
		    try {
			currentObj = Array.get(currentObj, Integer.parseInt(arrayIndexStr));
		    } catch(Exception e) {
			Debugger.debug(e);
			return null;
		    }
		} else {
		    Field f = findField(currentObj, fieldName);
		    
		    if (f == null) {
			Debugger.debug("Error finding field " + fieldName + " in " + entireString);
			return null;
		    } else {
			f.setAccessible(true);
			currentObj = f.get(currentObj);
		    }
		}
		
	    } catch(Exception e) {
		Debugger.debug(e);
		Debugger.debug("Restoration of " + entireString + " failed!");
		return null;
	    }
	}
	
	return currentObj;
    }
    
    /**
     *  The target object is assigned to name.  The target object is an array OR another
     *  object.  Name can be prepended with "el" in the case of an array.
     *
     */
    
    public void assign(Object target, String name, Object assignTo) throws Exception {
	// For non-arrays a missing field makes findField return null and this throws
	// NullPointerException, which readObject catches and logs.
	if (target.getClass().isArray()) {
	    int index = Integer.parseInt(name.substring("el".length(), name.length()));
	    Array.set(target, index, assignTo);
	} else {
	    Field f = findField(target, name);
	    f.setAccessible(true);
	    f.set(target, assignTo);
	}
    }
    
    public Object readObject() throws IOException {
	PipedWriter pipedWriter = new PipedWriter();
	PipedReader pipedReader = new PipedReader(pipedWriter);
	// The input is copied into a pipe on a separate thread and parsed from there
	ObjectPipeThread thread = new ObjectPipeThread(in, pipedWriter);
	thread.start();
	
	Document root  = null;
	
	try {
	    root = parser.parse(new InputSource(pipedReader));
	} catch(org.xml.sax.SAXException e) {
	    // Frees the copier thread; a read error that cut the document short is thrown
	    pipedReader.close();
	    if (thread.getException() != null) throw thread.getException();
	    return null;
	} catch(IOException e) {
	    Debugger.debug(e);
	    pipedReader.close();
	    return null;
	}
	
	// Even after a successful parse, a read error recorded by the copy thread is thrown instead of
	// building the graph.
	IOException exception = thread.getException();
	
	if (exception != null) {
	    throw exception;
	}
	
	HashMap referenceNames = new HashMap();
	Object toReturn =  getObject(root, "", referenceNames);
	
	Set toFix = referenceNames.keySet(); //get the references!
	
	// Resolution waits for the whole graph so both paths can be walked from toReturn. For refFrom
	// root.next.prev with refTo root, the split at the last dot gives parent root.next and field
	// prev, and the root object is stored there.
	for (Iterator i = toFix.iterator(); i.hasNext();) {
	    String refFrom = (String)i.next();
	    String refTo   = (String)referenceNames.get(refFrom);
	    
	    Object refToValue = getReferenceValue(toReturn, refTo);
	    int lastDelim = refFrom.lastIndexOf(".");
	    String fieldName = refFrom.substring(lastDelim + 1, refFrom.length());
	    Object objectRef = getReferenceValue(toReturn, refFrom.substring(0, lastDelim));
	    
	    try {
		assign(objectRef, fieldName, refToValue);
	    } catch(Exception e) {
		Debugger.debug("Failed assigning " + refToValue + " to " + objectRef + " in field " + fieldName);
		Debugger.debug(e);
	    }
	}
	
	return toReturn;
    }
    
    
    
    /**
     * Returns the first declaration of name from the runtime class upward, or null; any exception
     * during lookup counts as not found.
     */
    public Field findField(Object destObj, String name) {
	Class cls = destObj.getClass();
	Field f = null;
	do {
	    try {
		f = cls.getDeclaredField(name);
	    } catch(Exception e) {
		f = null;
	    }
	    cls = cls.getSuperclass(); //next struct class up!
	    
	} while(cls != null && f == null);
	
	return f;
    }
    
    /**
     * Tries the declared no-arg constructor made accessible, then each other declared constructor
     * with zero for numeric and char parameters, true for boolean and a recursively built object,
     * possibly null, for the rest. The first that does not throw wins; interfaces, abstract
     * classes and total failure give null.
     */
    public static Object bruteForceNewInstance(Class clazz) {
	// Class is an interface or abstract
	if ((clazz.getModifiers() & Modifier.INTERFACE) != 0 ||
	    (clazz.getModifiers() & Modifier.ABSTRACT)  != 0) {
	    return null;
	}
	
	try {
	    Constructor cn = clazz.getDeclaredConstructor(new Class[0]);
	    cn.setAccessible(true);
	    return cn.newInstance(new Object[0]);
	} catch(Exception e) {
	    
	    // No usable no-arg constructor: try the others with default arguments
	    
	    Constructor[] cns = clazz.getDeclaredConstructors();
	    AccessibleObject.setAccessible(cns, true);
	    for (int i = 0; i < cns.length; i++) {
		Class args[] = cns[i].getParameterTypes();
		if (args.length == 0) {
		    continue;
		}
		
		Object constObj[] = new Object[args.length];
		
		for (int j = 0; j < args.length; j++) {
		    Class arg = args[j];
		    if (arg == byte.class) {
			constObj[j] = new Byte((byte)0);
		    } else if (arg == short.class) {
			constObj[j] = new Short((short)0);
		    } else if (arg == int.class) {
			constObj[j] = new Integer(0);
		    } else if (arg == long.class) {
			constObj[j] = new Long(0);
		    } else if (arg == char.class) {
			constObj[j] = new Character((char)0);
		    } else if (arg == boolean.class) {
			constObj[j] = new Boolean(true);
		    } else if (arg == float.class) {
			constObj[j] = new Float(0);
		    } else if (arg == double.class) {
			constObj[j] = new Double(0);
		    } else {
			constObj[j] = bruteForceNewInstance(args[j]);
		    }
		}
		
		try {
		    return cns[i].newInstance(constObj);
		} catch(Exception ex) {
		}
	    }
	    Debugger.debug("FAILURE TO FIND A CONSTRUCTOR FOR " + clazz.getName());
	}
	
	return null;
    }
    
    /**
     * Reads each named file, reports the read time on stderr and writes the rebuilt graph back as
     * XML to stdout; -d turns on debug mode for the files after it.
     */
    public static void main(String[] args) throws Exception {
	if (args.length == 0) {
	    System.out.println("usage: java umm.lient.xml.XMLInputStream [-d] " +
		"file ...");
	    System.out.println("-d = Debug Mode");
	    System.exit(1);
	}
	
	for (int i = 0; i < args.length; i++) {
	    if (args[i].equals("-d")) {
		Debugger.setDebugMode(true);
		continue;
	    }
	    XMLInputStream xin = new XMLInputStream(new BufferedReader(new FileReader(args[i])));
	    long start = System.currentTimeMillis();
	    Object o = xin.readObject();
	    System.err.println("Time for read " + (System.currentTimeMillis() - start));
	    
	    XMLOutputStream xout = new XMLOutputStream(System.out);
	    if (o != null) {
		xout.writeObject(o);
	    } else {
		System.out.println("null");
	    }
	}
	
	System.exit(0);
    }
}
