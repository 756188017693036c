package com.belretec.te.tcf.core.wrl.simulator;

import com.belretec.te.tcf.core.wrl.activator.CoreBundleActivator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.te.runtime.utils.StatusHelper;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Simulator configuration file &lt;--&gt; &lt;configuration elements&gt; reader.
 * <p>
 * Parses the simulator configuration file contents and returns a array of
 * configuration elements found. The configuration elements itself contains the
 * configuration options specific to the matching simulator instance of the
 * corresponding simulator type (e.g. "QEMU"). See
 * {@link ConfigurationElement} and {@link ConfigurationOption}.
 */
public class ConfigurationFileReader {
	// The configuration input stream XML sax parser
	private final ConfigurationXMLParser fXMLParser = new ConfigurationXMLParser();

	/*
	 * Thread safe singleton instance creation.
	 */
	private static class LazyInstanceHolder {
		/**
		 * The holder class is initialized only on the first call to getInstance(), and JVM class
		 * initialization guarantees exactly one instance without explicit locking.
		 */
		protected static ConfigurationFileReader fInstance = new ConfigurationFileReader();
	}

	/**
	 * Returns the static instance of this configuration file reader singleton.
	 *
	 * @return The static instance of this configuration file reader.
	 */
	public static ConfigurationFileReader getInstance() {
		return LazyInstanceHolder.fInstance;
	}

	/*
	 * Default constructor to be encapsulated.
	 */
	ConfigurationFileReader() {
	}

	/**
	 * Parses the content of the provide configuration file and returns the
	 * found configuration elements.
	 *
	 * @param inputStream
	 *            The configuration file input stream. Must not be
	 *            <code>null</code>.
	 * @return The configuration elements or an empty array. Never
	 *         <code>null</code>.
	 */
	public ConfigurationElement[] parseConfigurationFile(InputStream inputStream) {
		assert inputStream != null;
		// Always parses through the singleton, even when called on another instance. The parse
		// state lives in the singleton's handler fields, so calls must not overlap.
		return getInstance().internalParseConfigurationFile(inputStream);
	}

	/*
	 * Parser implementation to parse the content of the provide configuration
	 * file and returns the found configuration elements.
	 *
	 * @param inputStream The configuration file input stream. Must not be
	 * <code>null</code>.
	 * @return The configuration elements or an empty array. Never
	 * <code>null</code>.
	 */
	private ConfigurationElement[] internalParseConfigurationFile(InputStream inputStream) {
		assert inputStream != null;

		List<ConfigurationElement> configElements = new ArrayList<ConfigurationElement>();

		try {
			// Must come before setConfigurationElements(), because initXMLParser() resets the
			// target list to null.
			fXMLParser.initXMLParser();
			fXMLParser.setConfigurationElements(configElements);
			fXMLParser.getXMLReader().parse(inputStream, fXMLParser);
		}
		catch (IOException e) {
			Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(StatusHelper.getStatus(e));
		}
		catch (SAXException e) {
			// This SAX message is dropped without logging, while other parse errors are logged. In
			// both cases, elements completed before the error stay in the list and are returned.
			if (!"Content is not allowed in trailing section.".equals(e.getMessage())) {
				Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(StatusHelper.getStatus(e));
			}
		}
		finally {
			try {
				// The stream is closed here on every path, so the caller must not use it
				// afterwards.
				inputStream.close();
			}
			catch (IOException e) {
				Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(StatusHelper.getStatus(e));
			}
		}

		// Returns an empty array when nothing was parsed or parsing failed at the start.
		return configElements.toArray(new ConfigurationElement[configElements.size()]);
	}

	// ********** Inner class definitions **********

	/*
	 * Private implementation of the simulator configuration XML file parser.
	 */
	private class ConfigurationXMLParser extends DefaultHandler {
		/**
		 * The parse state is a bit mask, and each nested element sets its own bit: 1 instance, 2
		 * option, 4 info, 8 description.
		 */
		private final int fcParseStateInInstanceDefinition = 1;
		private final int fcParseStateInOptionDefinition = 2;
		private final int fcParseStateInInfoDefinition = 4;
		private final int fcParseStateInDescriptionDefinition = 8;

		private SAXParser fParser;
		// The current configuration elements
		private List<ConfigurationElement> fConfigElements;
		// The parse state flag as listed above
		private int fParseState;
		// The current configuration element
		private ConfigurationElement fCurrentConfigElement;
		// The current configuration option
		private ConfigurationOption fCurrentOption;
		// The last character data found
		private String fLastData;

		/*
		 * Default constructor.
		 */
		public ConfigurationXMLParser() {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			try {
				// Keep external entities out of the parsed configuration
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException e) {
				Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(StatusHelper.getStatus(e));
			}
			catch (SAXException e) {
				Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(StatusHelper.getStatus(e));
			}
			try {
				fParser = factory.newSAXParser();
			}
			catch (ParserConfigurationException e) {
				Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(StatusHelper.getStatus(e));
			}
			catch (SAXException e) {
				Platform.getLog(CoreBundleActivator.getContext().getBundle()).log(StatusHelper.getStatus(e));
			}
		}

		/*
		 * Returns the SAX parser, or null if it could not be created.
		 */
		protected SAXParser getXMLReader() {
			return fParser;
		}

		/*
		 * Resets the parser state before a new parse run.
		 */
		protected void initXMLParser() {
			fConfigElements = null;
			fParseState = 0;
			fCurrentConfigElement = null;
			fCurrentOption = null;
			fLastData = null;
		}

