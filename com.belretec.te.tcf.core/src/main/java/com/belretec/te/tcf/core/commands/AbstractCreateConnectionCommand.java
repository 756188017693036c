package com.belretec.te.tcf.core.commands;

import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.shell.core.commands.AbstractCommand;
import com.belretec.shell.core.commands.CmdOption;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.te.tcf.core.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.PersistenceManager;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IPersistenceDelegate;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapService;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IDefaultContextService;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelLookupService;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * Abstract class for all connection create commands.
 */
public abstract class AbstractCreateConnectionCommand extends AbstractCommand {
	private CmdOption fName;
	protected CmdOption fImage;
	// Connection (name)
	protected String fConnectionName = null;
	/**
	 * Allowed name characters, the same set that generateConnectionName keeps.
	 */
	String nameRegex = "[0-9a-zA-Z. _()-]+";  // Characters allowed in connection names

	/**
	 * Returns the connection type.
	 *
	 * @return The connection type.
	 */
	protected abstract String getConnectionType();

	/**
	 * Check if connection is valid.
	 *
	 * @param callback The callback or <code>null</code>.
	 * @return <code>true</code> if connection is valid.
	 */
	abstract protected boolean isConnectionValid(final ICommand.DoneExecute callback);

	/**
	 * Get connection attributes.
	 *
	 * @param callback The callback or <code>null</code>.
	 * @return The connection attributes or <code>null</code> in case of an error.
	 */
	abstract protected Map<String, String> getConnectionAttributes(final ICommand.DoneExecute callback);

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		// Optional. Without it, a unique name is generated from the connection type.
		fName = factory.option("-name", "<connection_name>", false, "the name of the connection");
	}

	/**
	 * Execute connection command in the TCF dispatch thread.
	 *
	 * @param callback The callback.
	 */
	@Override
	protected final void execute(final ICommand.DoneExecute callback) {
		if (UtilityEnvironment.isHeadless()) {
			reportError(callback, Messages.AbstractConnectionCommand_error_non_ui);
			return;
		}
		Protocol.invokeLater(new Runnable() {
			@Override
			public void run() {
				executeInDispatch(callback);
			}
		});
	}

	/**
	 * The order matters. The name is fixed first, then checked, then the connection is validated,
	 * and only then is anything persisted. Generated names skip the uniqueness check because
	 * generateConnectionName already avoids used names.
	 */
	final void executeInDispatch(final ICommand.DoneExecute callback) {
		Assert.isTrue(Protocol.isDispatchThread());
		// if connection name is set
		if (fName.getValue()!= null){
			// use connection name as set
			fConnectionName = fName.getValue();
		} else {
			// If no connection name, create custom connection name
			fConnectionName = generateConnectionName(getConnectionType());
		}
		// assure connection name is unique and isn't used
		if (!isConnectionNameValid(callback))
			return;
		// check if connection is valid
		if(!isConnectionValid(callback))
			return;
		// setup connection
		if(setupConnection(callback))
			// success
			reportSuccess(callback, fConnectionName + " successfully created.");
	}

	/**
	 * Returns the connection name.
	 * @return The connection name.
	 */
	protected final String getConnectionName() {
		return fConnectionName;
	}

	/**
	 * Generate unique name for connection.
	 *
	 * @param customID The custom connection type.
	 * @return Unique connection name.
	 */
	public String generateConnectionName(String customID) {
		// replace all illegal characters with a underscore
		customID = (customID != null) ? customID.replaceAll("[^0-9a-zA-Z. _()-]", "_") : ""; //$NON-NLS-1$ //$NON-NLS-2$
		// Example: type "vx sim!" becomes "vx sim_". If "VX SIM_" is taken, it tries "vx sim__1",
		// then "vx sim__2", and so on. The comparison is case-insensitive because usedNames holds
		// uppercase names. A null type starts from "".
		String modifiedCustomID = customID;
		int i = 1;
		// Add number to generated name if same name exists already (if it is not unique)
		List<String>usedNames = getUsedNames();
		while (usedNames.contains(modifiedCustomID.toUpperCase())) {
			// append connection counter to generic connection name to make it unique
			// starting with 1
			modifiedCustomID = customID.concat("_" + i); //$NON-NLS-1$
			i++;
		}
		return modifiedCustomID;
	}

	/**
	 * Validate connection name.<br>
	 * If set, the name has to be unique and contain only valid characters.
	 *
	 * @param callback The callback or <code>null</code>.
	 * @return <code>true</code> if connection name is valid.
	 */
	private boolean isConnectionNameValid(final ICommand.DoneExecute callback) {
		// if connection name is set
		if (fName.getValue() != null) {
			// assure connection name is unique and isn't used
			List<String>usedNames = getUsedNames();
			// Uniqueness is checked on the trimmed, uppercased name, but the character check
			// applies to the name as typed. Leading or trailing spaces pass the regex because a
			// space is allowed.
			if (usedNames.contains(fConnectionName.trim().toUpperCase())){
				reportError(callback, "This connection name is already used. Please choose a unique name.");
				return false;
			}
			// get valid name
			if (!fConnectionName.matches(nameRegex)) { // Name contains non-valid character
				reportError(callback, "The connection name is not valid.");
				return false;
			}
		}
		return true;
	}

	/**
	 * List of all names of connections in model.
	 *
	 * @return List of used connection names.
	 */
	private List<String> getUsedNames() {
		// Entries are stored trimmed and uppercased so callers can compare case-insensitively.
		// Empty peer names are skipped.
		List<String> usedNames = new ArrayList<>();
		IPeerNode[] peers = ModelManager.getPeerModel().getPeerNodes();
		for (IPeerNode peerNode : peers) {
			String name = peerNode.getPeer().getName();
			Assert.isNotNull(name);
			if (!"".equals(name) && !usedNames.contains(name)){ //$NON-NLS-1$
				usedNames.add(name.trim().toUpperCase());
			}
		}
		return usedNames;
	}

	/**
	 * Set up the connection in the data model by:
	 * 	- getting the attributes for the connection
	 * 	- write the target connection to the persistence service
	 * 	- refresh the peer model
	 * 	- post refresh callback
	 *
	 * @param callback The callback or <code>null</code>.
	 */
	private boolean setupConnection(final ICommand.DoneExecute callback) {
		Assert.isTrue(Protocol.isDispatchThread());
		// get connection attributes
		final Map<String, String> connectionAttributes = getConnectionAttributes(callback);
		// A null return means the subclass could not build the attributes, so nothing is written.
		if (connectionAttributes == null)
			return false;
		// Add connection to model
		IURIPersistenceService persistenceService = ServiceManager.getInstance().getService(IURIPersistenceService.class);
		if (persistenceService == null) {
			reportError(callback, "Persistence service instance unavailable."); //$NON-NLS-1$
			return false;
		}
		// Once this write succeeds, the method reports success even if the later refresh or lookup
		// finds nothing.
		try {
			// write peer to persistence service
			persistenceService.write(new Peer(connectionAttributes), null);
		} catch (IOException e) {
			reportError(callback, "Persistence service could not be written."); //$NON-NLS-1$
			return false;
		}
		// The refresh is asynchronous. This method returns true before the callback runs. If the
		// refresh service is missing, no default context is set and no path mappings are
		// generated.
		IPeerModelRefreshService service = ModelManager.getPeerModel().getService(IPeerModelRefreshService.class);
		// refresh the peer model and show the connection immediately
		if (service != null) {
			service.refresh(new Callback() {

				@Override
				protected void internalDone(Object caller, IStatus status) {
					// The new node is found by the "ID" attribute, so getConnectionAttributes must
					// supply it for the follow-up steps to run.
					IPeerNode peerNode = ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById(connectionAttributes.get("ID"));
					if (peerNode != null) {
						postPerformFinish(peerNode);
					}
				}
			});
		}
		return true;
	}

	/**
	 * Writes the properties container as string into the connection attributes.
	 *
	 * @param connectionAttributes The connection attributes.
	 * @param propertiesContainer The properties container.
	 */
	protected final void writeAttributes(Map<String, String> connectionAttributes, IPropertiesContainer propertiesContainer) {
		Assert.isTrue(Protocol.isDispatchThread());
		// Serializes the container to a string under the "SimulatorProperties" key. If
		// serialization fails, the key is left unset and only a stack trace is printed.
		IPersistenceDelegate xmlWriterDelegate = PersistenceManager.getInstance().getDelegate(Map.class, String.class);
		try {
			String properties = (String)xmlWriterDelegate.write(propertiesContainer, String.class);
			connectionAttributes.put("SimulatorProperties", properties);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs jobs after connection setup is finished.
	 *
	 * @param peerNode The peer node that was opened
	 */
	protected void postPerformFinish(final IPeerNode peerNode) {
		Assert.isTrue(Protocol.isDispatchThread());
		Assert.isNotNull(peerNode);

		// set data model default context
		IDefaultContextService ctxService = ServiceManager.getInstance().getService(IDefaultContextService.class);
		// The new connection becomes the default context, but only when that service is available.
		if (ctxService != null) {
			ctxService.setDefaultContext(peerNode);
		}

		// call path mapping thread
		Thread serviceThread = new Thread(new Runnable() {
			@Override
			public void run() {
				IPathMapService service = ServiceManager.getInstance().getService(peerNode, IPathMapService.class);
				if (service != null) {
					service.generateSourcePathMappings(peerNode);
				}
			}
		});
		// Path mapping runs on its own thread, off the dispatch thread, and nobody waits for it to
		// finish.
		serviceThread.start();
	}

	/**
	 * Returns the absolute path to the TEMP dir.
	 *
	 * @return The absolute path to the TEMP dir.
	 */
	protected final String getTempDir() {
		// Returns "" when the temp directory does not exist, so callers must handle an empty path.
		IPath tempDir = new Path(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		if (tempDir.toFile().exists())
			return tempDir.toFile().toString();
		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns a new unique identifier as string.
	 *
	 * @return The unique identifier as string.
	 */
	protected final String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Check if image exists and is absolute or relative to workspace.
	 *
	 * @param callback The callback or <code>null</code>.
	 * @return <code>true</code> if valid, <code>false</code> otherwise.
	 */
	protected boolean isImageValid(final ICommand.DoneExecute callback) {
		// If no image option is declared or no value is given, the check passes. An explicitly
		// empty value is an error.
		if (fImage != null && fImage.getValue() != null) {
			String kernel = fImage.getValue();
			if (kernel.length() == 0) {
				reportError(callback, "Kernel image needs to be set.");
				return false;
			}
			File kernelFile = getAbsoluteKernelFile(kernel);
			if (!kernelFile.exists()) {
				reportError(callback, "Kernel image does not exist.");
				return false;
			} else {
				if (!kernelFile.isFile()) {
					reportError(callback, "Kernel image needs to be a file.");
					return false;
				}
				if (!kernelFile.canRead()) {
					reportError(callback, "Kernel image can not be read.");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Get absolute kernel (image) file.
	 *
	 * @param imagePath The image path.
	 * @return The absolute image path as file.
	 */
	protected File getAbsoluteKernelFile(String imagePath) {
		// Absolute paths are used as they are. A relative path is first resolved against the
		// workspace root. Otherwise it falls back to getPath on the raw option value. If that
		// returns null, the relative file comes back unchanged, and the existence check then runs
		// against the current directory.
		imagePath = imagePath.trim();
		File imageFile = new File(imagePath);
		boolean absolute = imageFile.isAbsolute();
		boolean relativToWs = false;
		if (!absolute) {
			// check if the given path is relative to work space;
			IPath workSpacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
			File absFile = workSpacePath.append(new Path(imageFile.toString())).toFile();
			relativToWs = absFile.exists();
			if (relativToWs)
				imageFile = absFile;
			else {
				// try to find the path absolute
				IPath absolutePath = getPath(fImage.getValue(), true);
				if (absolutePath != null)
					imageFile = new File(absolutePath.toPortableString());
			}
		}
		return imageFile;
	}
}
