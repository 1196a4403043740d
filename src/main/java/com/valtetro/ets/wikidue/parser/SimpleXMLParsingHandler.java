package com.valtetro.ets.wikidue.parser;

import com.valtetro.ets.wikidue.utility.LogUtils;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the XML handlers: keeps the names of the open elements and hands each element's text
 * to characters(String) once, whole and trimmed, while that element is the innermost one.
 */
public abstract class SimpleXMLParsingHandler extends DefaultHandler {
	private static final String TAG = "SimpleXMLParsingHandler";

	private Stack<String> inNode = new Stack<>();
	private StringBuilder text = new StringBuilder();

	/**
	 * What the handler built, read after the parse.
	 */
	public abstract Object[] getParsedData();

	/**
	 * The text of the innermost open element; getInNode().lastElement() names it.
	 */
	public abstract void characters(String text);

	public Stack<String> getInNode() {
		return inNode;
	}

	public void printNodePos() {
		LogUtils.d(TAG, inNode.toString());
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		inNode.clear();
		text.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		flushText();
		inNode.push(localName);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		flushText();
		inNode.pop();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text into several calls, so it is gathered until the next tag.
		text.append(ch, start, length);
	}

	private void flushText() {
		String value = text.toString().trim();
		text.setLength(0);
		if (!value.isEmpty() && !inNode.isEmpty()) {
			characters(value);
		}
	}
}