		/*
		 * Sets the list the parsed configuration elements are added to.
		 */
		protected void setConfigurationElements(List<ConfigurationElement> configElements) {
			fConfigElements = configElements;
		}

		/*
		 * (non Javadoc)
		 *
		 * @see
		 * org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java
		 * .lang.String, java.lang.String)
		 */
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// An instance is added only if its own bit is set and every nested bit is clear. XOR
			// clears bit 1 here because it is known to be set.
			if ("qemu".equalsIgnoreCase(qName) || "simics".equalsIgnoreCase(qName)) {
				if ((fParseState & fcParseStateInInstanceDefinition) == fcParseStateInInstanceDefinition) {
					if ((fParseState & fcParseStateInOptionDefinition) == 0 && (fParseState & fcParseStateInInfoDefinition) == 0 && (fParseState & fcParseStateInDescriptionDefinition) == 0 && fCurrentConfigElement != null) {
						assert fConfigElements != null && !fCurrentConfigElement.isDirty();
						fConfigElements.add(fCurrentConfigElement);
					}
					fParseState = fParseState ^ fcParseStateInInstanceDefinition;
					fCurrentConfigElement = null;
				}
			}

			if ("option".equalsIgnoreCase(qName)) {
				if ((fParseState & fcParseStateInOptionDefinition) == fcParseStateInOptionDefinition) {
					if ((fParseState & fcParseStateInInfoDefinition) == 0 && (fParseState & fcParseStateInDescriptionDefinition) == 0 && fCurrentOption != null) {
						assert fCurrentConfigElement != null;
						// Parsing the info element called setters that mark the option dirty, so
						// it is reset to clean before it is stored.
						fCurrentOption.setDirty(false);
						fCurrentConfigElement.addOption(fCurrentOption);
					}
					fParseState = fParseState ^ fcParseStateInOptionDefinition;
					fCurrentOption = null;
				}
			}

			if ("info".equalsIgnoreCase(qName)) {
				if ((fParseState & fcParseStateInInfoDefinition) == fcParseStateInInfoDefinition) {
					fParseState = fParseState ^ fcParseStateInInfoDefinition;
				}
			}

			if ("description".equalsIgnoreCase(qName)) {
				if ((fParseState & fcParseStateInDescriptionDefinition) == fcParseStateInDescriptionDefinition) {
					fParseState = fParseState ^ fcParseStateInDescriptionDefinition;
					// fLastData is cleared only here, so any text outside a description also
					// accumulates into it until the next description closes.
					if (fLastData != null) {
						assert fCurrentOption != null;
						fCurrentOption.setDescription(fLastData.trim());
						fLastData = null;
					}
				}
			}
		}

		private final String[] NO_DEFAULTS = new String[] {};

		/*
		 * (non Javadoc)
		 *
		 * @see
		 * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
		 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// The instance attribute must parse as an int. If it is missing or non-numeric, bit 1
			// stays unset and the nested options are ignored.
			if ("qemu".equalsIgnoreCase(qName) || "simics".equalsIgnoreCase(qName)) {
				String instance = attributes.getValue("instance");
				if (instance != null) {
					try {
						int instanceNo = Integer.parseInt(instance);
						fCurrentConfigElement = new ConfigurationElement(instanceNo);
						assert fCurrentConfigElement != null;
						fParseState |= fcParseStateInInstanceDefinition;
					}
					catch (NumberFormatException nfe) {
						// Ignore;
					}
				}
			}

			// Options count only inside an accepted instance. If name or value is missing, bit 2
			// is not set, so that option's info and description are skipped too.
			if ("option".equalsIgnoreCase(qName) && (fParseState & fcParseStateInInstanceDefinition) == fcParseStateInInstanceDefinition) {
				// Get the option
				String name = attributes.getValue("name");
				String value = attributes.getValue("value");
				if (name != null && value != null) {
					fCurrentOption = new ConfigurationOption(name, value);
					assert fCurrentOption != null;
					fParseState |= fcParseStateInOptionDefinition;
				}
			}

			if ("info".equalsIgnoreCase(qName) && (fParseState & fcParseStateInOptionDefinition) == fcParseStateInOptionDefinition) {
				fParseState |= fcParseStateInInfoDefinition;

				// Get the type, default and validator
				String type = attributes.getValue("type");
				String defaults = attributes.getValue("default");
				String validator = attributes.getValue("validator");

				assert fCurrentOption != null;
				if (type != null) {
					fCurrentOption.setType(type);
				}
				// For example, "a;b" becomes ["a","b"] and "a;;" becomes ["a"] because split drops
				// trailing empty strings. A missing attribute gives an empty array.
				fCurrentOption.setDefaultValues(defaults != null ? defaults.split(";") : NO_DEFAULTS);
				// Called even when the attribute is absent, which stores null.
				fCurrentOption.setValidator(validator);
			}

			if ("description".equalsIgnoreCase(qName) && (fParseState & fcParseStateInOptionDefinition) == fcParseStateInOptionDefinition) {
				fParseState |= fcParseStateInDescriptionDefinition;
				assert fCurrentOption != null;
			}
		}

		/*
		 * (non Javadoc)
		 *
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
			// A text node may arrive in several calls; the chunks are joined as they are and the
			// description is trimmed once when it is stored.
			if (fLastData == null) {
				fLastData = new String(ch, start, length);
			}
			else {
				fLastData = fLastData + new String(ch, start, length);
			}
		}
	}
}
