package com.belretec.te.tcf.ui.wrl.sections;

import com.belretec.te.tcf.ui.sections.AbstractTargetSection;
import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;

/**
 * WRLinux target section implementation
 *
 */
public class TargetSection extends AbstractTargetSection {

	/**
	 * Constructor.
	 *
	 * @param form The form. Must not be <code>null</code>.
	 * @param parent The parent composite. Must not be <code>null</code>.
	 */
	public TargetSection(IManagedForm form, Composite parent) {
		super(form, parent);
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractTargetSection#getConnectionType()
	 */
	protected String getConnectionType() {
		// This is the same type key the QEMU configuration section uses to query installed
		// platforms.
		return "wrlinux";
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractTargetSection#getNumSubTypes()
	 */
	protected int getNumSubTypes() {
		// Must match the number of sub types registered in initializeSubTypes, which adds exactly
		// one.
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractTargetSection#getEditorTitle(java.lang.String)
	 */
	protected String getEditorTitle(String subType) {
		return Messages.ConfigurationEditorPage_title;
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractTargetSection#getEditorImage(java.lang.String)
	 */
	protected Image getEditorImage(String subType) {
		return UIPlugin.getImage("WRLinuxConfigurationObject");
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractTargetSection#hasModeSelection(java.lang.Object)
	 */
	protected boolean hasModeSelection(Object context) {
		// This target type offers no mode selection whatever the context.
		return false;
	}

	/**
	 * Returns whether to show the detailed description.
	 */
	protected boolean showDescription() {
		return false;
    }

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractTargetSection#initializeSubTypes()
	 */
    protected void initializeSubTypes() {
	    // Registers the single "real" sub type; each of the three arrays holds one element.
	    addSubType("real", Messages.TargetSection_real_label, new String[] { "run" }, new String[] { "" }, new String[] { "" });
    }
}
