/*
 * Parses a playlist XML document into an array of WiKidueFile entries. startElement creates an
 * entry for each file element and sets its media type from the type attribute, characters fills
 * the entry from the text of its child elements, and endElement appends it to the list and clears
 * the field. getParsedData returns that array as the only element of an Object[].
 */
package com.valtetro.ets.wikidue.parser;

import com.valtetro.ets.wikidue.data.WiKidueFile;
import com.valtetro.ets.wikidue.data.WiKidueMediaType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PlayerListXMLParsingHandler extends SimpleXMLParsingHandler {
	private static final String TAG = "PlayList XMLParsingHandler";

	private List<WiKidueFile> mFileList;
	private WiKidueFile file;

	@Override
	public Object[] getParsedData() {
		return new Object[] {
				mFileList.toArray(new WiKidueFile[mFileList.size()])
		};
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mFileList = new ArrayList<WiKidueFile>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)	throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("file")) {
			file = new WiKidueFile();
			int attrCount = attributes.getLength();

			for (int i=0 ; i<attrCount ; i++) {
				String attrName = attributes.getQName(i);
				// Only the values ppt, pdf and video set a type; any other value, or no type
				// attribute, leaves the type as a new WiKidueFile has it.
				if (attrName.equals("type")) {
					if (attributes.getValue(attrName).equals("ppt")) {
						file.setType(WiKidueMediaType.PPT);
					} else if (attributes.getValue(attrName).equals("pdf")) {
						file.setType(WiKidueMediaType.PDF);
					} else if (attributes.getValue(attrName).equals("video")) {
						file.setType(WiKidueMediaType.VIDEO);
					}

				}
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("file")) {
			mFileList.add(file);
			file = null;
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(String ch) {
		// Text is only expected inside a file element, since file is null before the first one and
		// after each one ends.
		if (getInNode().lastElement().equals("file_desc")) {
			file.setFile_Desc(ch);
		} else if (getInNode().lastElement().equals("file_name")) {
			file.setFile_name(ch);
		} else if (getInNode().lastElement().equals("file_content")) {
			file.setContent(ch);
		} else if (getInNode().lastElement().equals("file_icon")) {
			file.setFile_icon(ch);
		} else if (getInNode().lastElement().equals("file_md5")) {
			file.setFile_md5(ch);
		}
	}
}
