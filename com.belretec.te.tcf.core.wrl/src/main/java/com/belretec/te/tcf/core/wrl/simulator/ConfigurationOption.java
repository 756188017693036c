package com.belretec.te.tcf.core.wrl.simulator;

/**
 * Representation of a simulator configuration option.
 * <p>
 * The configuration element holds the configuration options found for a
 * simulator instance. Usually the options are filled by the configuration
 * reader and are added to an configuration element as required for the
 * simulator instance represented by the configuration element.
 * <p>
 * The configuration option consists of its name, its current value, type,
 * default values, description and validator. Both the name and the value are
 * scalars. The type, default, description and validator are optional.
 */
public final class ConfigurationOption {
	// The configuration option name e.g. "-accel" and "duration"
	private final String fName;
	// The configuration option value e.g. "kvm" and "5000"
	private String fValue;
	// This option verbose HELP description
	private String fDescription;
	// Invalid, String, Long, Double, File, Directory or Choice with default to String
	private String fType;
	// The array of default values to use.
	private String[] fDefaultValues;
	// The validator used by the predefined types (e.g. directory)
	private String fValidator;
	// Dirty flag
	private boolean fDirty;

	/**
	 * Default constructor. Both name and value cannot be <code>null</code>.
	 *
	 * @param name
	 *            The option name. Must not be <code>null</code>.
	 * @param value
	 *            The option value. Must not be <code>null</code>.
	 */
	public ConfigurationOption(String name, String value) {
		// The name is fixed for the option's lifetime. The value may change but must stay
		// non-null.
		assert name != null && value != null;
		fName = name;
		fValue = value;
		// A new option starts clean, and every setter below marks it dirty.
		fDirty = false;
	}

	/**
	 * Returns if the configuration option is dirty or not.
	 *
	 * @return True if the configuration option is dirty, False otherwise.
	 */
	public final boolean isDirty() {
		return fDirty;
	}

	/**
	 * Marks the configuration option as dirty or not.
	 *
	 * @param isDirty
	 *            True if the configuration option is dirty.
	 */
	public final void setDirty(boolean isDirty) {
		fDirty = isDirty;
	}

	/**
	 * Returns the configuration option name.
	 *
	 * @return The configuration option name.
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Returns the configuration option value as string.
	 * <p>
	 * Use the options "Type" definition to see how the value is meant to be
	 * interpreted.
	 * </p>
	 *
	 * @return The configuration option value (as string).
	 */
	public String getValue() {
		return fValue;
	}

	/**
	 * Sets the configuration option value. Value must be not <code>null</code>.
	 *
	 * @param value The configuration option value as string. Must not be
	 *            <code>null</code>.
	 */
	public void setValue(String value) {
		assert value != null;
		fValue = value;
		// Marked dirty even when the new value equals the old one.
		setDirty(true);
	}

	/**
	 * Returns the configuration option type.
	 * <p>
	 * Supported option types are: <code>"String"</code>,
	 * <code>"Long"</code>, <code>"Double"</code>, <code>"File"</code>,
	 * <code>"Directory"</code> and <code>"Choice"</code>. If no type is
	 * defined for this configuration option the "String" is assumed.
	 * </p>
	 *
	 * @return The configuration option type selected or "String".
	 */
	public String getType() {
		// The default value (if not set) is a string type.
		return fType != null ? fType : "String";
	}

	/**
	 * Sets the configuration option type. The configuration option type
	 * should be one of the option types listed above. If not, the type is set
	 * to <code>null</code> and the option is treated as a string type.
	 *
	 * @param type The configuration option type. Must not be <code>null</code>.
	 */
	public void setType(String type) {
		/*
		 * Accept "String", "Long", "Double", "File", "Directory" and "Choice"
		 * as option type.
		 */
		assert type != null;
		// The match ignores case, but the text is stored as given, so "long" is kept and returned
		// as "long". Any other type is stored as null and reads back as "String".
		if ("String".equalsIgnoreCase(type) || "Long".equalsIgnoreCase(type)
						|| "Double".equalsIgnoreCase(type) || "File".equalsIgnoreCase(type)
						|| "Directory".equalsIgnoreCase(type) || "Choice".equalsIgnoreCase(type)) {
			fType = type;
		}
		else {
			// Unknown and/or unsupported type
			fType = null;
		}
		// Marked dirty even when the type was rejected.
		setDirty(true);
	}

	/**
	 * Returns the configuration option's default value(s).
	 * <p>
	 * Hint: If the option default values are declared as choice (option type =
	 * "Choice"), the array represents all values from witch the user can
	 * select.
	 * </p>
	 *
	 * @return The configuration option default value(s) as array or
	 *         <code>null</code> if not set.
	 */
	public String[] getDefaultValues() {
		return fDefaultValues;
	}

	/**
	 * Sets the configuration option's default value(s).
	 * <p>
	 * Hint: If the option default values are declared as choice (option type =
	 * "Choice"), the array represents all values from witch the user can
	 * select.
	 * </p>
	 *
	 * @param defaultValues The option default value(s) as array.
	 */
	public void setDefaultValues(String[] defaultValues) {
		// The array is stored by reference, so later changes to its elements by the caller show up
		// here without marking the option dirty.
		fDefaultValues = defaultValues;
		setDirty(true);
	}

	/**
	 * Returns the configuration option's validator to be used e.g. when
	 * checking the option's value. The return value might be
	 * <code>null</code>.
	 *
	 * @return The configuration option validator or <code>null</code>.
	 */
	public String getValidator() {
		return fValidator;
	}

	/**
	 * Sets the configuration option's validator to be used e.g. when checking
	 * the option's value. The validator might be <code>null</code>.
	 *
	 * @param validator The configuration option validator. Might be
	 *            <code>null</code>.
	 */
	public void setValidator(String validator) {
		fValidator = validator;
		setDirty(true);
	}

	/**
	 * Returns the configuration verbose HELP description of this option or
	 * <code>null</code> if not set.
	 *
	 * @return The verbose HELP description or <code>null</code>.
	 */
	public String getDescription() {
		return fDescription;
	}

	/**
	 * Sets the configuration verbose HELP description of this option.
	 *
	 * @param verboseHelp The verbose HELP description. Might be <code>null</code>.
	 */
	public void setDescription(String verboseHelp) {
		fDescription = verboseHelp;
		setDirty(true);
	}

	/*
	 * (non Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label is fixed and does not reflect the simulator type.
		return "QEMUConfigurationOption(name=\"" + getName() + "\", value=\"" + getValue() + "\")";
	}
}
