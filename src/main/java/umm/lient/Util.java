package umm.lient;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/** Generic Java helper methods */
abstract public class Util implements Serializable {

	/** Prints a stack trace and exits if the predicate is false */
	public static void assert_(boolean pred) {
		// Exits the whole JVM with status -1 instead of throwing, so callers never regain control.
		if( !pred ) {
			new Exception("Assertion failed").printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * The file is overwritten; the object graph and everything it reaches must be Serializable.
	 */
	public static void writeObject(Object obj, File f) throws IOException {
		FileOutputStream fout = new FileOutputStream(f);
		try {
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.writeObject(obj);
			out.close();
		} finally {
			fout.close();
		}
	}

	/**
	 * The caller casts the result; a class missing from the classpath raises
	 * ClassNotFoundException.
	 */
	public static Object readObject(File f)
	throws IOException, ClassNotFoundException {
		FileInputStream fin = new FileInputStream(f);
		try {
			ObjectInputStream in = new ObjectInputStream(fin);
			Object result = in.readObject();
			in.close();
			return result;
		} finally {
			fin.close();
		}
	}
	
	/** Solves ax^2 + bx + c = 0 
	 * 
	 * <br>If no real solutions: returns a 0-length array
	 * <br>If one real (double) solution: returns a 1-length array
	 * <br>If two real solutions: returns a 2-length array 
	 * */
	public static double[] quadratic(double a, double b, double c) {
		// Discriminant, e.g. a=1, b=-3, c=2 gives 9-8=1, so two roots, 2 and 1.
		double radical = b*b - 4*a*c;
		if( radical < 0 ) {
			return new double[0];
		} else if( radical == 0 ) {
			// An exact zero comparison, so near-zero discriminants from rounding fall into the
			// two-root branch.
			return new double[] { -b/(2*a) };
		} else {
			return new double[] { (-b + Math.sqrt(radical))/(2*a), 
				(-b - Math.sqrt(radical))/(2*a) };
		}
	}
	
	/** Coerces a value to be within an interval */
	public static double bound(double n, double min, double max) {
		if( n < min ) return min;
		if( n > max ) return max;
		return n;
	}
	
	/** Returns true if n is within [center-width/2, center+width/2) */
	public static boolean withinBounds(double n, double center, double width) {
		// Half-open interval, e.g. center 10, width 4 accepts 8 up to but not including 12.
		return (n >= center - width/2 && n < center + width/2);
	}

	/* UI */
	
	/**  
	 * Creates a menu. The first element of the array is the menu label
	 * and the rest are menu item labels. Every listener is added to every item.
	 */
	public static JMenu createJMenu(String[] items,
	ActionListener[] listeners) {
		JMenu menu;
		// items must hold at least the menu label, or this throws ArrayIndexOutOfBoundsException.
		menu = new JMenu( items[0] );
		for( int j = 1; j < items.length; ++j ) {
			JMenuItem menuItem = new JMenuItem( items[j] );
			for( int k = 0; k < listeners.length; ++k )
				menuItem.addActionListener( listeners[k] );
			menu.add( menuItem );
		}
		return menu;
	}
	/**
	 * Creates a menu bar with one menu per array of labels.
	 */
	public static JMenuBar createJMenuBar(
	String[][] menusAndItems,
	ActionListener[] listeners) {
		JMenuBar menuBar = new JMenuBar();
		for( int i = 0; i < menusAndItems.length; ++i )
			menuBar.add( createJMenu( menusAndItems[i], listeners ) );
		return menuBar;
	}

	public static void pause( long millis ) {
		try {
			// An interrupt ends the sleep early and clears the interrupt flag.
			Thread.sleep( millis );
		} catch( InterruptedException e ) {
		}
	}

	/** Returns a map with all keys and values reversed,
	 * so that <code>m.get(m2.get(k))</code> is <code>k</code>
	 */
	public static HashMap reverse( HashMap m ) {
		HashMap r = new HashMap();
		for( Iterator i = m.keySet().iterator(); i.hasNext(); ) {
			Object k = i.next();
			// Duplicate values collapse to one entry, and the key kept depends on iteration order.
			r.put(m.get(k), k);
		}
		return r;
	}

	/** Writer for extra debugging output. */
	public final static PrintWriter debug = new PrintWriter(System.out, true);

	public static void printMap(PrintWriter b, HashMap m) {
		for( Iterator i = m.keySet().iterator(); i.hasNext(); ) {
			Object k = i.next();
			b.println(k + "=" + m.get(k) + " ");
		}
	}

	/* Printing */
	public static void printArray(Object[] a) {
		for( int i = 0; i < a.length; i++ ) {
			System.out.println( a[i] );
		}
	}

	public static void printArray(Writer w, Object a) {
		printArray(new PrintWriter(w, true), a);
	}

	public static void printArray(OutputStream s, Object a) {
		printArray(new PrintWriter(s, true), a);
	}

	public static void printArray(PrintWriter s, Object a) {
		// Accepts any array, primitive or object; a non-array argument throws
		// IllegalArgumentException.
		int length = Array.getLength(a);
		s.print("{ ");
		for( int i = 0; i < length; i++ ) {
			Object obj = Array.get(a, i);
			// Nested arrays print recursively, so int[][] {{1,2},{3}} prints as { { 1, 2 }, { 3 }
			// }.
			if( obj != null && obj.getClass().isArray() ) {
				printArray(s, obj);
			} else {
				s.print(obj);
			}
			if( i < length -1 )
				s.print(", ");
		}
		s.print(" }");
		s.flush();
	}

	public static void printArray( double[] a ) {
		System.out.print( "{" );
		// The last element is printed separately so there is no trailing comma; an empty array
		// prints {}.
		if( a.length > 0 ) {
			final int len = a.length - 1;
			for( int i = 0; i < len; ++i ) {
				System.out.print( a[i] + ", " );
			}
			System.out.print( a[len] );
		}
		System.out.println( "}" );
	}
	public static void printCollection( Collection coll ) {
		System.out.print( coll.getClass().getName() + ": " );
		for( Iterator it = coll.iterator(); it.hasNext(); ) {
			// Every element, including the last, is followed by a comma.
			System.out.print( it.next() + "," );
		}
		System.out.println();
	}
	public static void printEnumeration( Enumeration e ) {
		if ( !e.hasMoreElements() ) System.out.println("<Empty Enumeration>");
		while( e.hasMoreElements() ) {
			System.out.println( e.nextElement() );
		}
	}

	public static GridBagConstraints setConstraints(
	GridBagConstraints gbc, int x, int y, int width, int height) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		return gbc;
	}
	
	public static void alert(Object msg) {
		JOptionPane.showMessageDialog(null, msg.toString());
	}
	
	public static Color randomColor() {
		return new Color((float)Math.random(), 
				(float)Math.random(), 
				(float)Math.random());
		
	}

	public static File findClassLocation(Class cls) {
		/* Strip the array type down to its element class */
		while( cls.isArray() ) cls = cls.getComponentType();
		String name = cls.getName();
		String file_sep = System.getProperty("file.separator");
		String relpath = name.replace('.', file_sep.charAt(0)) + ".class";
		String class_path = System.getProperty("java.class.path");
		String path_sep = System.getProperty("path.separator");
		Vector roots = new Vector();
		int start, end;
		for( start = 0; (end = class_path.indexOf(path_sep.charAt(0), start)) != -1; start = end+1){
			roots.add(new File(class_path.substring(start, end)));
		}
		// The text after the last separator is the final root; an empty classpath yields one empty
		// root.
		roots.add(new File(class_path.substring(start, class_path.length())));
		// Prints the roots and the relative path to stdout on every call.
		printCollection(roots);
		System.out.println("RELPATH: " + relpath);
		for( int i = 0; i < roots.size(); i++ ) {
			File file = new File((File)roots.get(i), relpath);
			if( file.exists() )
				return file;
		}
		// Returns null when no classpath root contains the class file.
		return null;
	}

}
