/*
 * Turns a course-list XML document into course profiles, each with its own list of course files,
 * plus intro-file entries and two version strings. The SAX callbacks share state: startElement
 * creates the object for an intro_file, course or file element, characters fills it from the text
 * of its child elements, and endElement stores the finished object and clears the field. A file
 * element's object goes into the list of the course currently open, so file elements and course
 * child fields are expected only inside a course. getParsedData is meant to be read after parsing,
 * since its lists are created in startDocument.
 */
package com.valtetro.ets.wikidue.parser;

import com.valtetro.ets.wikidue.data.CourseFile;
import com.valtetro.ets.wikidue.data.CourseProfile;
import com.valtetro.ets.wikidue.data.IntroFile;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CourseXMLParsingHandler extends SimpleXMLParsingHandler {
	private static final String TAG = "Course XMLParser";

	private List<CourseProfile> mCourseList;
	private CourseProfile course;

	private List<IntroFile> mIntroFileList;
	private IntroFile introFile;

	private List<CourseFile> mCourseFileList;
	private CourseFile courseFile;

	private String courseVersion;
	private String apkVersion;

	/**
	 * Callers read the result by position: index 0 is the CourseProfile array, 1 the version text,
	 * 2 the apk_version text and 3 the IntroFile array; the two strings stay null if those
	 * elements never appear.
	 */
	@Override
	public Object[] getParsedData() {
		return new Object[] {
				mCourseList.toArray(new CourseProfile[mCourseList.size()]),
				courseVersion,
				apkVersion,
				mIntroFileList.toArray(new IntroFile[mIntroFileList.size()])
		};
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mCourseList = new ArrayList<>();
		mIntroFileList = new ArrayList<>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)	throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		printNodePos();
		if (localName.equals("intro_file")) {
			introFile = new IntroFile();
		}else if (localName.equals("course")) {
			course = new CourseProfile(); // Create a new Course Profile
			// A fresh list per course keeps files from carrying over into the next course; this
			// same list is handed to the course by setCourseFiles when the course element ends.
			mCourseFileList = new ArrayList<>();

		} else if(localName.equals("file")){
			courseFile = new CourseFile();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("intro_file")) {
			mIntroFileList.add(introFile);
			introFile = null;
		}else if (localName.equals("course")) {
			course.setCourseFiles(mCourseFileList);
			mCourseList.add(course);
			course = null;
		} else if(localName.equals("file")){
			mCourseFileList.add(courseFile);
			courseFile = null;
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(String ch) {
		// Dispatch compares the last entry of getInNode() against each known child element name;
		// text under any other name is ignored.
		if (getInNode().lastElement().equals("version")) {
			this.courseVersion = ch;
		} else if (getInNode().lastElement().equals("apk_version")) {
			this.apkVersion = ch;
		} else if (getInNode().lastElement().equals("course_hash")) {
			course.setCourse_hash(ch);
		} else if (getInNode().lastElement().equals("course_icon")) {
			course.setCourse_icon(ch);
		} else if (getInNode().lastElement().equals("course_permission")) {
			course.setCourse_permission(ch);
		} else if (getInNode().lastElement().equals("course_name")) {
			course.setCourse_name(ch);
		} else if (getInNode().lastElement().equals("course_index")) {
			course.setCourse_index(ch);
		} else if (getInNode().lastElement().equals("expire")) {
			course.setExpire(ch);
		} else if (getInNode().lastElement().equals("url")){
			courseFile.setUrl(ch);
		} else if (getInNode().lastElement().equals("container")) {
			courseFile.setContainer(ch);
		} else if (getInNode().lastElement().equals("file_path")) {
			courseFile.setFile_path(ch);
		} else if (getInNode().lastElement().equals("file_desc")) {
			courseFile.setFile_desc(ch);
		} else if (getInNode().lastElement().equals("file_icon")) {
			courseFile.setFile_icon(ch);
		}else if (getInNode().lastElement().equals("language")){
			introFile.setLanguage(ch);
		}else if (getInNode().lastElement().equals("filename")){
			introFile.setFilename(ch);
		}else if (getInNode().lastElement().equals("md5")){
			introFile.setMd5(ch);
		}
	}

}
