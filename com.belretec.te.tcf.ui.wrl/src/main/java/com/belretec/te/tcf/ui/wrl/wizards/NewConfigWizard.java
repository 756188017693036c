/*
 * Defines the wizard that creates a new "wrlinux" peer configuration, filling in the hooks of the
 * inherited new-configuration wizard. It supplies the window title, peer type, platform, license
 * flags and a single page. It also seeds the initial property data with a ping timeout and, when a
 * simulator instance number is present, a free QEMU instance number. Its dialog settings are kept
 * in a section of the plug-in's settings named after this class.
 */
package com.belretec.te.tcf.ui.wrl.wizards;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.te.tcf.core.wrl.WRLinuxUtils;
import com.belretec.te.tcf.ui.wizards.AbstractNewWizard;
import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.nls.Messages;
import com.belretec.te.tcf.ui.wrl.wizards.pages.NewConfigWizardPage;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;

/**
 * Add new target wizard.
 */
public class NewConfigWizard extends AbstractNewWizard {
    // The id of this wizard
    public static final String ID = "com.belretec.te.tcf.ui.wrl.wizards.NewConfigWizard";

    /* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.wizards.AbstractNewWizard#getWizardTitle()
	 */
    @Override
    protected String getWizardTitle() {
        return Messages.NewConfigWizard_windowTitle;
    }

    /* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.wizards.AbstractNewWizard#getPeerType()
	 */
    @Override
    protected String getPeerType() {
        return "wrlinux"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.belretec.te.tcf.ui.wizards.AbstractNewWizard#getPlatform()
     */
    @Override
    protected IWRInstallRegistry.IWRPlatform getPlatform() {
        return WRLinuxUtils.getPlatform(null);
    }

    /* (non-Javadoc)
     * @see com.belretec.te.tcf.ui.wizards.AbstractNewWizard#getLicenseOptions()
     */
    @Override
    protected int getLicenseOptions() {
        // The bitwise OR keeps every flag the superclass returns and adds the bit with value 2, so
        // a superclass result of 1 becomes 3, and a result that already has that bit set stays the
        // same.
        return super.getLicenseOptions() | 2;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
    @SuppressWarnings("synthetic-access")
    @Override
    public void addPages() {
        // The wizard consists of this one page only.
        addPage(new NewConfigWizardPage());
    }

    /* (non-Javadoc)
     * @see com.belretec.te.tcf.ui.wizards.AbstractNewWizard#getInitialData()
     */
    @Override
    protected IPropertiesContainer getInitialData() {
        // Starts from the inherited defaults and overrides or adds entries on top of them.
        IPropertiesContainer initialData = super.getInitialData();
        // Default ping timeout of 10
        initialData.setProperty("pingTimeout", 10); //$NON-NLS-1$
        // Simulator settings are kept as one encoded string property, so they are decoded into a
        // container here, edited, and encoded back below.
        IPropertiesContainer simConfig = DataHelper.decodePropertiesContainer(initialData.getStringProperty("SimulatorProperties"));
        // WR Linux supports multiple simulator instances - set the initial instance number if any.
        if (simConfig.containsKey("instanceNr")) { //$NON-NLS-1$
            // The number is stored as a string, so a helper result of 2 is written as "2".
            simConfig.setProperty("instanceNr", Integer.toString(WRLinuxUtils.getFirstAvailableQEMUInstanceNr(null))); //$NON-NLS-1$
            // The edit exists only in the decoded container until it is encoded back into the
            // string property; without this line the new instance number would be lost.
            initialData.setProperty("SimulatorProperties", DataHelper.encodePropertiesContainer(simConfig)); //$NON-NLS-1$
        }
        return initialData;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWizard#getDialogSettings()
     */
    @Override
    public IDialogSettings getDialogSettings() {
        IDialogSettings workbenchSettings = UIPlugin.getDefault().getDialogSettings();
        // The section is keyed by this class's name, so saved settings are shared across
        // invocations of this wizard, and it is created on first use so the method never returns
        // null.
        IDialogSettings section = workbenchSettings.getSection(NewConfigWizard.class.getName());
        if (section == null) {
            section = workbenchSettings.addNewSection(NewConfigWizard.class.getName());
        }
        return section;
    }
}
