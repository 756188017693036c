package com.belretec.te.tcf.ui.wrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.core.wrl.WRLinuxUtils;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationOption;
import com.belretec.te.tcf.ui.wrl.nls.Messages;
import com.belretec.te.tcf.ui.wrl.wizards.NewConfigWizard;
import com.belretec.te.tcf.ui.wrl.wizards.pages.NewConfigWizardPage;
import com.belretec.te.tests.OsgiRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The QEMU simulator connection in the new-connection wizard as 004's plugin.xml joins it: the target
 * type selector offers the QEMU simulator, and its advanced dialog's options table shows the options of
 * the stand-in platform project script, writes an edited option back and reads it again.
 */
@RunWith(OsgiRunner.class)
public class QEMUConnectionWizardTest {

	/** The visible controls of the type under the composite, in creation order. */
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (!child.getVisible()) continue;
			if (type.isInstance(child)) result.add(type.cast(child));
			if (child instanceof Composite) result.addAll(find((Composite)child, type));
		}
		return result;
	}

	static void select(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	static Button button(Composite parent, String label) {
		for (Button b : find(parent, Button.class)) if (label.equals(b.getText().trim())) return b;
		throw new AssertionError("no button " + label);
	}

	/**
	 * Presses the Advanced button and, inside the dialog it opens, runs the action on its options table, then
	 * presses OK. The dialog keeps OK disabled while no WR Linux platform is installed, and none is: with one,
	 * the wizard would ask for a licence, which is refused. The press goes to the button all the same.
	 */
	static void inAdvancedDialog(Shell wizard, Consumer<Table> action) {
		Display display = wizard.getDisplay();
		Throwable[] error = new Throwable[1];
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			try {
				action.accept(find(dialog, Table.class).get(0));
			} catch (Throwable e) {
				error[0] = e;
			}
			select(button(dialog, error[0] == null ? "OK" : "Cancel"));
		});
		select(button(wizard, "Advanced..."));
		if (error[0] instanceof AssertionError) throw (AssertionError)error[0];
		if (error[0] != null) throw new RuntimeException(error[0]);
	}

	static ConfigurationOption option(Table table, String name) {
		for (TableItem item : table.getItems()) {
			if (name.equals(((ConfigurationOption)item.getData()).getName())) return (ConfigurationOption)item.getData();
		}
		throw new AssertionError("no option " + name);
	}

	@Test
	public void qemuOptionsTableReadsAndWritesTheScriptsOptions() throws Exception {
		File root = Files.createTempDirectory("platformproject").toFile();
		new File(root, "sysroots").mkdir();
		new File(root, "export/dist").mkdirs();
		new File(root, "scripts").mkdir();
		// First a script that gives no configuration
		Files.write(new File(root, "scripts/config-target.pl").toPath(), "exit 1;\n".getBytes());

		Shell parent = new Shell(Display.getDefault());
		// The wizard of plugin.xml; its page registers no help context (that needs the workbench)
		NewConfigWizard wizard = new NewConfigWizard() {
			@Override
			public void addPages() {
				addPage(new NewConfigWizardPage() {
					@Override
					public void setContextHelpId(String contextHelpId) {
					}
				});
			}
		};
		wizard.init(null, StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(parent, wizard);
		dialog.create();
		Shell shell = dialog.getShell();
		try {
			org.eclipse.swt.widgets.List types = find(shell, org.eclipse.swt.widgets.List.class).get(0);
			types.setSelection(new String[] { "QEMU Simulator" });
			select(types);
			Combo rootCombo = null;
			for (Label label : find(shell, Label.class)) {
				if ("Platform project root:".equals(label.getText())) {
					Control[] siblings = label.getParent().getChildren();
					rootCombo = (Combo)siblings[Arrays.asList(siblings).indexOf(label) + 1];
					rootCombo.setText(root.getPath());
				}
			}
			// The root stays invalid when validated again
			rootCombo.notifyListeners(SWT.Modify, new Event());
			assertEquals(Messages.ConfigurationOptionsControl_error_missingConfiguration, ((NewConfigWizardPage)wizard.getPages()[0]).getMessage());
			Files.copy(new File("../stubs/platformproject/scripts/config-target.pl").toPath(), new File(root, "scripts/config-target.pl").toPath(), StandardCopyOption.REPLACE_EXISTING);
			rootCombo.notifyListeners(SWT.Modify, new Event());

			inAdvancedDialog(shell, table -> {
				assertEquals(4, table.getItemCount());
				assertTrue(option(table, "TARGET_QEMU_TCF_RPORT").getValue().startsWith("tcp:"));
				option(table, "TARGET_QEMU_MEM").setValue("512");
			});
			assertEquals("written back through the script", "512", WRLinuxUtils.getQEMUConfiguration(0, root.getPath(), null, null).getOptionByName("TARGET_QEMU_MEM").getValue());
			inAdvancedDialog(shell, table -> {
				assertEquals("read again", "512", option(table, "TARGET_QEMU_MEM").getValue());
				// The option of type "choice" is edited with the choice editor
				for (TableItem item : table.getItems()) {
					if (!"TARGET_VIRT_ENET_TYPE".equals(((ConfigurationOption)item.getData()).getName())) continue;
					Rectangle cell = item.getBounds(1);
					Event click = new Event();
					click.button = 1;
					click.x = cell.x + 2;
					click.y = cell.y + 2;
					table.setSelection(item);
					table.notifyListeners(SWT.MouseDown, click);
				}
				assertEquals(Arrays.asList("user", "tuntap"), Arrays.asList(find(table, CCombo.class).get(0).getItems()));
			});
		} finally {
			dialog.close();
			Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
