/*
 * A SAX handler that collects name-to-text pairs. parse runs a new parser with this handler, and
 * the three callbacks fill props. getProps returns that same Properties object, which keeps
 * filling across several parse calls.
 */
package com.huawei.anyoffice.sdk.doc.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * 解析Android资源格式的XML(&lt;resources&gt;&lt;string name="k"&gt;v&lt;/string&gt;...)，
 * 每个带name属性的元素按 name -&gt; 文本 存入Properties
 */
public class ParseXML extends DefaultHandler {
    private Properties props = new Properties();
    private String currentName = null;
    private StringBuilder currentText = new StringBuilder();

    public void parse(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException {
        SAXParserFactory.newInstance().newSAXParser().parse(inputStream, this);
    }

    public Properties getProps() {
        return props;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        currentName = attributes.getValue("name");
        // The buffer is cleared at each start tag, so text from an earlier element is not carried
        // over.
        currentText.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so the chunks are appended.
        currentText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (null != currentName) {
            // If a name appears twice, the later text replaces the earlier one.
            props.setProperty(currentName, currentText.toString().trim());
            // The name is reset, so the end tags of enclosing elements store nothing.
            currentName = null;
        }
    }
}
