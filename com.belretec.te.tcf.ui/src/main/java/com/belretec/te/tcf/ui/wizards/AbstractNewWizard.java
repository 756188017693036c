/*
 * Gates a new-connection wizard on a license check made once in init. When a platform is available
 * and the returned lease is not ok, isLicenseOk turns false. That flag then stops the inherited
 * pages from being added, blocks finishing, and makes the starting page an error-only page whose
 * control is just the parent composite. init must run before addPages and getStartingPage for the
 * flag to take effect.
 */
package com.belretec.te.tcf.ui.wizards;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.license.LicenseUtility;
import com.belretec.core.license.interfaces.ILicenseLease;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.tcf.ui.wizards.NewWizard;
import org.eclipse.ui.IWorkbench;

@SuppressWarnings("restriction")
abstract public class AbstractNewWizard extends NewWizard {

	/**
	 * Starts true, so a null platform skips the check and leaves the wizard fully usable.
	 */
	private boolean isLicenseOk = true;
	
	private class NoLicensePage extends WizardPage {

		public NoLicensePage(Wizard wizard) {
			super("NoLicensePage");
			setTitle("License Required");
			setErrorMessage("Cannot create Wind River Workbench connections without a valid license. Please check your license setup.");
			setPageComplete(false);
			setWizard(wizard);
		}
		
		@Override
		public void createControl(Composite parent) {
			initializeDialogUnits(parent);
			setControl(parent);
		}
	}

	protected abstract IWRInstallRegistry.IWRPlatform getPlatform();
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);

		IWRInstallRegistry.IWRPlatform platform = getPlatform();
		if (platform != null) {
			// The feature comes from the platform and the usage tag ends with the peer type;
			// subclass options are OR-ed with a fixed bit.
			ILicenseLease lic = LicenseUtility.pingLicense(LicenseUtility.getBasicFeature(platform), 
					"WB4_NewCon_" + getPeerType(), null, getLicenseOptions() | 1);
			
			if (!lic.isOk()) {
				isLicenseOk = false;
			}
		}
	}

	/**
	 * Hook for subclasses to add license option bits; the default adds none.
	 */
	protected int getLicenseOptions() {
		return 0;
	}
		
	@Override
	public boolean canFinish() {
		if (!isLicenseOk || !super.canFinish()) return false;
		return true;
	}
	
	@Override
	public void addPages() {
		if (isLicenseOk) super.addPages();
	}
	
	@Override
	public IWizardPage getStartingPage() {
		if (!isLicenseOk) {
			return new NoLicensePage(this);
		}
		return super.getStartingPage();
	}
}
