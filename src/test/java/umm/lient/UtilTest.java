/*
 * Exercises the static helpers of Util: a serialization round trip through a temporary file,
 * numeric helpers, Swing menu and layout builders, printing to writers and to System.out,
 * class-file lookup along the class path, assertion exit, and pause. Tests that swap global state
 * (System.out, the class path and separator properties) put it back in finally blocks, so later
 * tests see the original values. failedAssertionExits launches this class's main in a separate JVM
 * to observe the exit.
 */
package umm.lient;

import static org.junit.Assert.*;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JMenuBar;

import org.junit.Test;

public class UtilTest {
	/** Run in a child JVM by failedAssertionExits */
	public static void main(String[] args) {
		// The child JVM must print the exception and exit with status 255, as failedAssertionExits
		// checks.
		Util.assert_(false);
	}

	@Test
	public void savesAndLoadsAnObject() throws Exception {
		File f = File.createTempFile("obj", ".ser");
		f.deleteOnExit();
		HashMap map = new HashMap();
		map.put("list", new Vector(java.util.Arrays.asList(new Object[] { "a", new Integer(1) })));
		Util.writeObject(map, f);
		// Compares by equals, so the loaded map must be equal to the written one, not the same
		// object.
		assertEquals(map, Util.readObject(f));
	}

	@Test
	public void numbers() {
		// x²+1 has no real root and gives an empty array; x²+2x+1 reports its double root -1 once;
		// x²-3x+2 gives 2 before 1.
		assertEquals(0, Util.quadratic(1, 0, 1).length);
		assertArrayEquals(new double[] { -1 }, Util.quadratic(1, 2, 1), 0);
		assertArrayEquals(new double[] { 2, 1 }, Util.quadratic(1, -3, 2), 0);
		assertEquals(0, Util.bound(-5, 0, 10), 0);
		assertEquals(10, Util.bound(15, 0, 10), 0);
		assertEquals(7, Util.bound(7, 0, 10), 0);
		// 8 counts as within and 12 as outside, though both lie 2 away from 10, so the check is
		// not a symmetric distance around 10.
		assertTrue(Util.withinBounds(8, 10, 4));
		assertFalse(Util.withinBounds(12, 10, 4));
	}

	@Test
	public void swingHelpers() {
		// A one-element array lets the anonymous listener change a count held by a final local.
		final int[] calls = new int[1];
		ActionListener count = new ActionListener() {
			public void actionPerformed(ActionEvent e) { calls[0]++; }
		};
		JMenuBar bar = Util.createJMenuBar(new String[][] { { "File", "Open", "Save" }, { "Edit" } },
			new ActionListener[] { count, count });
		assertEquals(2, bar.getMenuCount());
		assertEquals("File", bar.getMenu(0).getText());
		// The first string of each row is the menu title, so "File" gets only the two items Open
		// and Save.
		assertEquals(2, bar.getMenu(0).getItemCount());
		bar.getMenu(0).getItem(1).doClick(0);
		// A single click yields 2 here, with count passed once for each of the two menus.
		assertEquals(2, calls[0]);
		GridBagConstraints gbc = Util.setConstraints(new GridBagConstraints(), 1, 2, 3, 4);
		assertEquals(4, gbc.gridheight);
		assertNotNull(Util.randomColor());
	}

	@Test
	public void printingHelpers() {
		StringWriter w = new StringWriter();
		Util.printArray(w, new int[][] { { 1, 2 }, { 3 } });
		assertEquals("{ { 1, 2 }, { 3 } }", w.toString());
		HashMap m = new HashMap();
		m.put("k", "v");
		assertEquals("k", Util.reverse(m).get("v"));
		w = new StringWriter();
		Util.printMap(new PrintWriter(w), m);
		assertEquals("k=v \n", w.toString());
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes each println reach the byte buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			Util.printArray(new double[] { 1, 2 });
			Util.printCollection(new Vector(m.keySet()));
			Util.printEnumeration(new Vector().elements());
		} finally {
			System.setOut(old);
		}
		// The three formats differ: the double array has no inner spaces, the collection is
		// prefixed by its class name with a trailing comma, and an empty enumeration prints a
		// placeholder.
		assertEquals("{1.0, 2.0}\njava.util.Vector: k,\n<Empty Enumeration>\n", out.toString());
	}

	@Test
	public void findsClassFiles() {
		String old = System.getProperty("java.class.path");
		String classes = new File(Util.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		// A missing directory comes first, so the lookup must move past entries that hold nothing.
		System.setProperty("java.class.path", "/nowhere:" + classes);
		try {
			// An array class resolves to the class file of its component type.
			assertEquals(new File(classes, "umm/lient/Util.class"), Util.findClassLocation(Util[].class));
			assertNull(Util.findClassLocation(String.class));
			// The separator is taken from the path.separator property, so ';' must work once that
			// property says so.
			System.setProperty("path.separator", ";");
			System.setProperty("java.class.path", "/nowhere;" + classes);
			assertEquals(new File(classes, "umm/lient/Util.class"), Util.findClassLocation(Util.class));
		} finally {
			System.setProperty("path.separator", File.pathSeparator);
			System.setProperty("java.class.path", old);
		}
	}

	@Test
	public void failedAssertionExits() throws Exception {
		Util.assert_(true);
		String cp = UtilTest.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.pathSeparator
			+ Util.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// Runs java from the current java.home; merging stderr into stdout lets the printed
		// exception be read as the first line.
		Process p = new ProcessBuilder(new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", cp, "umm.lient.UtilTest" }).redirectErrorStream(true).start();
		String first = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		assertEquals(255, p.waitFor());
		assertEquals("java.lang.Exception: Assertion failed", first);
	}

	@Test
	public void pauses() {
		long start = System.currentTimeMillis();
		Util.pause(50);
		assertTrue(System.currentTimeMillis() - start >= 50);
	}
}
