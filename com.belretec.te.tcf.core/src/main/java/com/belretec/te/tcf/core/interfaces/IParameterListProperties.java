package com.belretec.te.tcf.core.interfaces;

/**
 * Keys describing one parameter list entry; PARAM_TYPE holds one of the TYPE_ string constants
 * declared below.
 */
public interface IParameterListProperties {
	/*
	 * Properties
	 */
	// Property for the name of the category
	public static final String PARAM_NAME = "name"; //$NON-NLS-1$
	// Property for the label of the category
	public static final String PARAM_LABEL = "label"; //$NON-NLS-1$
	// Property for the description of the argument
	public static final String PARAM_DESCRIPTION = "description"; //$NON-NLS-1$
	// Property whether entry is incuded or not and has selected state for combo entries
	public static final String PARAM_INCLUDED = "included"; //$NON-NLS-1$
	// Property that defines what type of entry is used for this category
	public static final String PARAM_TYPE = "type"; //$NON-NLS-1$
	// Property for a param's value in string format
	public static final String PARAM_VALUE = "value"; //$NON-NLS-1$
	// Property that if a single node then act as condition, if multiple apply condition to all of its children
	public static final String PARAM_CHILDREN = "children"; //$NON-NLS-1$
	// types
	public final static String TYPE_STRING = "inputString"; //$NON-NLS-1$
	/**
	 * TYPE_INTEGER and TYPE_INT are distinct strings, so a stored type matches only its own
	 * constant.
	 */
	public final static String TYPE_INTEGER = "inputInteger"; //$NON-NLS-1$
	public final static String TYPE_INT = "inputInt"; //$NON-NLS-1$
	public final static String TYPE_HEX = "inputHex"; //$NON-NLS-1$
	public final static String TYPE_BOOLEAN = "boolean"; //$NON-NLS-1$
	public final static String TYPE_GROUP_OR = "groupOR"; //$NON-NLS-1$
	public final static String TYPE_GROUP_XOR = "groupXOR"; //$NON-NLS-1$
	public final static String TYPE_COMBO = "combo"; //$NON-NLS-1$
}
