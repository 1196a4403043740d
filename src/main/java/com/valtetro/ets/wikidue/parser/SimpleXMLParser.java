/*
 * Runs a SimpleXMLParsingHandler over XML read from a stream or fetched from a URL, and returns
 * whatever the handler's getParsedData builds. The URL form opens an HTTP connection and hands its
 * body to the stream form.
 */
package com.valtetro.ets.wikidue.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SimpleXMLParser {
	protected SimpleXMLParsingHandler xmlParsingHandler;

	public SimpleXMLParser(SimpleXMLParsingHandler xmlParsingHandler) {
		this.xmlParsingHandler = xmlParsingHandler;
	}

	public Object[] getData(InputStream inputStream) throws SAXException, IOException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX report localName, which the handlers compare against
		// element names.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader xmlreader = parser.getXMLReader();
		if (xmlParsingHandler == null) {
			throw new NullPointerException("xmlParsingHandler is null");
		}
		xmlreader.setContentHandler(xmlParsingHandler);
		// Do not resolve external entities
		xmlreader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// The stream is closed even when parsing throws, so callers must not reuse it.
		try {
			xmlreader.parse(new InputSource(inputStream));
			return xmlParsingHandler.getParsedData();
		} finally {
			inputStream.close();
		}
	}

	public Object[] getData(String urlString) throws SAXException, IOException, ParserConfigurationException {
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.connect();

		// Any status other than 200 yields null rather than an exception, so callers need a null
		// check.
		if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
			return getData(urlConnection.getInputStream());
		}
		urlConnection.disconnect();
		return null;
	}
}
