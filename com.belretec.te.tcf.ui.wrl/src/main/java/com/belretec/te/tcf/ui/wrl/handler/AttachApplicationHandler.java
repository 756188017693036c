package com.belretec.te.tcf.ui.wrl.handler;

import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.handler.ProcessSelectionDialog.ProcessInfo;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Properties;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapResolverService;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteTEConfigurationConstants;
import org.eclipse.tcf.te.tcf.launch.cdt.preferences.IPreferenceKeys;
import org.eclipse.tcf.te.tcf.launch.cdt.utils.TEHelper;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.IProcessContextNode;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 'Attach to Process' handler.
 */
public class AttachApplicationHandler extends AbstractHandler {

    // Attach to process configuration files constants

    private final static String ATTACH_CHOICES_FILENAME = "attach-choices.props"; //$NON-NLS-1$
    /**
     * Per-peer files named "<peer id><suffix>" in the plugin state folder, mapping a PID (as text)
     * to the "true"/"false" choice made in the process dialog.
     */
    private final static String NONSTOPMODE_CHOICES_FILE_SUFFIX = ".nonstopmode-choices.props";
    private final static String FOLLOWFORKMODE_CHOICES_FILE_SUFFIX = ".followforkmode-choices.props";

    /**
     * True when the process dialog was left in advanced mode: the launch dialog opens instead of
     * launching directly, and no file dialog asks for the host binary.
     */
    private boolean fAdvanced;
    /**
     * Holds PID, program name and remote path, only while execute runs; null at any other time.
     */
    private IPropertiesContainer data = null;

    /**
     * PID chosen in the process dialog; -1 at the start of each execute, 0 on an instance never
     * executed.
     */
    private long fCurrentPID;

    @Override
    protected String getLaunchMode() {
        return "debug"; //$NON-NLS-1$
    }

    @Override
    protected String getLaunchTypeIdentifier() {
        return "org.eclipse.cdt.launch.attachLaunchType"; //$NON-NLS-1$
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Reset per-run state because one handler instance serves many executions.
        fAdvanced = false;
        data = new PropertiesContainer();
        fCurrentPID = -1;
        try {
            return super.execute(event);
        }
        catch (OperationCanceledException e) {
            // Any cancel, from a dialog or a missing PID, ends the command quietly.
            return null;
        }
        finally {
            // Cleared so calls made outside execute, such as from LaunchConfigurationListener,
            // skip copying attach data.
            data = null;
        }
    }

    public void setEnabled(Object evaluationContext) {
        // The enabled state is left unchanged for any other context object.
        if (!(evaluationContext instanceof IEvaluationContext)) {
            return;
        }

        IEvaluationContext context = (IEvaluationContext)evaluationContext;

        Object selection = context.getVariable("selection"); //$NON-NLS-1$
        ProcessInfo info = getProcessInfoFromSelection(selection);

        // Enable the handler if the selection is NOT a ProcessContext
        // or (if so) the process can be attached.
        setBaseEnabled(info == null || info.canAttach());
    }

    @Override
    protected IProject getProjectFromSelection(ISelection selection) {
        return null; // Attach to process does not use a project.
    }

    @Override
    protected String getApplicationPathFromProject(IPeerNode peerNode, IProject project,
        ISelection projectCtxSelection, ExecutionEvent event) {
        Assert.isNotNull(peerNode);
        Assert.isNotNull(event);

        // Opens the process dialog and fills data; a cancel propagates as
        // OperationCanceledException. Returns null if no process was returned.
        configurePID(peerNode, data, event);
        return data.getStringProperty("org.eclipse.cdt.launch.PROGRAM_NAME"); //$NON-NLS-1$
    }

