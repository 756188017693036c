/*
 * Gives new-connection wizard pages a lazily created transient peer as context, a generated
 * default configuration name, and a name pattern built from simulator UI delegates. The peer from
 * getContext is reused by both name lookups, so service and delegate resolution see the same
 * context. doCreateFormContent builds the inherited form and then seeds the name from
 * getDefaultNewConfigName. getNewConfigName falls back to that default unless the details section
 * reports a simulator subtype whose delegate supplies a name. getConfigNamePattern caches its
 * result after the first call.
 */
package com.belretec.te.tcf.ui.wizards.pages;

import com.belretec.te.tcf.ui.sections.AbstractConfigurationSection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.tcf.locator.utils.CommonUtils;
import org.eclipse.tcf.te.tcf.locator.utils.SimulatorUtils;
import org.eclipse.tcf.te.tcf.ui.wizards.pages.AbstractConfigWizardPage;
import org.eclipse.tcf.te.ui.controls.interfaces.ISimulatorServiceUIDelegate;
import org.eclipse.tcf.te.ui.forms.CustomFormToolkit;

@SuppressWarnings("restriction")
abstract public class AbstractNewWizardPage extends AbstractConfigWizardPage
{
    private String namePattern = null; 
    private IPeer peer = null;

    public AbstractNewWizardPage(String pageName) {
        super(pageName);
    }

	/**
	 * Creates the peer on the first call with a random UUID id and this page's peer type, then
	 * returns the same instance, so every service lookup on this page shares one context.
	 */
	public Object getContext() {
		if (peer == null) {
			Map<String, String> attrs = new HashMap<String, String>();
			attrs.put(IPeer.ATTR_ID, UUID.randomUUID().toString());
			attrs.put("Type", getPeerType());
			peer = new TransientPeer(attrs);
		}
		return peer;
	}
	
	protected void doCreateFormContent(final Composite parent, CustomFormToolkit toolkit)
    {
        super.doCreateFormContent(parent, toolkit);
        autoGenerateConfigurationName(getDefaultNewConfigName());
	}

	abstract protected String getDefaultNewConfigName();

    /**
     * Returns the configuration name provided by the simulator's UI delegate for simulator connections,
     * otherwise the default new configuration name.
     */
    protected String getNewConfigName() {
		AbstractConfigurationSection detailsSection = (AbstractConfigurationSection)getDetailsSection();
		IPropertiesContainer data = new PropertiesContainer();
		detailsSection.extractData(data);
		// The do-while(false) lets each failed step break out to the default-name return; reaching
		// the end without a name also falls through to it.
		do {
			if (!"sim".equals(CommonUtils.getSubType(data))) {
				break;
			}
			ISimulatorService simulatorService = SimulatorUtils.getSimulatorService(getContext(), data.getStringProperty("SimulatorType"));
			if (simulatorService == null) {
				break;
			}
			ISimulatorServiceUIDelegate uiDelegate = ServiceUtils.getUIServiceDelegate(getContext(), simulatorService, ISimulatorServiceUIDelegate.class);
			if (uiDelegate == null) {
				break;
			}
			// Delegate properties are looked up with the stored SimulatorProperties string; a
			// missing NameNew key leads to the default name.
			IPropertiesContainer sprops = uiDelegate.getProperties(getContext(), data.getStringProperty("SimulatorProperties"));
			String newName = sprops.getStringProperty("NameNew");
			if (newName != null) {
				return newName;
			}
		} while (false);
		return getDefaultNewConfigName();
	}
    
	abstract protected String getDefaultConfigNamePattern();

    /**
     * Example: two delegates returning patterns A and B give subBase "|(A)|(B)", which NLS.bind
     * puts in place of {0} in the default pattern; with no services or no patterns, subBase stays
     * empty.
     */
    protected String getConfigNamePattern() {
		if (namePattern == null) {
            IService[] services = ServiceManager.getInstance().getServices(getContext(), ISimulatorService.class, false);
            String subBase = "";
            for (IService service : services) {
                Assert.isTrue(service instanceof ISimulatorService);
                ISimulatorService simulatorService = (ISimulatorService)service;
            	ISimulatorServiceUIDelegate uiDelegate = ServiceUtils.getUIServiceDelegate(getContext(), simulatorService, ISimulatorServiceUIDelegate.class);
            	IPropertiesContainer sprops = uiDelegate != null ? uiDelegate.getProperties(getContext(), null) : new PropertiesContainer();
            	String pattern = sprops.getStringProperty("NamePattern");
            	if (pattern != null) {
            		subBase += "|(" + pattern + ")";
            	}
            }
            namePattern = NLS.bind(getDefaultConfigNamePattern(), subBase);
        }
        return namePattern;
	}
}
