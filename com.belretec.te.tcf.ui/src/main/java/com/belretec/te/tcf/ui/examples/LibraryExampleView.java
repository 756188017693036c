package com.belretec.te.tcf.ui.examples;

import com.belretec.te.tcf.core.interfaces.nodes.IPeerProperties;
import com.belretec.te.tcf.core.interfaces.shd.IShdService;
import com.belretec.te.tcf.core.utils.NATUtils;
import com.belretec.te.tcf.ui.controls.ConfigurationPanelControl;
import com.belretec.te.tcf.ui.controls.nat.NetworkPortTranslationControl;
import com.belretec.te.tcf.ui.controls.panels.AbstractWarningConfigPanel;
import com.belretec.te.tcf.ui.help.IContextHelpIds;
import com.belretec.te.tcf.ui.sections.AbstractAdvancedOptionsButtonSection;
import com.belretec.te.tcf.ui.sections.AbstractConfigurationSection;
import com.belretec.te.tcf.ui.sections.AbstractRuntimeServiceContextSelectorSection;
import com.belretec.te.tcf.ui.sections.AdvancedSection;
import com.belretec.te.tcf.ui.sections.AgentLoggingSection;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.model.factory.Factory;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.locator.utils.PeerNodeDataHelper;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

/**
 * Example of the library parts that no page of this program uses, each with the smallest subclass
 * it needs, on an example peer node (not saved; one module warning). "Save" commits the form,
 * which writes the advanced section into the example peer, and shows what every part writes; it
 * also restarts the SHD agent with the agent logging of the section.
 */