    @Override
    protected void initializeDefaults(ILaunchConfigurationWorkingCopy wc, IPeerNode peerNode, IProject project,
        String applicationPath) {
        super.initializeDefaults(wc, peerNode, project, applicationPath);

        // Attach sessions run gdbserver in remote_attach mode with the preferred gdbserver
        // command.
        wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "gdbserver"); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "remote_attach"); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_COMMAND, TEHelper.getStringPreferenceValue(IPreferenceKeys.PREF_GDBSERVER_COMMAND));

        // Null when called outside execute, so PID, program and remote path are left untouched.
        if (data != null) {
            copy(wc, data);
        }

        // Configure the TCP communication port for GDB.
        configureGDBServerPorts(peerNode, true, true, wc);
    }

    @Override
    protected void updateLaunchConfigurationAttributes(ILaunchConfigurationWorkingCopy wc, IPeerNode peerNode,
        IProject project, String applicationPath) {
        wc.setPreferredLaunchDelegate(Collections.singleton(ILaunchManager.DEBUG_MODE), //$NON-NLS-1$
            "org.eclipse.tcf.te.remotecdt.attach"); //$NON-NLS-1$

        // Falls back to "default" as the peer id when there is no peer node. The lookup key is the
        // PID as text, so with no chosen process the key is "-1" or "0".
        String nonStopModeChoicesFilePath =
            new StringBuilder(String.valueOf(peerNode != null ? peerNode.getPeerId() : "default")).append(NONSTOPMODE_CHOICES_FILE_SUFFIX)
            .toString();
        String nonStopModeSelected = loadPreviousChoices(nonStopModeChoicesFilePath).getProperty(String.valueOf(fCurrentPID));
        // The attribute is only set when a choice was stored for this PID, otherwise the existing
        // value stays.
        if (nonStopModeSelected != null) {
            wc.setAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", Boolean.parseBoolean(nonStopModeSelected)); //$NON-NLS-1$
        }

        String followForkModeChoicesFilePath =
            new StringBuilder(String.valueOf(peerNode != null ? peerNode.getPeerId() : "default")).append(FOLLOWFORKMODE_CHOICES_FILE_SUFFIX)
            .toString();
        String followForkModeSelected = loadPreviousChoices(followForkModeChoicesFilePath).getProperty(String.valueOf(fCurrentPID));
        if (followForkModeSelected != null) {
            wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_ON_FORK", Boolean.parseBoolean(followForkModeSelected)); //$NON-NLS-1$
        }

        if (data != null) {
            copy(wc, data);
        }

        // Configure the TCP communication port for GDB.
        configureGDBServerPorts(peerNode, false, true, wc);
    }

    /**
     * Configure the PID.
     *
     * @param peerNode The current selected peer model node. Must not be <code>null</code>.
     * @param data The properties container of the current selected launch configuration. Must not be <code>null</code>.
     * @param event The current event. Must not be <code>null</code>.
     */
    @SuppressWarnings("nls")
    private void configurePID(IPeerNode peerNode, IPropertiesContainer data, ExecutionEvent event) {
        Assert.isNotNull(peerNode);
        Assert.isNotNull(data);
        Assert.isNotNull(event);

        Shell shell = HandlerUtil.getActiveShell(event);

        ProcessInfo info = getProcessInfo(shell, peerNode, event);
        if (info != null) {
            // Candidates are tried in this order; the first one that is absolute, or can be made
            // absolute with the cwd, and maps to an existing host file wins.
            String[] fileNames = new String[] { info.fExePath, info.fArgv0, info.fFile };

            long pid = info.fPid;
            // A PID of 0 or less cannot be attached, so the user is told and the command ends.
            if (pid <= 0) {
                MessageDialog.openError(shell, Messages.AttachApplicationHandler_attachProcess_title, Messages.AttachApplicationHandler_error_noPID);
                throw new OperationCanceledException();
            }

            String appPath = null;
            String appRemotePath = null;
            String cwdValue = info.fCwd;
            for (String name : fileNames) {
                appRemotePath = makeAbsolute(name, cwdValue);
                if (appRemotePath == null) {
                    continue;
                }

                IPathMapResolverService svc = ServiceManager.getInstance().getService(peerNode, IPathMapResolverService.class);
                // Without the service, appPath stays null and appRemotePath ends as the value of
                // the last candidate, which may be null.
                if(svc != null) {
                    appPath = nullify(svc.findHostPath(peerNode, appRemotePath));
                    if (appPath != null && new File(appPath).exists()) {
                        break;
                    }
                    // Reset both so an unmatched candidate does not leak into the result when the
                    // loop ends.
                    appRemotePath = null;
                    appPath = null;
                }
            }

            // No host copy was found. Fall back to the path remembered for this process name.
            // Advanced mode takes it as is, even if null. Otherwise a file dialog opens, preset to
            // that file if it still exists.
            if (appPath == null) {
                Properties props = loadPreviousChoices(ATTACH_CHOICES_FILENAME);
                String choice = props.getProperty(info.fName);
                if (fAdvanced) {
                    appPath = choice;
                }
                else {
                    FileDialog dlg = new FileDialog(shell, SWT.OPEN);
                    String remoteFile = info.fExePath != null ? info.fExePath : info.fName;
                    dlg.setText(MessageFormat.format(Messages.AttachApplicationHandler_getLocalPath_title, remoteFile));
                    if (choice != null) {
                        File file = new File(choice);
                        if (file.exists()) {
                            dlg.setFileName(file.getName());
                            dlg.setFilterPath(file.getParent());
                        }
                    }
                    appPath = dlg.open();
                    if (appPath == null) {
                        throw new OperationCanceledException();
                    }

                    // Remember the pick under the process name for the next attach to the same
                    // program.
                    props.put(info.fName, appPath);
                    storeChoices(props, ATTACH_CHOICES_FILENAME);
                }
            }

            data.setProperty(IRemoteTEConfigurationConstants.ATTR_REMOTE_PID, Long.toString(pid));
            data.setProperty("org.eclipse.cdt.launch.PROGRAM_NAME", appPath);
            data.setProperty(IRemoteTEConfigurationConstants.ATTR_REMOTE_PATH, appRemotePath);
        }
    }

    /**
     * Copy properties from the given properties container to the given launch configuration
     * working copy.
     *
     * @param wc The launch configuration working copy. Must not be <code>null</code>.
     * @param data The properties container. Must not be <code>null</code>.
     */
    private void copy(ILaunchConfigurationWorkingCopy wc, IPropertiesContainer data) {
        Assert.isNotNull(wc);
        Assert.isNotNull(data);

        wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_PID, data.getStringProperty(IRemoteTEConfigurationConstants.ATTR_REMOTE_PID));
        wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", data.getStringProperty("org.eclipse.cdt.launch.PROGRAM_NAME")); //$NON-NLS-1$ //$NON-NLS-2$
        wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_PATH, data.getStringProperty(IRemoteTEConfigurationConstants.ATTR_REMOTE_PATH));
    }

    /**
     * Loads previous debugger configurations from a file.
     *
     * @return A <code>Properties</code> object containing the previous configurations.
     */
    private Properties loadPreviousChoices(String fileName) {
        // A missing or unreadable file yields empty Properties; every error is ignored.
        File propFile = getPropertiesFile(fileName);

        Properties props = new Properties();
        FileInputStream fInputStream = null;
        try {
            fInputStream = new FileInputStream(propFile);
            props.load(fInputStream);
        }
        catch (Exception e) {
        }
        finally {
            try {
                if (fInputStream != null) fInputStream.close();
            }
            catch (Exception e) {}
       }

        return props;
    }

    /**
     * Stored a <code>Properties</code> object containing the previous debugger configurations.
     *
     * @param props A <code>Properties</code>.
     */
    private void storeChoices(Properties props, String fileName) {
        // Rewrites the whole file; write errors are ignored, so the choices may just not persist.
        File propFile = getPropertiesFile(fileName);

        FileOutputStream fOutputStream = null;
        try {
            fOutputStream = new FileOutputStream(propFile);
            props.store(fOutputStream, ""); //$NON-NLS-1$
        }
        catch (Exception e) {
        }
        finally {
            try {
                if (fOutputStream != null) fOutputStream.close();
            }
            catch (Exception e) {}
       }
    }


    /**
     * Returns the properties file under the data space
     */
    private File getPropertiesFile(String fileName) {
        return new File(UIPlugin.getDefault().getStateLocation().toFile(), fileName);
    }

    /**
     * Returns the pattern last entered into the <em>Select Process</em> dialog.
     *
     * @return An <code>String</code> pattern.
     */
    private String getLastPattern() {
        // The key is built from the runtime class name, so a subclass keeps its own pattern.
        return UIPlugin.getDefault().getDialogSettings().get(this.getClass().getName() + ".lastPattern"); //$NON-NLS-1$
    }

    /**
     * Stores the pattern entered into the <em>Select Process</em> dialog.
     *
     * @param pattern An <code>String</code> pattern.
     */
    private void storePattern(String pattern) {
        UIPlugin.getDefault().getDialogSettings().put(this.getClass().getName() + ".lastPattern", pattern); //$NON-NLS-1$
    }

    /**
     * Returns the given <code>path</code> as absolute path.
     *
     * @param path The relative path. May be <code>null</code>.
     * @param cwd The current working directory. May be <code>null</code>.
     * @return The absolute path or <code>null</code>.
     */
    private String makeAbsolute(String path, String cwd) {
        // Only POSIX paths starting with '/' count as absolute. Example: ("bin/app", "/home/u") or
        // ("bin/app", "/home/u/") gives "/home/u/bin/app"; a relative or empty cwd gives null.
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.charAt(0) == '/') {
            return path;
        }
        if (cwd == null || cwd.length() == 0 || cwd.charAt(0) != '/') {
            return null;
        }
        if (cwd.charAt(cwd.length() - 1) == '/') {
            return cwd + path;
        }
        return cwd + '/' + path;
    }

    /**
     * Returns <em>attach/detach</em> information about a local or remote process.
     * <p>
     *  Opens a dialog to select the process from a list of local or remote processes.
     *
     * @param shell Parent shell of the dialog to be opened.
     * @param peerNode
     * @param event Current execution event.
     * @return A {@link ProcessInfo} object.
     */
    private ProcessInfo getProcessInfo(Shell shell, IPeerNode peerNode, ExecutionEvent event) {
        Assert.isNotNull(peerNode);
        Assert.isNotNull(event);

        ISelection selection = HandlerUtil.getCurrentSelection(event);

        // Here the peer id is used directly; peerNode is asserted non-null above.
        String nonStopModeChoicesFilePath = peerNode.getPeerId() + NONSTOPMODE_CHOICES_FILE_SUFFIX;
        String followForkModeChoicesFilePath = peerNode.getPeerId() + FOLLOWFORKMODE_CHOICES_FILE_SUFFIX;

        ProcessSelectionDialog dlg =
            new ProcessSelectionDialog(shell, peerNode, getLastPattern(), loadPreviousChoices(nonStopModeChoicesFilePath),
                                       loadPreviousChoices(followForkModeChoicesFilePath), selection);

        // On cancel nothing is stored, neither the choices nor the pattern.
        if (dlg.open() != Dialog.OK) {
            throw new OperationCanceledException();
        }

        // Choices and pattern are saved even when no process was returned.
        storeChoices(dlg.getNonStopModeChoices(), nonStopModeChoicesFilePath);
        storeChoices(dlg.getFollowForkModeChoices(), followForkModeChoicesFilePath);
        storePattern(dlg.getPattern());
        fAdvanced = dlg.isAdvanced();

        ProcessInfo processInfo = dlg.getProcessInfo();
        if (processInfo != null) {
            // Kept for updateLaunchConfigurationAttributes, which looks up the per-PID choices.
            fCurrentPID = processInfo.fPid;
        }
        return processInfo;
    }

    /**
     * Returns a process info object according to the incoming selection object.
     *
     * @param selection The current selection.
     * @return A <code>ProcessInfo</code> object or <code>null</code>.
     */
    private ProcessInfo getProcessInfoFromSelection(Object selection) {
        if (!ignoreActivePartSelection() && selection instanceof IStructuredSelection) {
            // Only the first selected element is considered.
            Object element = ((IStructuredSelection)selection).getFirstElement();
            if (element instanceof IProcessContextNode) {
                return ProcessSelectionDialog.createProcessInfo((IProcessContextNode)element);
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("nls")
    protected String getLaunchConfigurationNamePrefix() {
        // The trailing space separates the prefix from the rest of the configuration name.
        return Messages.AttachApplicationHandler_prefix + " "; //$NON-NLS-1$
    }

    @Override
    protected void openLaunchConfigurationDialog(Shell shell, ILaunchConfiguration lc, String mode) {
        // Advanced mode lets the user edit the configuration first; otherwise it launches at once.
        if (fAdvanced) {
            super.openLaunchConfigurationDialog(shell, lc, mode);
        }
        else {
            Assert.isNotNull(lc);
            Assert.isNotNull(mode);
            DebugUITools.launch(lc, mode);
        }
    }

}
