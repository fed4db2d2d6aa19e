/*
 * Stand-in for the DOMParserWrapper interface of the Xerces 1 samples, which no
 * package registry serves: only the two methods that umm.lient.xml.XMLDOMParser
 * implements.
 */
package dom;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public interface DOMParserWrapper {
	/** Parses the document at the given URI or path */
	public Document parse(String uri) throws SAXException, IOException;
	/** Sets a feature of the underlying parser */
	public void setFeature(String featureId, boolean state)
		throws SAXNotRecognizedException, SAXNotSupportedException;
}
