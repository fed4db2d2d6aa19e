package umm.lient.xml;

import dom.DOMParserWrapper;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

public class XMLDOMParser implements DOMParserWrapper, ErrorHandler {
	private DOMParser parser = new DOMParser();

	public XMLDOMParser() {
		parser.setErrorHandler(this);
		try {
			/* fatalError decides which fatal errors stop the parse */
			parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
		} catch (SAXException e) {
		}
		/* External DTDs and entities are read as empty documents */
		parser.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// Returning an empty source keeps the parser from fetching any external entity.
				return new InputSource(new StringReader(""));
			}
		});
	}

	public Document parse(String path) throws SAXException, IOException {
		parser.parse(path);
		return parser.getDocument();
	}
	/** Parse the file from the <systemId> value of the given InputSource.  */
	public Document parse(InputSource source) throws IOException, SAXException {
		parser.parse(source);
		return parser.getDocument();
	}
	
	// ErrorHandler interface that catches errors from the parser.
	public void warning( SAXParseException exception ) {
		System.err.println("[Warning] "+getLocationString(exception)+": "+exception.getMessage());
	}
	public void error( SAXParseException exception ) {
		System.err.println("[Error] "+getLocationString(exception)+": "+exception.getMessage());
	}
	public void fatalError( SAXParseException exception ) throws SAXException {
		// Matches the parser's exact message text, so a changed message makes empty documents
		// fail.
		if(exception.getMessage().trim().equals("The root element is required in a well-formed document.")) {
			/* An empty document is not treated as an error */
		} else {
			System.err.println("[Fatal Error] "+getLocationString(exception)+": "+exception.getMessage());
			throw exception;
		}
	}
	public void setFeature(String id, boolean value)
		throws SAXNotRecognizedException, SAXNotSupportedException {
		parser.setFeature(id, value);
	}

	// return a string of the location
	private String getLocationString(SAXParseException exception) {
		StringBuffer str = new StringBuffer();

		String systemId = exception.getSystemId();
		if (systemId != null) {
			// Only the last path segment of the system id is shown.
			int index = systemId.lastIndexOf('/');
			if (index != -1) 
				systemId = systemId.substring(index + 1);
			str.append(systemId);
		}
		str.append(':');
		str.append(exception.getLineNumber());
		str.append(':');
		str.append(exception.getColumnNumber());

		return str.toString();

	} // getLocationString(SAXParseException):String
}
