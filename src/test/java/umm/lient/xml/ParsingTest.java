/*
 * Tests the xml package's array-literal parser, the DOM parser wrapper, the identity-keyed map,
 * the Debugger switch and TypeTest's printed class names. The helper printed captures what a
 * Runnable writes to System.out or System.err and restores the stream in a finally block, so tests
 * can check messages that the parser and Debugger write instead of returning them.
 */
package umm.lient.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.HashMap;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;

public class ParsingTest {
	/**
	 * err chooses System.err over System.out; the captured text is returned after the stream is
	 * restored.
	 */
	static String printed(boolean err, Runnable r) {
		PrintStream old = err ? System.err : System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream to = new PrintStream(bytes, true);
		if (err) System.setErr(to); else System.setOut(to);
		try {
			r.run();
		} finally {
			if (err) System.setErr(old); else System.setOut(old);
		}
		return bytes.toString();
	}

	@Test
	public void parsesArrayLiterals() {
		int[][] ints = (int[][])ArrayParser.parsePrimitiveArray("{ { 1, 2 }, { 3 } }", Integer.TYPE);
		assertArrayEquals(new int[] { 1, 2 }, ints[0]);
		assertArrayEquals(new int[] { 3 }, ints[1]);
		// Whitespace around braces and commas is optional.
		assertArrayEquals(new int[] { 3 }, ((int[][])ArrayParser.parsePrimitiveArray("{{1},{3}}", Integer.TYPE))[1]);
		// Commas inside quoted values don't split, and the quotes stay part of each value.
		assertArrayEquals(new String[] { "\"a, b\"", "'c'", "3" }, ArrayParser.getVals("\"a, b\", 'c', 3"));
		// Depth is counted through the first branch: three opening braces precede the first
		// closing one.
		assertEquals(3, ArrayParser.getDimNum("{ { { } }, { } }"));
		// The literal "{ { 4 }, { 3, 5 }, { 9 } }" is 26 chars long, so the result is the index
		// just past its matching closing brace, before ", bleh".
		assertEquals(26, ArrayParser.endOfArray("{ { 4 }, { 3, 5 }, { 9 } }, bleh, bleh"));
		assertEquals("{ { { apple\r\t, bananna, cherry }, {  }, { doggy doo, eggplant } }, { { food } } }",
			printed(false, new Runnable() { public void run() { ArrayParser.main(new String[0]); } }));
	}

	@Test
	public void parsesDocuments() throws Exception {
		File f = File.createTempFile("doc", ".xml");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// The DTD named here does not exist, yet the non-validating parse below must still
		// succeed.
		w.write("<!DOCTYPE a SYSTEM \"missing.dtd\"><a><b/></a>");
		w.close();
		Document d = new XMLDOMParser().parse(f.getPath());
		assertEquals("b", d.getDocumentElement().getFirstChild().getNodeName());
		d = new XMLDOMParser().parse(new InputSource(new StringReader("<c/>")));
		assertEquals("c", d.getDocumentElement().getNodeName());
		final XMLDOMParser validating = new XMLDOMParser();
		validating.setFeature("http://xml.org/sax/features/validation", true);
		final String path = f.getPath();
		// With validation on, the error is reported on stderr as "[Error] name:1:..." while parse
		// returns, since any exception would fail the test through the RuntimeException.
		assertTrue(printed(true, new Runnable() {
			public void run() {
				try { validating.parse(path); } catch (Exception e) { throw new RuntimeException(e); }
			}
		}).startsWith("[Error] " + f.getName() + ":1:"));
	}

	@Test
	public void rejectsMalformedDocumentsOnly() throws Exception {
		final XMLDOMParser parser = new XMLDOMParser();
		String err = printed(true, new Runnable() {
			public void run() {
				try {
					// Mismatched tags must both throw a SAXException and print a "[Fatal Error]"
					// line.
					parser.parse(new InputSource(new StringReader("<a></b>")));
					fail("no exception");
				} catch (SAXException e) {
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(err, err.startsWith("[Fatal Error] :1:"));
		// Empty input must neither print to stderr nor throw.
		assertEquals("", printed(true, new Runnable() {
			public void run() {
				try { parser.parse(new InputSource(new StringReader(""))); } catch (Exception e) { throw new RuntimeException(e); }
			}
		}));
		try {
			parser.setFeature("http://example.org/no-such-feature", true);
			fail("no exception");
		} catch (SAXNotRecognizedException e) {
		}
	}

	@Test
	public void identityKeyedMap() {
		TrueEqualsHash map = new TrueEqualsHash();
		// new String gives two distinct objects with equal text, so an identity map keeps both
		// entries and the interned literal "k" finds neither.
		String one = new String("k"), two = new String("k");
		map.put(one, "1");
		map.put(two, "2");
		assertEquals(2, map.size());
		assertEquals("1", map.get(one));
		assertNull(map.get("k"));
		HashMap plain = new HashMap();
		plain.put(one, "1");
		// Copying a plain map keeps the same key objects, so lookup by the original key still
		// works.
		assertEquals("1", new TrueEqualsHash(plain).get(one));
	}

	@Test
	public void debugOutputOnlyWhileOn() {
		Runnable say = new Runnable() {
			public void run() {
				Debugger.debug("hello");
				Debugger.debug(new Exception("bad"));
			}
		};
		// Debugger is expected to start with debug mode off and print nothing.
		assertEquals("", printed(true, say));
		Debugger.setDebugMode(true);
		try {
			String err = printed(true, say);
			// An exception prints as "ERROR: " plus its message, then its stack trace.
			assertTrue(err.startsWith("hello\nERROR: bad\njava.lang.Exception: bad\n\tat "));
		} finally {
			// Switched back off so that later tests start with it off.
			Debugger.setDebugMode(false);
		}
	}

	@Test
	public void printsArrayClassNames() {
		String out = printed(false, new Runnable() {
			public void run() {
				try { TypeTest.main(new String[0]); } catch (Exception e) { throw new RuntimeException(e); }
			}
		});
		assertEquals("[B\n[S\n[I\n[J\n[F\n[D\n[C\n[Z\n[Ljava.lang.Integer;\n[Ljava.lang.String;\n[[[Ljava.lang.String;\nint\n", out);
	}
}
