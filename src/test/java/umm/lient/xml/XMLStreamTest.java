package umm.lient.xml;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.Test;

public class XMLStreamTest {
	static String write(Object o) throws Exception {
		StringWriter text = new StringWriter();
		new XMLOutputStream(text).writeObject(o);
		return text.toString();
	}

	static Object read(String xml) throws Exception {
		return new XMLInputStream(new StringReader(xml)).readObject();
	}

	@Test
	public void writesTheSampleGraph() throws Exception {
		String xml = write(new umm.lient.xml.Test());
		assertTrue(xml.startsWith("<root type=\"umm.lient.xml.Test\">\n  <a type=\"int\" mods=\"private\">5</a>\n"));
		assertTrue(xml.contains("implementation=\"java.lang.String\">\"Hello\\u005c\\u0009\\u000dSEP"));
		assertTrue(xml.contains("<vals type=\"int[][]\" mods=\"private\">{ { 1, 2 }, { 3, 4 }, { 5 } }</vals>"));
		assertTrue(xml.contains("<v2 type=\"@reference\" mods=\"private\">root.v</v2>"));
		assertTrue(xml.contains("<map type=\"java.util.HashMap\" mods=\"private\">null</map>"));
		assertTrue(xml.endsWith("<height type=\"int\" mods=\"public\">4</height>\n</root>\n"));
	}

	@Test
	public void readsBackWhatWasWritten() throws Exception {
		String xml = write(new umm.lient.xml.Test());
		assertEquals(xml, write(read(xml)));
		String inner = write(new InnerClassTest());
		assertEquals(inner, write(read(inner)));
		// several documents in turn from one stream
		XMLInputStream in = new XMLInputStream(new StringReader(inner + write(new Integer(7))));
		assertTrue(in.readObject() instanceof InnerClassTest);
		assertEquals(new Integer(7), in.readObject());
		assertNull(read(""));
		assertNull(read("<root type=\"int\">5</ro"));
		// a read error that cuts the document short is thrown, not read as null
		Reader cut = new Reader() {
			int calls;
			public int read(char[] b, int off, int len) throws IOException {
				if (calls++ > 0) throw new IOException("cut");
				"<root type=\"int\">\n".getChars(0, 18, b, off);
				return 18;
			}
			public void close() {}
		};
		try {
			new XMLInputStream(cut).readObject();
			fail("no exception");
		} catch (IOException e) {
			assertEquals("cut", e.getMessage());
		}
	}

	static class Chars {
		String text;
		char c;
		char quote;
		String[] strings;
		char[] chars;
	}

	@Test
	public void escapesEveryKindOfCharacter() throws Exception {
		String hard = "a\\b\"c'd<e>f&g,h\ti\rj" + (char)20 + (char)500 + "\\";
		Chars o = new Chars();
		o.text = hard;
		o.c = (char)500;
		o.quote = '\'';
		o.strings = new String[] { hard, null, "", "x, y" };
		o.chars = new char[] { ',', '"', '\\', '\n' };
		String xml = write(o);
		for (int i = 0; i < xml.length(); i++) {
			char c = xml.charAt(i);
			assertTrue("raw char " + (int)c, c == '\n' || (c >= ' ' && c <= '~'));
		}
		Chars back = (Chars)read(xml);
		assertEquals(hard, back.text);
		assertEquals((char)500, back.c);
		assertEquals('\'', back.quote);
		assertArrayEquals(o.strings, back.strings);
		assertArrayEquals(o.chars, back.chars);
	}

	static class Node {
		Node next;
		Object[] all;
		Integer one, two;
	}

	@Test
	public void keepsReferencesAndCycles() throws Exception {
		Node n = new Node();
		n.next = n;
		n.all = new Object[] { n, new Node() };
		n.one = new Integer(2);
		n.two = new Integer(2);
		String xml = write(n);
		assertTrue(xml.contains("<next type=\"@reference\">root</next>"));
		Node back = (Node)read(xml);
		assertSame(back, back.next);
		assertSame(back, back.all[0]);
		assertNotSame(back, back.all[1]);
		assertEquals(back.one, back.two);
		assertNotSame(back.one, back.two);
	}

	static class Holder {
		int[][] empties;
		int[][] nullRow;
		String[][] s2;
		Object objArr;
		Object boxed;
		Object boxedChar;
	}

	@Test
	public void readsBackEmptyAndNullRowsObjectArraysAndBoxedValues() throws Exception {
		Holder h = new Holder();
		h.empties = new int[2][0];
		h.nullRow = new int[][] { { 1 }, null, { 2 } };
		h.s2 = new String[][] { { "a" }, null, { "b", "c" } };
		h.objArr = new Object[] { "x", new Integer(3) };
		h.boxed = new Integer(42);
		h.boxedChar = new Character('z');
		String xml = write(h);
		Holder back = (Holder)read(xml);
		assertEquals(xml, write(back));
		assertEquals(2, back.empties.length);
		assertEquals(0, back.empties[1].length);
		assertArrayEquals(h.nullRow, back.nullRow);
		assertArrayEquals(h.s2, back.s2);
		assertArrayEquals((Object[])h.objArr, (Object[])back.objArr);
		assertEquals(new Integer(42), back.boxed);
		assertEquals(new Character('z'), back.boxedChar);
	}

	static class Mods {
		static int shared = 1;
		final int fixed = 1;
		transient int skipped = 1;
		int plain = 1;
	}

	@Test
	public void leavesFinalStaticAndTransientFieldsAlone() throws Exception {
		Mods m = new Mods();
		m.skipped = 2;
		assertEquals(-1, write(m).indexOf("skipped"));
		Mods back = (Mods)read("<root type=\"umm.lient.xml.XMLStreamTest$Mods\">\n"
			+ "<shared type=\"int\" mods=\"static\">9</shared><fixed type=\"int\" mods=\"final\">9</fixed>"
			+ "<skipped type=\"int\" mods=\"transient\">9</skipped><plain type=\"int\">9</plain></root>\n");
		assertEquals(1, Mods.shared);
		assertEquals(1, back.fixed);
		assertEquals(1, back.skipped);
		assertEquals(9, back.plain);
	}
}
