/*
 * Copies lines from a reader to a writer on its own thread, then closes the writer.
 */
package umm.lient.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

class ObjectPipeThread extends Thread {
	private BufferedReader in;
	private PrintWriter out;

	/**
	 * Holds a read failure for callers to check after the thread ends; it stays null on success.
	 */
	private IOException exception;

	public IOException getException() {
		return exception;
	}

	public ObjectPipeThread(BufferedReader in, Writer out) {
		this.in = in;
		this.out = new PrintWriter(out, true);
		exception = null;
	}

	public void run() {
		try {
			String str;
			while (true) {
				str = in.readLine();
				if (str == null) /* No more data to read */
					break;
				out.println(str);
				// The closing root line is written before the loop stops.
				if (str.indexOf("</root>") != -1)
					/* Stop at the closing root tag */
					break;
			}
		} catch (IOException e) {
			exception = e;
		}
		out.close();
	}
}