public class LibraryExampleView extends ViewPart {
	// Parameter definitions of the advanced options: one of each type
	static final List<Map<String, Object>> PARAMETERS = Arrays.asList(
		param("inputString", "host", "localhost"), param("inputInt", "retries", 3L), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		param("inputInteger", "timeout", 30L), param("inputHex", "mask", 255L), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		param("combo", "speed", "slow:1|fast:2"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		param("groupOR", "features", null, param("boolean", "tracing", 1L), param("boolean", "profiling", 2L)), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		param("groupXOR", "mode", null, param("boolean", "user", 1L), param("boolean", "kernel", 2L))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private FormToolkit toolkit;
	private IPeerNode node;
	private Text result;

	/** A parameter definition; booleans with value 1 are included by default. */
	@SafeVarargs
	static Map<String, Object> param(String type, String name, Object value, Map<String, Object>... children) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("type", type); //$NON-NLS-1$
		param.put("name", name); //$NON-NLS-1$
		param.put("label", name); //$NON-NLS-1$
		param.put("value", value); //$NON-NLS-1$
		param.put("included", !Long.valueOf(2L).equals(value)); //$NON-NLS-1$
		if (children.length > 0) param.put("children", Arrays.asList(children)); //$NON-NLS-1$
		return param;
	}

	/** The advanced options button, with the parameter definitions above for every context. */
	static class OptionsSection extends AbstractAdvancedOptionsButtonSection {
		OptionsSection(IManagedForm form, Composite parent) {
			super(form, parent);
			createClient(getSection(), form.getToolkit());
		}
		@Override protected String getAdvancedOptionsButtonLabel() { return "Advanced Options..."; } //$NON-NLS-1$
		@Override protected String getAdvancedOptionsDialogWindowTitle() { return "Advanced Options"; } //$NON-NLS-1$
		@Override protected String getAdvancedOptionsDialogTitle() { return "Advanced Options"; } //$NON-NLS-1$
		@Override protected String getAdvancedOptionsDialogMessage() { return "Options differing from the defaults are kept."; } //$NON-NLS-1$
		@Override protected String getAdvancedOptionsDialogHelpId() { return IContextHelpIds.ADVANCED_SETTINGS_DIALOG; }
		@Override protected String getAdvancedOptionsDataKey() { return "advancedOptions"; } //$NON-NLS-1$
		@Override protected void getParameterList(IPeerNode context) { updateParameterList(context, PARAMETERS); }
	}

	/** Panel with the start debugger box, the advanced button and the warnings of the context. */
	static class WarningPanel extends AbstractWarningConfigPanel {
		WarningPanel(BaseWizardConfigurationPanelControl parent) {
			super(parent, "example", "real", null, "run"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		@Override
		protected void doSetupPanel(Composite parent, FormToolkit toolkit) {
			super.doSetupPanel(parent, toolkit);
			doSetupWarningPanel(parent);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		ScrolledForm scrolled = toolkit.createScrolledForm(parent);
		scrolled.setText("Library Parts Example"); //$NON-NLS-1$
		Composite body = scrolled.getBody();
		body.setLayout(new GridLayout(2, true));
		ManagedForm form = new ManagedForm(toolkit, scrolled);

		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(IPeer.ATTR_ID, "library.example"); //$NON-NLS-1$
		attributes.put(IPeer.ATTR_NAME, "Library Example"); //$NON-NLS-1$
		node = Factory.getInstance().newInstance(IPeerNode.class, new Object[] { ModelManager.getPeerModel(), new TransientPeer(attributes) });
		node.setConnectState(1);
		node.setProperty("Warnings", Collections.singletonMap("example", "Symbols of module /lib/modules/example.ko not found.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		node.setProperty("WarningOriginexample", "/lib/modules/example.ko"); //$NON-NLS-1$ //$NON-NLS-2$
		form.setInput(node);

		Section section = toolkit.createSection(body, Section.TITLE_BAR);
		section.setText("Network Port Translation"); //$NON-NLS-1$
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout());
		section.setClient(client);
		NetworkPortTranslationControl nat = new NetworkPortTranslationControl(true);
		nat.setupPanel(client);
		nat.setEntries(NATUtils.decodeNAT("tcp:22::ssh;udp:69:6969:tftp")); //$NON-NLS-1$

		AdvancedSection advanced = new AdvancedSection(form, body);
		form.addPart(advanced);
		advanced.setupData(node);

		// The agent logging section acts on the SHD agent, the agent that this program runs
		final IShdService shd = ServiceManager.getInstance().getService(IShdService.class);
		AgentLoggingSection logging = new AgentLoggingSection(form, body);
		if (shd != null) {
			final IPropertiesContainer agentData = new PropertiesContainer();
			Protocol.invokeAndWait(() -> agentData.setProperties(new HashMap<String, Object>(((IPeer)shd.getPeerModel().getProperty("local_peer")).getAttributes()))); //$NON-NLS-1$
			logging.setupData(agentData);
		}
		AbstractConfigurationSection config = new AbstractConfigurationSection(form, body) {
			@Override
			protected void doConfigurePanels(ConfigurationPanelControl control) {
				control.addConfigurationPanel("real", new WarningPanel(control)); //$NON-NLS-1$
				control.showConfigurationPanel("real"); //$NON-NLS-1$
			}
		};
		config.setupData(node);
		config.isValid();

		final OptionsSection options = new OptionsSection(form, body);
		options.setupData(new PropertiesContainer());
		final AbstractRuntimeServiceContextSelectorSection contexts = new AbstractRuntimeServiceContextSelectorSection(form, body) {
			@Override
			public String[] getRuntimeServices() {
				return new String[] { "Locator" }; //$NON-NLS-1$
			}
			@Override
			public void dataChanged() {
				super.dataChanged();
				// The selected context is the context of the advanced options
				Object selected = ((IStructuredSelection)getSelector().getSelection()).getFirstElement();
				IPropertiesContainer data = new PropertiesContainer();
				if (selected instanceof IPeerNode) data.setProperty("contextList", PeerNodeDataHelper.encodeContextList(new IPeerNode[] { (IPeerNode)selected })); //$NON-NLS-1$
				options.updateData(data);
			}
			@Override
			public void refresh() {
				getSelector().getViewer().setInput(ModelManager.getPeerModel().getPeerNodes());
			}
		};

		Button refresh = toolkit.createButton(body, "Refresh Contexts", SWT.PUSH); //$NON-NLS-1$
		refresh.addListener(SWT.Selection, e -> contexts.refresh());
		Button save = toolkit.createButton(body, "Save", SWT.PUSH); //$NON-NLS-1$
		result = toolkit.createText(body, "", SWT.MULTI | SWT.READ_ONLY | SWT.WRAP); //$NON-NLS-1$
		result.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		save.addListener(SWT.Selection, e -> {
			form.commit(true);
			config.isValid();
			StringBuilder text = new StringBuilder("Peer: " + new TreeMap<String, String>(node.getPeer().getAttributes())); //$NON-NLS-1$
			text.append("\nNAT: ").append(NATUtils.encodeNAT(nat.getEntries())); //$NON-NLS-1$
			show(text, "Agent logging", logging::extractData); //$NON-NLS-1$
			if (shd != null) restartShdAgent(shd, logging);
			show(text, "Advanced options", options::extractData); //$NON-NLS-1$
			show(text, "Warning panel", config::extractData); //$NON-NLS-1$
			result.setText(text.toString());
			scrolled.reflow(true);
		});
		scrolled.reflow(true);
	}

	/**
	 * Stops the SHD agent, gives its peer the agent logging keys of the section (none when logging is
	 * off) and starts it again: with logging on, the agent's output goes into the Agent Log view.
	 */
	private static void restartShdAgent(final IShdService shd, AgentLoggingSection logging) {
		final IPropertiesContainer data = new PropertiesContainer();
		logging.extractData(data);
		shd.stop(new Callback() {
			@Override
			protected void internalDone(Object caller, IStatus status) {
				Protocol.invokeLater(() -> {
					IPeerNode node = shd.getPeerModel();
					Map<String, String> attributes = new HashMap<String, String>(((IPeer)node.getProperty("local_peer")).getAttributes()); //$NON-NLS-1$
					attributes.remove(IPeerProperties.PROP_AGENT_LOG_ENABLE);
					attributes.remove(IPeerProperties.PROP_AGENT_LOG_LEVEL);
					if (data.getBooleanProperty(IPeerProperties.PROP_AGENT_LOG_ENABLE)) {
						attributes.put(IPeerProperties.PROP_AGENT_LOG_ENABLE, Boolean.TRUE.toString());
						if (data.getStringProperty(IPeerProperties.PROP_AGENT_LOG_LEVEL) != null) attributes.put(IPeerProperties.PROP_AGENT_LOG_LEVEL, data.getStringProperty(IPeerProperties.PROP_AGENT_LOG_LEVEL));
					}
					IPeer peer = new TransientPeer(attributes);
					node.setProperty("local_peer", peer); //$NON-NLS-1$
					node.setProperty(IPeerNode.PROPERTY_INSTANCE, peer);
					shd.launch(new Callback(), null);
				});
			}
		}, null);
	}

	private static void show(StringBuilder text, String label, Consumer<IPropertiesContainer> part) {
		IPropertiesContainer data = new PropertiesContainer();
		part.accept(data);
		text.append('\n').append(label).append(": ").append(new TreeMap<String, Object>(data.getProperties())); //$NON-NLS-1$
	}

	@Override
	public void setFocus() {
		result.setFocus();
	}

	@Override
	public void dispose() {
		toolkit.dispose();
		super.dispose();
	}
}
