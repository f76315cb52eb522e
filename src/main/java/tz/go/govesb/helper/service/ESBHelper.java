package tz.go.govesb.helper.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@SuppressWarnings({"squid:S1118", "PMD.UseUtilityClass"})
public class ESBHelper {

	private static final String DATA_START = "<data>";
	private static final String DATA_END = "</data>";

	/**
	 * Returns the "data" element exactly as it stands in the received text, tags included, since
	 * that is the text the sender signed.
	 */
	public static String extractRealData(String xml) {
		return xml.substring(xml.indexOf(DATA_START), xml.lastIndexOf(DATA_END) + DATA_END.length());
	}

	public static Document parseXML(String xml) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
