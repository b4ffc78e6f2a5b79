/*
 * Pairs a DOM document with one element so string attributes can be set on that element.
 */
package es.zensavia.transport.util.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Attributor {

	private Document doc;
	private Element el;

	public Attributor(Document doc, Element el) {
		super();
		this.doc = doc;
		this.el = el;
	}

	public void put(String attribute, String value) {
		// The node is created by the stored document, and setAttributeNode replaces any existing
		// attribute with the same name.
		Attr attr = doc.createAttribute(attribute);
		attr.setValue(value);
		el.setAttributeNode(attr);
	}

}
