/*
 * Drives the create-connection command base classes through two minimal subclasses, one for
 * running targets and one for simulators. run parses each line with CommandLine.parse and calls
 * executeInDispatch on the TCF dispatch thread. It collects the status in a queue and also checks
 * that no second status follows. The tests then find results by peer name in the locator model.
 * removeFormerPeers first deletes peers left by an earlier run, since taken names would change the
 * automatic numbering and the duplicate checks.
 */
package com.belretec.te.tcf.core.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.commands.CommandLine;
import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.te.tests.OsgiRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The create commands with the smallest subclasses: the peer is written into the model, bad
 * names and addresses are refused and write nothing.
 */
@RunWith(OsgiRunner.class)
public class CreateConnectionCommandsTest {

	/**
	 * Both subclasses start from these two attributes: the ID from the command's UUID and the name
	 * the command resolved. The type-specific attributes are then added to the same map.
	 */
	static Map<String, String> attributes(AbstractCreateConnectionCommand command) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(IPeer.ATTR_ID, command.getUUID());
		attributes.put(IPeer.ATTR_NAME, command.getConnectionName());
		return attributes;
	}

	static class TargetCommand extends AbstractCreateRunningTargetConnectionCommand {
		@Override
		protected String getConnectionType() {
			return "Target";
		}
		@Override
		protected Map<String, String> getConnectionAttributes(ICommand.DoneExecute callback) {
			Map<String, String> attributes = attributes(this);
			addTargetAddressProperties(callback, attributes);
			return attributes;
		}
	}

	static class SimulatorCommand extends AbstractCreateSimulatorConnectionCommand {
		@Override
		protected void declareParameters(CmdParameterFactory factory) {
			super.declareParameters(factory);
			// fImage must be assigned here, after the base options, because addSimulatorProperties
			// reads its value when the command executes.
			fImage = factory.option("-image", "<kernel_image>", true, "the kernel image");
		}
		@Override
		protected String getConnectionType() {
			return "Simulator";
		}
		@Override
		protected IPropertiesContainer addSimulatorProperties(ICommand.DoneExecute callback) {
			IPropertiesContainer properties = new PropertiesContainer();
			properties.setProperty("Image", fImage.getValue());
			return properties;
		}
		@Override
		protected Map<String, String> getConnectionAttributes(ICommand.DoneExecute callback) {
			Map<String, String> attributes = attributes(this);
			// writeAttributes stores the simulator properties in the attribute map; the test
			// decodes them again from the "SimulatorProperties" attribute with DataHelper.
			writeAttributes(attributes, addSimulatorProperties(callback));
			return attributes;
		}
	}

	/** Runs the command line past the headless check (no workbench here) and returns its one status. */
	static IStatus run(AbstractCreateConnectionCommand command, String... args) throws Exception {
		// A null parse result means the line was accepted, so a parse error fails the test before
		// the command runs.
		assertNull(CommandLine.parse(command, args));
		LinkedBlockingQueue<IStatus> done = new LinkedBlockingQueue<IStatus>();
		// The queue's add method is the done callback, so a status reported from any thread ends
		// up in done.
		Protocol.invokeLater(() -> command.executeInDispatch(done::add));
		// The first status may take up to 10 s. If nothing comes, poll returns null and the
		// caller's checks fail on it.
		IStatus status = done.poll(10, TimeUnit.SECONDS);
		// A further 300 ms window catches a second report, which would mean the command signalled
		// completion twice.
		assertNull("reported once", done.poll(300, TimeUnit.MILLISECONDS));
		return status;
	}

	static IPeerNode node(String name) {
		for (IPeerNode node : ModelManager.getPeerModel().getPeerNodes()) {
			// Returns the first node whose peer name matches exactly and case-sensitively, or null
			// when no node has that name.
			if (node.getPeer().getName().equals(name)) return node;
		}
		return null;
	}

	/** Removes the peers a former run of this test left in the workspace. */
	@BeforeClass
	public static void removeFormerPeers() throws Exception {
		IURIPersistenceService service = ServiceManager.getInstance().getService(IURIPersistenceService.class);
		for (IPeerNode node : ModelManager.getPeerModel().getPeerNodes()) {
			// The pattern matches every name that the tests below create successfully, so the
			// nameless targets again become "Target" and "Target_1".
			if (node.getPeer().getName().matches("board|Target(_1)?|sim")) service.delete(node.getPeer(), null);
		}
		// The refresh lets the model drop the deleted peers before any test looks them up by name.
		ModelManager.getPeerModel().getService(IPeerModelRefreshService.class).refresh(null);
	}

	@Test
	public void targetCommandWritesThePeerAndRefusesBadNamesAndAddresses() throws Exception {
		assertEquals("board successfully created.", run(new TargetCommand(), "-name", "board", "127.0.0.1:1600").getMessage());
		Map<String, String> attributes = node("board").getPeer().getAttributes();
		assertEquals("127.0.0.1", attributes.get(IPeer.ATTR_IP_HOST));
		assertEquals("1600", attributes.get(IPeer.ATTR_IP_PORT));
		assertEquals("TCP", attributes.get(IPeer.ATTR_TRANSPORT_NAME));
		// Without a name, the type is the name, numbered when taken
		run(new TargetCommand(), "localhost");
		assertEquals("Target_1 successfully created.", run(new TargetCommand(), "localhost").getMessage());

		// Every refused command below must leave this node count unchanged.
		int count = ModelManager.getPeerModel().getPeerNodes().length;
		// The uniqueness check ignores case, so "BOARD" clashes with "board" created above.
		assertEquals("This connection name is already used. Please choose a unique name.", run(new TargetCommand(), "-name", "BOARD", "localhost").getMessage());
		assertEquals("The connection name is not valid.", run(new TargetCommand(), "-name", "a/b", "localhost").getMessage());
		// Port 70000 is above the TCP maximum of 65535, so the address is refused with an ERROR
		// status.
		IStatus status = run(new TargetCommand(), "-name", "other", "127.0.0.1:70000");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("Target address is not valid.", status.getMessage());
		assertEquals(count, ModelManager.getPeerModel().getPeerNodes().length);
	}

	@Test
	public void simulatorCommandWritesItsPropertiesAndRefusesAMissingImage() throws Exception {
		File image = File.createTempFile("kernel", ".img");
		image.deleteOnExit();
		assertTrue(run(new SimulatorCommand(), "-name", "sim", "-image", image.getPath()).isOK());
		String properties = node("sim").getPeer().getAttributes().get("SimulatorProperties");
		assertEquals(image.getPath(), DataHelper.decodePropertiesContainer(properties).getStringProperty("Image"));

		// Appending ".none" names a file that does not exist, so the command is refused and no
		// node "sim2" is written.
		assertEquals("Kernel image does not exist.", run(new SimulatorCommand(), "-name", "sim2", "-image", image.getPath() + ".none").getMessage());
		assertNull(node("sim2"));
	}
}
