package garvoro.cmd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * One entry point for the XML files and the stored password format.
 */
public final class CommandFasade {

	private static final CommandFasade INSTANCE = new CommandFasade();

	private CommandFasade() {
	}

	public static CommandFasade getInstance() {
		return INSTANCE;
	}

	public Document createDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * The parsed file, or null when it does not exist yet.
	 */
	public Document loadDocument(String fileName) throws GarvoRoException {
		File file = new File(fileName);
		if (!file.exists()) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new GarvoRoException(e);
		}
	}

	public void saveDocToXml(Document doc, String fileName) throws GarvoRoException {
		try {
			File file = new File(fileName);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			throw new GarvoRoException(e);
		}
	}

	/**
	 * Stored form of a password: Base64 of its UTF-8 bytes.
	 */
	public String encodePsswd(char[] psswd) {
		return Base64.getEncoder().encodeToString(new String(psswd).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Password from its stored form; the flag is not read.
	 */
	public String decodePsswd(boolean flag, char[] encoded) {
		return new String(Base64.getDecoder().decode(new String(encoded)), StandardCharsets.UTF_8);
	}
}
