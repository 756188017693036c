package com.belretec.te.tcf.core.wrl.simulator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * &lt;configuration elements&gt; &lt;--&gt; simulator configuration file
 * writer.
 * <p>
 * Writes the array of configuration elements to an external representation.
 * The external representation is a configuration file using XML syntax. The
 * configuration elements in turn contains the configuration options specific
 * to the configuration element (e.g. simulator instance). See
 * {@link ConfigurationElement} and {@link ConfigurationOption}.
 */
public class ConfigurationFileWriter {

	/*
	 * Thread safe singleton instance creation.
	 */
	private static class LazyInstanceHolder {
		/**
		 * The holder class is initialized only on the first call to getInstance(), giving one
		 * instance without explicit locking.
		 */
		protected static ConfigurationFileWriter fInstance = new ConfigurationFileWriter();
	}

	/**
	 * Returns the static configuration file writer singleton instance.
	 *
	 * @return The static configuration file writer singleton.
	 */
	public static ConfigurationFileWriter getInstance() {
		return LazyInstanceHolder.fInstance;
	}

	/*
	 * Default constructor (to be encapsulated).
	 */
	ConfigurationFileWriter() {
	}

	/**
	 * Writes the provided configuration elements to an simulator configuration
	 * file based external representation.
	 *
	 * @param configElements
	 *            The configuration elements to be written to the outputStream.
	 *            Must not be <code>null</code>.
	 * @param outputStream
	 *            The output file output stream. Must not be <code>null</code>.
	 * @param simulatorType
	 *            The simulator type.
	 * @throws IOException
	 *             Will be thrown in case of any I/O errors.
	 */
	public void writeConfigurationFile(ConfigurationElement[] configElements, OutputStream outputStream, String simulatorType) throws IOException {
		assert configElements != null && outputStream != null && simulatorType != null;

		// UTF-8 matches the encoding declared in the header written next.
		Writer outputWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
		outputWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		for (ConfigurationElement configElement : configElements) {
			writeConfigurationElement(outputWriter, configElement, simulatorType);
		}
		// Closing the writer flushes it and also closes the caller's output stream.
		outputWriter.close();
	}

	/*
	 * Writes the provided configuration element to an simulator configuration
	 * file based external representation.
	 */
	private void writeConfigurationElement(Writer outputWriter, ConfigurationElement configElement, String simulatorType) throws IOException {
		assert outputWriter != null && configElement != null && simulatorType != null;

		// The tag name is the lowercased, trimmed type, and the reader recognizes only "qemu" or
		// "simics". The type itself is not escaped.
		outputWriter.write("<" + simulatorType.toLowerCase().trim() + " instance=\"" + configElement.getInstanceNumber() + "\">\n");
		// Write the options one by one
		for (ConfigurationOption option : configElement.getOptions()) {
			writeConfigurationOption(outputWriter, option);
		}
		outputWriter.write("</" + simulatorType.toLowerCase().trim() + ">\n");
	}

	/*
	 * Writes the provided configuration option to an simulator configuration
	 * file based external representation.
	 */
	private void writeConfigurationOption(Writer outputWriter, ConfigurationOption option) throws IOException {
		assert outputWriter != null && option != null;
		// Write the option, the info and then the description (if not null)
		outputWriter.write("\t<option name=\"" + escape(option.getName()) + "\" value=\"" + escape(option.getValue()) + "\">\n");
		// Need to convert the default values from array into string
		String defValues = "";
		// Joined with ";", the inverse of the reader's split: ["a","b"] gives "a;b". A null or
		// empty array gives "", which the reader turns back into [""].
		if (option.getDefaultValues() != null && option.getDefaultValues().length > 0) {
			boolean first = true;
			for (String defaultValue : option.getDefaultValues()) {
				if (first) {
					defValues += defaultValue;
					first = false;
				}
				else {
					defValues += ";" + defaultValue;
				}
			}
		}
		String validator = option.getValidator() != null ? option.getValidator() : "";
		// getType() never returns null, and the type is written without escaping.
		outputWriter.write("\t\t<info type=\"" + option.getType() + "\" default=\"" + escape(defValues) + "\" validator=\"" + escape(validator) + "\"/>\n");
		if (option.getDescription() != null) {
			outputWriter.write("\t\t<description>\n");
			// The tabs and newlines around the text are removed again by the reader's trim.
			outputWriter.write("\t\t\t" + escape(option.getDescription()) + "\n");
			outputWriter.write("\t\t</description>\n");
		}
		outputWriter.write("\t</option>\n");
		// Make it clean
		option.setDirty(false);
	}

	/*
	 * Escapes the XML markup characters of the given text.
	 */
	private String escape(String text) {
		if (text == null) {
			return null;
		}
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
