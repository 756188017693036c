/*
 * Builds a managed form in a new shell before each test and disposes the shell afterwards. The
 * tests drive the logging section and the advanced option sections through setupData, edits to the
 * widgets and extractData. Parameter descriptions are maps built by param. The button section
 * stores its options as one encoded string under "options", which options() decodes and sorts so
 * they can be compared. The button test answers the modal dialog from a runnable queued before the
 * dialog opens.
 */
package com.belretec.te.tcf.ui.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tests.OsgiRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.model.factory.Factory;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The agent logging section and the advanced options (button section, options section, parameter
 * definitions) in a form, as a user fills them.
 */
@RunWith(OsgiRunner.class)
public class LibrarySectionsTest {
	Shell shell;
	ManagedForm form;

	/**
	 * Each description has a type, a name that doubles as the label, a default value and an
	 * included flag; only groups get a "children" key.
	 */
	static Map<String, Object> param(String type, String name, Object value, boolean included, Map<String, Object>... children) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("type", type);
		param.put("name", name);
		param.put("label", name);
		param.put("value", value);
		param.put("included", included);
		if (children.length > 0) param.put("children", Arrays.asList(children));
		return param;
	}

	/**
	 * Defaults: host "localhost", retries 3, timeout 30 and mask 255, while login has none; the
	 * XOR group "mode" has the children user (1) and kernel (2).
	 */
	@SuppressWarnings("unchecked")
	static final List<Map<String, Object>> PARAMETERS = Arrays.asList(param("inputString", "host", "localhost", true),
		param("inputString", "login", null, true), param("inputInt", "retries", 3L, true), param("inputInteger", "timeout", 30L, true), param("inputHex", "mask", 255L, true),
		param("groupXOR", "mode", null, true, param("boolean", "user", 1L, true), param("boolean", "kernel", 2L, false)));

	@Before
	public void createForm() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout());
		FormToolkit toolkit = new FormToolkit(shell.getDisplay());
		ScrolledForm scrolled = toolkit.createScrolledForm(shell);
		scrolled.getBody().setLayout(new GridLayout());
		form = new ManagedForm(toolkit, scrolled);
	}

	@After
	public void dispose() {
		shell.dispose();
	}

	/**
	 * Collects Text widgets depth-first in child order, so index 0 is the first field the section
	 * created.
	 */
	static List<Text> texts(Composite parent, List<Text> texts) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) texts.add((Text)child);
			if (child instanceof Composite) texts((Composite)child, texts);
		}
		return texts;
	}

	@Test
	public void agentLoggingKeys() {
		AgentLoggingSection section = new AgentLoggingSection(form, form.getForm().getBody());
		IPropertiesContainer data = new PropertiesContainer();
		data.setProperty("agent.log.enable", true);
		data.setProperty("agent.log.level", "0x1F,net");
		section.setupData(data);
		// The level field is enabled only while the logging box is checked.
		assertTrue(section.log.getSelection() && section.logLevel.isEnabled());
		IPropertiesContainer extracted = new PropertiesContainer();
		section.extractData(extracted);
		assertEquals(data.getProperties(), extracted.getProperties());

		// Without logging, no level is written
		section.log.setSelection(false);
		// extracted still holds the level from the first extraction, so extractData has to remove
		// the key, not just skip writing it, for the null check to pass.
		section.extractData(extracted);
		assertFalse(extracted.getBooleanProperty("agent.log.enable"));
		assertNull(extracted.getProperty("agent.log.level"));
		// An empty level is no level
		section.log.setSelection(true);
		section.logLevel.setText("");
		section.extractData(extracted);
		assertTrue(extracted.getBooleanProperty("agent.log.enable"));
		assertNull(extracted.getProperty("agent.log.level"));
	}

	/** The encoded options of the data, decoded and sorted by name. */
	static String options(IPropertiesContainer data) {
		// TreeMap sorts by key, which keeps toString stable, for example "{login=root,
		// retries=5}".
		return new TreeMap<String, Object>(DataHelper.decodePropertiesContainer(data.getStringProperty("options")).getProperties()).toString();
	}

	@Test
	public void advancedOptionsWrittenWithoutDefaults() {
		// getParameterList does nothing, so the parameter list comes only from the
		// updateParameterList calls in the test.
		AbstractAdvancedOptionsButtonSection section = new AbstractAdvancedOptionsButtonSection(form, form.getForm().getBody()) {
			@Override protected String getAdvancedOptionsButtonLabel() { return "Options..."; }
			@Override protected String getAdvancedOptionsDialogWindowTitle() { return "Options"; }
			@Override protected String getAdvancedOptionsDialogTitle() { return "Options"; }
			@Override protected String getAdvancedOptionsDialogMessage() { return null; }
			@Override protected String getAdvancedOptionsDialogHelpId() { return null; }
			@Override protected String getAdvancedOptionsDataKey() { return "options"; }
			@Override protected void getParameterList(IPeerNode node) { }
		};
		// No node is passed in; PARAMETERS becomes the section's list.
		section.updateParameterList(null, PARAMETERS);
		IPropertiesContainer data = new PropertiesContainer();
		// host equals its default "localhost" and is dropped on extraction; login and retries
		// differ from their defaults and are kept.
		data.setProperty("options", "{\"host\":\"localhost\",\"login\":\"root\",\"retries\":5}");
		section.setupData(data);
		// Extracting into the same container replaces the stored "options" string.
		section.extractData(data);
		assertEquals("{login=root, retries=5}", options(data));

		// A list that arrives late for another target does not replace this one's
		Map<String, String> late = new HashMap<String, String>();
		late.put(IPeer.ATTR_ID, "late");
		// The late list is for a peer with id "late"; the final check shows no "late" key, so
		// PARAMETERS is still in use.
		section.updateParameterList((IPeerNode)Factory.getInstance().newInstance(IPeerNode.class, new Object[] { ModelManager.getPeerModel(), new TransientPeer(late) }),
			Arrays.asList(param("inputString", "late", null, true)));

		// The user sets the timeout and picks "kernel" in the dialog; the defaults shown there are not written
		Display.getDefault().asyncExec(() -> {
			for (Shell dialog : Display.getDefault().getShells()) {
				// The dialog is found by the window title that the section returns.
				if (!"Options".equals(dialog.getText())) continue;
				// The timeout field is found by its default "30"; 45 differs from the default and
				// is therefore written.
				for (Text text : texts(dialog, new ArrayList<Text>())) if ("30".equals(text.getText())) text.setText("45");
				pressIf(dialog, "kernel");
				pressIf(dialog, IDialogConstants.OK_LABEL);
			}
		});
		section.onAdvancedButtonSelected();
		section.extractData(data);
		// Worked result: host is still left out, login and retries stay, kernel's value 2 becomes
		// mode, and timeout is 45.
		assertEquals("{login=root, mode=2, retries=5, timeout=45}", options(data));
	}

	/** Selects the button with the label (searched in the whole tree) as a user click does. */
	static void pressIf(Control control, String label) {
		// Pressing OK closes the dialog during the walk; children that are disposed by then are
		// skipped.
		if (control.isDisposed()) return;
		if (control instanceof Button && label.equals(((Button)control).getText())) {
			Button button = (Button)control;
			// setSelection on a radio button does not clear its siblings, so every button in the
			// same parent is cleared first, as a user's click would do.
			if ((button.getStyle() & SWT.RADIO) != 0) {
				for (Control sibling : button.getParent().getChildren()) if (sibling instanceof Button) ((Button)sibling).setSelection(false);
				button.setSelection(true);
			}
			button.notifyListeners(SWT.Selection, new Event());
		}
		// The walk goes on after a match, so every button with this label in the tree is pressed.
		if (control instanceof Composite) for (Control child : ((Composite)control).getChildren()) pressIf(child, label);
	}

	// A negative hex value, a number check box and an XOR group with a zero child read back as stored
	@Test
	@SuppressWarnings("unchecked")
	public void optionsShowTheStoredValues() {
		AdvancedOptionsSection section = new AdvancedOptionsSection(form, form.getForm().getBody(), Arrays.asList(param("inputHex", "mask", 255L, true),
			param("boolean", "verbose", 4L, false), param("groupXOR", "mode", null, true, param("boolean", "none", 0L, false), param("boolean", "kernel", 2L, false))), false);
		IPropertiesContainer data = new PropertiesContainer();
		// The negative hex value -1, verbose equal to its own value 4 (check box on), and mode 2
		// selecting kernel must all come back unchanged from extraction.
		data.setProperty("mask", -1L);
		data.setProperty("verbose", 4L);
		data.setProperty("mode", 2L);
		section.setupData(data);
		IPropertiesContainer extracted = new PropertiesContainer();
		section.extractData(extracted);
		assertEquals(data.getProperties(), extracted.getProperties());
		// hex digits without the prefix
		texts(form.getForm().getBody(), new ArrayList<Text>()).get(0).setText("1f");
		section.extractData(extracted);
		assertEquals(31L, extracted.getProperty("mask"));
	}

	@Test
	public void integerInputsAreValidated() {
		AdvancedOptionsSection section = new AdvancedOptionsSection(form, form.getForm().getBody(), Arrays.asList(param("inputInteger", "timeout", 30L, true)), false);
		section.setupData(new PropertiesContainer());
		// With no stored value the field shows the default 30, which is valid.
		assertTrue(section.isValid());
		// Twenty digits exceed the range of a long, whose largest value has nineteen digits, so
		// the section reports the input as invalid.
		texts(form.getForm().getBody(), new ArrayList<Text>()).get(0).setText("99999999999999999999");
		assertFalse(section.isValid());
		assertEquals("The value is not a valid number.", section.getMessage());
	}
}
