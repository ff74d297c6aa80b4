package cn.melsadex.android.text;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Runs android.text.Html, but gives a {@link TagHandler} every tag first, the tags Html knows
 * (font, del, img ...) included. Tags the handler does not take go on to Html as usual.
 */
public class HtmlParser implements Html.TagHandler, ContentHandler {
	private static final String TAG_INJECT = "inject";
	private static final String TAG_IMG = "img";

	public interface TagHandler {
		/**
		 * @param attributes the tag's attributes on opening, null on closing
		 * @return true when the tag is handled here, so Html does not see it
		 */
		boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
	}

	public static Spanned fromHtml(String source, TagHandler handler) {
		// The leading unknown tag reaches handleTag below, which puts this parser in front of
		// Html's own content handler for the rest of the document.
		return Html.fromHtml("<" + TAG_INJECT + "/>" + source, null, new HtmlParser(handler));
	}

	public static String getValue(Attributes attributes, String name) {
		return attributes.getValue("", name);
	}

	private final TagHandler handler;
	private ContentHandler wrapped;
	private Editable text;

	private HtmlParser(TagHandler handler) {
		this.handler = handler;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (wrapped == null) {
			text = output;
			wrapped = xmlReader.getContentHandler();
			xmlReader.setContentHandler(this);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (handler.handleTag(true, localName, text, atts)) {
			// As in Html, an image stands for one object replacement character.
			if (TAG_IMG.equalsIgnoreCase(localName)) {
				text.append('\uFFFC');
			}
		} else {
			wrapped.startElement(uri, localName, qName, atts);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (!handler.handleTag(false, localName, text, null)) {
			wrapped.endElement(uri, localName, qName);
		}
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		wrapped.setDocumentLocator(locator);
	}

	@Override
	public void startDocument() throws SAXException {
		wrapped.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		wrapped.endDocument();
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		wrapped.startPrefixMapping(prefix, uri);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		wrapped.endPrefixMapping(prefix);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		wrapped.characters(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		wrapped.ignorableWhitespace(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		wrapped.processingInstruction(target, data);
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		wrapped.skippedEntity(name);
	}
}
