package com.belretec.te.tcf.ui.wrl.handler;

import com.belretec.te.tcf.ui.wrl.WRLinuxUIUtils;
import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.navigator.LabelProviderDelegate;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ISysMonitor;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.events.ChangeEvent;
import org.eclipse.tcf.te.runtime.events.EventManager;
import org.eclipse.tcf.te.runtime.interfaces.events.IEventListener;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.processes.core.model.ModelManager;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.IProcessContextNode;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.runtime.IRuntimeModel;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.runtime.IRuntimeModelRefreshService;
import org.eclipse.tcf.te.tcf.processes.ui.editor.tree.ContentProvider;
import org.eclipse.tcf.te.ui.jface.dialogs.CustomTitleAreaDialog;
import org.eclipse.tcf.te.ui.jface.tooltips.ClippedCellToolTip;
import org.eclipse.tcf.te.ui.trees.TreeViewerSorterCaseInsensitive;
import org.eclipse.tcf.util.TCFTask;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * The process selection dialog.
 * <p></p>
 * A custom dialog which prompts the user to select a process of
 * the given peer from a filtered tree, so that GDB can attach to it.
 *
 */
@SuppressWarnings("restriction")
public final class ProcessSelectionDialog extends CustomTitleAreaDialog implements IEventListener {

    // Label provider formatting process nodes with pid, user and command line;
    // other elements are delegated to the base label provider.
    final class ProcessLabelProvider extends ColumnLabelProvider {
        // The base label provider.
        private final ILabelProvider fBaseProvider;

        ProcessLabelProvider(ILabelProvider baseProvider) {
            super();
            fBaseProvider = baseProvider;
        }

        @Override
        public String getText(Object element) {
            String label = null;

            if (element instanceof IProcessContextNode) {
                IProcessContextNode pcn = (IProcessContextNode)element;
                ProcessInfo pi = getProcessInfo(pcn);
                StringBuilder buf = new StringBuilder();
                buf.append(pi.fName);
                // Without a pid, e.g. while the info is still missing, only the name is shown,
                // without user, state or command line.
                if (pi.fPid >= 0) {
                    buf.append("  ("); //$NON-NLS-1$
                    buf.append(String.valueOf(pi.fPid));
                    String user = pi.fUser;
                    if (user != null) {
                        buf.append(": ").append(user); //$NON-NLS-1$
                    }
                    if (isAttached(pcn)) {
                        buf.append(", attached"); //$NON-NLS-1$
                    }
                    buf.append(")"); //$NON-NLS-1$

                    if (pi.fCmdLine != null && pi.fCmdLine.length > 0) {
                        buf.append(" - ").append(formatCmdLine(pi.fCmdLine)); //$NON-NLS-1$
                    }
                }
                label = buf.toString();
            }
            else if (element instanceof String) {
                // The pending message shown while refreshing is a plain String.
                label = (String)element;
            }
            else label = fBaseProvider.getText(element);
            return label;
        }

        @Override
        public Image getImage(Object element) {
            return fBaseProvider.getImage(element);
        }

        @Override
        public Color getForeground(Object element) {
            // Processes that already have a tracer are drawn in gray to mark them as not
            // available.
            if (isAttached(element)) {
                return getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
            return null;
        }
    }

    static class ProcessInfo {
        long fPid = -1;
        String fName;
        String fArgv0;
        String[] fCmdLine;
        String fFile;
        String fCwd;
        String fUser;
        String fExePath;
        boolean fIsAttached;
        boolean fIsKernelThread;

        /**
         * Whether the process represented by this node can be attached to.
         *
         * @return {@code true} if the process can be attached to, {@code false} otherwise.
         */
        boolean canAttach() {
            // Attachable needs a known pid, no current tracer, no kernel thread and a non-empty
            // command line. A default ProcessInfo fails all of these.
            return (fPid != -1 && !fIsAttached && !fIsKernelThread && fCmdLine != null && fCmdLine.length > 0);
        }
    }

    private static final String FOLLOW_FORK_MIN_VERSION = "7.10"; //$NON-NLS-1$

    // The peer node whose processes are listed
    protected IPeerNode fPeerNode;
    // The tree viewer of the dialog
    protected TreeViewer fViewer;
    // this flag is set after creating the content, only then
    // calls to validate() lead to enabling the buttons, otherwise
    // the buttons are still null
    private boolean doValidation;
    // The selection from the tree
    private IProcessContextNode fResult;
    // The commandline resp. process info map
    protected final Map<IProcessContextNode, TCFTask<ProcessInfo>> fProcessInfoMap = new HashMap<IProcessContextNode, TCFTask<ProcessInfo>>();
    // An optional pattern
    protected String fInitialPattern;
    // The filtered tree
    protected FilteredTree fFilteredTree;
    // The pattern before the dialog got closed
    private String fPattern;
    // Whether the advanced button has been chosen
    private boolean fAdvanced;
    // Set while refreshing to ensure that there is some text displayed
    protected boolean fRefreshing;
    // Complete commandline text in multi line. Only updated when selection changes to 1 element
    private Text fCmdLineText;
    // Checkbox for non-stop mode
    protected Button fNonStopModeCheckbox;
    // Non-stop mode checkbox choices
    protected Properties fNonStopModeChoices;
    // Checkbox for follow-fork mode
    protected Button fFollowForkModeCheckbox;
    // Follow-fork mode checkbox choices
    protected Properties fFollowForkModeChoices;

    // Current selection structured selection
    protected ISelection fCurrentSelection;

    /**
     * This dialog needs to be resized, use all the space it can get. We
     * do not want a small one ...
     *
     * @see org.eclipse.tcf.te.ui.jface.dialogs.CustomTitleAreaDialog#isResizable()
     */
    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * Get the dialog settings store to use when placing dialog to default position.
     *
     * Override for additional functionality.
     *
     * @return IDialogSettings or <code>null</code> to disable the feature.
     */
    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        return getDialogSettings();
    }

    /**
     * Constructor.
     */
    public ProcessSelectionDialog(
                    Shell shell, IPeerNode peerNode, String initialPattern,
                    Properties nonStopModeChoices, Properties followForkChoices, ISelection defaultSelection) {
        super(shell, null);
        fPeerNode = peerNode;
        fInitialPattern = initialPattern;
        fNonStopModeChoices = nonStopModeChoices;
        fFollowForkModeChoices = followForkChoices;
        fCurrentSelection = defaultSelection;
    }

    /**
     * Creates the advanced, OK and cancel buttons.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Create the "advanced" button first
        createButton(parent, IDialogConstants.CLIENT_ID, Messages.ProcessSelectionDialog_advanced_text, false);
        // Create the standard "OK" and "CANCEL" buttons
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void createDialogAreaContent(Composite parent) {
        super.createDialogAreaContent(parent);

        // Dialog title
        setDialogTitle(Messages.ProcessSelectionDialog_title);
        // Set the title of the title area
        setTitle(Messages.ProcessSelectionDialog_instruction);

        Composite panel = new Composite(parent, SWT.NONE);
        {
            GridLayout layout = new GridLayout(1, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            panel.setLayout(layout);
            panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }

        // Filter label, refresh button and filtered tree of the peer's processes
        {
            Composite labelComp = new Composite(panel, SWT.NONE);
            GridLayoutFactory.fillDefaults().numColumns(2).applyTo(labelComp);
            GridDataFactory.defaultsFor(labelComp).align(SWT.FILL, SWT.CENTER).applyTo(labelComp);
            Label filterLabel = new Label(labelComp, SWT.NONE);
            filterLabel.setText(Messages.ProcessSelectionDialog_patternlabel);
            GridDataFactory.defaultsFor(filterLabel).applyTo(filterLabel);
            Button refreshBtn = new Button(labelComp, SWT.PUSH);
            refreshBtn.setText(Messages.ProcessSelectionDialog_refreshBtnLabel);
            refreshBtn.setToolTipText(Messages.ProcessSelectionDialog_refreshBtnTooltip);
            GridDataFactory.defaultsFor(refreshBtn).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(refreshBtn);
            refreshBtn.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    handleRefresh();
                }
            });

            PatternFilter filter = new PatternFilter() {
                @Override
                public boolean isElementSelectable(Object element) {
                    // Only attachable processes can be selected through the filter's quick
                    // selection.
                    return isValid(element);
                }

                @Override
                protected boolean isLeafMatch(Viewer viewer, Object element) {
                    // check if matching and accept if unattached process
                    return super.isLeafMatch(viewer, element) && isAttachable(element);
                }
            };

            // Allow a leading wildcard in the filter pattern
            filter.setIncludeLeadingWildcard(true);
            // This special pattern string is read by PatternFilter as a switch, not as filter
            // text. It makes the filter keep calling isLeafMatch while the filter box is empty, so
            // processes that cannot be attached are hidden from the start, not only after typing.
            filter.setPattern("org.eclipse.ui.keys.optimization.false"); //$NON-NLS-1$
            fFilteredTree = new FilteredTree(panel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, filter, true);
            fViewer = fFilteredTree.getViewer();

            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.minimumHeight = 250;
            gd.minimumWidth = 300;
            gd.heightHint = 300;
            gd.widthHint = 300;
            fFilteredTree.setLayoutData(gd);
            fFilteredTree.setQuickSelectionMode(true);

            if (fInitialPattern != null && fInitialPattern.length() > 0) {
                Display.getCurrent().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the dialog is built so the filter control exists. Selecting
                        // the whole text lets the first keystroke replace the initial pattern.
                        Text filterControl = fFilteredTree.getFilterControl();
                        filterControl.setText(fInitialPattern);
                        filterControl.setSelection(0, fInitialPattern.length());
                    }
                });
            }
        }

        fViewer.setContentProvider(new ContentProvider() {
            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                // New input means new nodes, so cached info keyed by the old nodes is dropped.
                // Every setupData call goes through here and clears the cache.
                fProcessInfoMap.clear();
                super.inputChanged(viewer, oldInput, newInput);
            }

            /* Return only a warning that things are happening ...
             */
            @Override
            public Object[] getElements(Object inputElement) {
                // While refreshing, the tree shows one placeholder string. Strings have no
                // children and are never valid, so nothing can be selected or attached meanwhile.
                if (fRefreshing) {
                    return new Object[] { Messages.ProcessSelectionDialog_pendingMsg };
                }
                else {
                    return super.getElements(inputElement);
                }
            }

            @Override
            public boolean hasChildren(Object element) {
                // avoid expansion handles
                if (element instanceof IProcessContextNode || element instanceof String) {
                    return false;
                }
                return super.hasChildren(element);
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof IProcessContextNode || parentElement instanceof String) {
                    return new Object[0];
                } else {
                  Object[] children = super.getChildren(parentElement);
                  // trigger initialization of process info cache
                  for (Object o : children) {
                      if (o instanceof IProcessContextNode) {
                          // Creating the task already starts the fetch on the TCF dispatch thread.
                          // Labels and validation asked for later then usually find a finished
                          // result instead of waiting.
                          getProcessInfoTask((IProcessContextNode) o);
                      }
                  }
                  return children;
                }
            }
        });

        final ILabelProvider lp = new LabelProviderDelegate();
        ProcessLabelProvider provider = new ProcessLabelProvider(lp);
        fViewer.setLabelProvider(provider);
        ClippedCellToolTip.enableFor(fViewer);

        fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                validate();
                updateCmdLineText();
                updateDebugOptionsSelection();
            }
        });

        fViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                if (event.getSelection() instanceof IStructuredSelection && ((IStructuredSelection) event.getSelection()).size() > 0) {
                    Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
                    if (isValid(selected)) {
                        okPressed();
                    }
                }
            }
        });

        // Use case-insensitive sorting
        fViewer.setSorter(new TreeViewerSorterCaseInsensitive());

        fCmdLineText = new Text(panel, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Leaves room for about three lines of the selected command line.
        gd.heightHint = convertHeightInCharsToPixels(3);
        fCmdLineText.setLayoutData(gd);

        // Show follow-fork-mode only for GDB versions supporting it
        boolean followForkEnabled = WRLinuxUIUtils.compareVersions(FOLLOW_FORK_MIN_VERSION, WRLinuxUIUtils.getGDBVersion(fPeerNode)) <= 0;
        Composite debugModesPanel = new Composite(panel, SWT.NONE);
        // Two columns only when both checkboxes are shown.
        GridLayoutFactory.fillDefaults().numColumns(followForkEnabled ? 2 : 1).spacing(0, 0).margins(0, 0).applyTo(debugModesPanel);
        GridDataFactory.defaultsFor(debugModesPanel).align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(debugModesPanel);

        // Create debugger options - non-stop mode
        fNonStopModeCheckbox = new Button(debugModesPanel, SWT.CHECK);
        fNonStopModeCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fNonStopModeCheckbox.setText(Messages.ProcessSelectionDialog_nonStopMode_checkbox_name);
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        fNonStopModeCheckbox.setSelection(store.getBoolean("wrlaunch.wrl.nonstopmode")); //$NON-NLS-1$

        // Create debugger options - follow-fork-mode
        if (followForkEnabled) {
            fFollowForkModeCheckbox = new Button(debugModesPanel, SWT.CHECK);
            fFollowForkModeCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            fFollowForkModeCheckbox.setText(Messages.ProcessSelectionDialog_followForkMode_checkbox_name);
            fFollowForkModeCheckbox.setSelection(store.getBoolean("wrlaunch.wrl.followforkmode")); //$NON-NLS-1$
            fFollowForkModeCheckbox.setVisible(followForkEnabled);
            fFollowForkModeCheckbox.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (e.getSource() instanceof Button) {
                        // enforce false -> true
                        if (fFollowForkModeCheckbox.getSelection()) {
                            // Follow-fork requires non-stop, so checking follow-fork also checks
                            // non-stop. Unchecking non-stop does not clear follow-fork.
                            fNonStopModeCheckbox.setSelection(true);
                        }
                    }
                }
            });
        }

        // Listen to process model changes to refresh the viewer
        EventManager.getInstance().addEventListener(this, ChangeEvent.class);
        restoreWidgetValues();
        setupData();
        applyDialogFont(panel);

        // Set last, after setupData, so no validate call runs while the button bar is still
        // missing.
        this.doValidation = true;
    }

    /**
     * Retrieve cached process information. Create it if not available.
     *
     * @param pcn The {@link IProcessContextNode}
     */
    TCFTask<ProcessInfo> getProcessInfoTask(IProcessContextNode pcn) {
        // One task per node, so repeated label, filter and validation calls share one fetch.
        TCFTask<ProcessInfo> pit = fProcessInfoMap.get(pcn);
        if (pit == null) {
            pit = createProcessInfoTask(pcn);
            fProcessInfoMap.put(pcn, pit);
        }
        return pit;
    }

    /*
     * General access to cached process info
     */
    ProcessInfo getProcessInfo(IProcessContextNode pcn) {
        TCFTask<ProcessInfo> pit = getProcessInfoTask(pcn);
        try {
            // Waits at most one second for the fetch. On timeout or failure a default ProcessInfo
            // is returned, with fPid -1, so canAttach is false and the label shows only the name.
            // The task stays in the map, so a later call can still get the finished result.
            return pit.get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            return new ProcessInfo();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        // This triggers the content creation and only afterwards the buttons are
        // available
        Control control = super.createContents(parent);
        // The first real validation happens here, once the buttons exist, so OK and advanced start
        // disabled unless a valid default selection applies.
        validate();

        return control;
    }

    /**
     * Enables the OK and advanced buttons only if exactly one attachable
     * process is selected.
     */
    protected void validate() {
        // The OK and advanced buttons do not exist until createContents has run. Selection events
        // fired during content creation must not reach getButton.
        if (!doValidation) {
            return;
        }

        boolean valid = false;
        ISelection selection = fViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            final IStructuredSelection ss = (IStructuredSelection)selection;
            // only allow singular selection for attachment
            if (ss.size() == 1) {
                // Return elements in selection
                if (isValid(ss.getFirstElement())) {
                    valid = true;
                }
            }
        }

        if (valid) {
            setErrorMessage(null);
            // Only a valid selection is remembered. Invalid selections leave the previous one,
            // which setupData restores after a refresh.
            fCurrentSelection = selection;
        }

        Button okButton = getButton(IDialogConstants.OK_ID);
        okButton.setEnabled(valid);
        Button advancedButton = getButton(IDialogConstants.CLIENT_ID);
        advancedButton.setEnabled(valid);
    }

    protected void updateCmdLineText() {
        IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
        if (selection.size() == 0) {
            fCmdLineText.setText(""); //$NON-NLS-1$
        }
        else if (selection.size() == 1) {
            Object element = selection.getFirstElement();
            if (element instanceof IProcessContextNode) {
                ProcessInfo pi = getProcessInfo((IProcessContextNode) element);
                fCmdLineText.setText(pi.fCmdLine != null ? formatCmdLine(pi.fCmdLine) : ""); //$NON-NLS-1$
            }
        }
    }

    protected void updateDebugOptionsSelection() {
        IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
        if (selection.size() == 0) {
            fNonStopModeCheckbox.setEnabled(false);
            if (fFollowForkModeCheckbox != null) {
                fFollowForkModeCheckbox.setEnabled(false);
            }
        }
        else if (selection.size() == 1) {
            Object element = selection.getFirstElement();
            if (element instanceof IProcessContextNode) {
                ProcessInfo pi = getProcessInfo((IProcessContextNode) element);

                // Choices are remembered per process, keyed by the decimal pid, e.g. "1234".
                // Without a remembered value the plugin preference is used.
                String lastValue = fNonStopModeChoices.getProperty(String.valueOf(pi.fPid));
                if (lastValue != null) {
                    fNonStopModeCheckbox.setSelection(Boolean.parseBoolean(lastValue));
                }
                else {
                    IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
                    fNonStopModeCheckbox.setSelection(store.getBoolean("wrlaunch.wrl.nonstopmode")); //$NON-NLS-1$
                }
                fNonStopModeCheckbox.setEnabled(true);

                if (fFollowForkModeCheckbox != null) {
                    lastValue = fFollowForkModeChoices.getProperty(String.valueOf(pi.fPid));
                    if (lastValue != null) {
                        fFollowForkModeCheckbox.setSelection(Boolean.parseBoolean(lastValue));
                    }
                    else {
                        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
                        fFollowForkModeCheckbox.setSelection(store.getBoolean("wrlaunch.wrl.followforkmode")); //$NON-NLS-1$
                    }
                    fFollowForkModeCheckbox.setEnabled(true);
                }
            }
        }
    }

    protected void storeDebugOptionsChoices() {
        IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
        // Only a single selected process records choices; any other selection stores nothing.
        if (selection.size() == 1) {
            Object element = selection.getFirstElement();
            if (element instanceof IProcessContextNode) {
                ProcessInfo pi = getProcessInfo((IProcessContextNode) element);
                // Writes into the Properties objects passed to the constructor. The caller reads
                // them back through the getters after the dialog closes.
                fNonStopModeChoices.setProperty(String.valueOf(pi.fPid), String.valueOf(fNonStopModeCheckbox.getSelection()));
                if (fFollowForkModeCheckbox != null) {
                    fFollowForkModeChoices.setProperty(String.valueOf(pi.fPid), String.valueOf(fFollowForkModeCheckbox.getSelection()));
                }
            }
        }
    }

    /**
     * Format an array of ProcessInfo cmdLine strings in a single string.
     */
    String formatCmdLine(String[] argv) {
        StringBuilder buf = new StringBuilder();
        boolean needSpace = false;
        // Arguments are joined by single spaces, and an argument with a space is quoted: {"ls",
        // "-l", "my dir"} becomes ls -l "my dir". Only the space character triggers quoting. An
        // empty array gives "".
        for (String arg : argv) {
           if (needSpace) {
              buf.append(' ');
           }
           else {
              needSpace = true;
           }
           boolean hasSpace = arg.indexOf(' ') >= 0;
           if (hasSpace) {
              buf.append('"');
           }
           buf.append(arg);
           if (hasSpace) {
              buf.append('"');
           }
        }
        return buf.toString();
    }

    /**
     * Checks whether the provided object is an attachable process.
     *
     * @param selection The process node or other object.
     * @return <code>True</code> if the provided object is an attachable process, <code>False</code> otherwise.
     */
    protected boolean isAttachable(Object selection) {
        if (!(selection instanceof IProcessContextNode)) {
            return false;
        }

        IProcessContextNode pcn = (IProcessContextNode)selection;
        return canAttach(pcn);
    }

    /**
     * Checks whether the provided object is an attached process.
     *
     * @param selection The process node or other object.
     * @return <code>True</code> if the provided object is an attached process, <code>False</code> otherwise.
     */
    protected boolean isAttached(Object selection) {
        if (!(selection instanceof IProcessContextNode)) {
            return false;
        }

        IProcessContextNode pcn = (IProcessContextNode)selection;
        return isAttached(pcn);
    }

    /**
     * Checks whether the provided object is a process that can be debugged with GDB.
     *
     * @param selection The process node or other object.
     * @return {@code True} if the provided object can be debugged with GDB, {@code False} otherwise.
     */
    protected boolean isValid(Object selection) {
        if (!(selection instanceof IProcessContextNode)) {
            return false;
        }

        IProcessContextNode pcn = (IProcessContextNode) selection;
        ProcessInfo pi = getProcessInfo(pcn);

        return pi.canAttach();
    }

    /**
     * Checks whether the provided process node can be attached to.
     *
     * @param pcn The process node.
     * @return <code>True</code> if the process can be attached to, <code>False</code> otherwise.
     */
    protected boolean canAttach(IProcessContextNode pcn) {
        ProcessInfo pi = getProcessInfo(pcn);
        return pi.canAttach();
    }

    /**
     * Checks whether the provided node represents an attached process.
     *
     * @param pcn The process node
     * @return <code>True</code> if the process has already been attached to, <code>False</code> otherwise.
     */
    protected boolean isAttached(IProcessContextNode pcn) {
        ProcessInfo pi = getProcessInfo(pcn);
        return pi.fIsAttached;
    }

    @Override
    protected void dispose() {
        // Async runnables and the refresh callback test fViewer for null to detect a disposed
        // dialog. It is cleared before the event listener is removed.
        fViewer = null;
        EventManager.getInstance().removeEventListener(this);
        super.dispose();
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void eventFired(EventObject event) {
        if (event instanceof ChangeEvent) {
            final ChangeEvent e = (ChangeEvent)event;
            if ("changed".equals(e.getEventId()) //$NON-NLS-1$
                    && (e.getSource() instanceof IRuntimeModel
                            || e.getSource() instanceof IProcessContextNode)) {
                // Only changes belonging to this dialog's peer are handled, compared by identity.
                IPeerNode node = Platform.getAdapterManager().getAdapter(e.getSource(), IPeerNode.class);
                if (node == fPeerNode) {
                    // Events can arrive off the UI thread, so the cache and the viewer are only
                    // touched through the display.
                    getShell().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (fViewer == null) return;
                            if (e.getSource() instanceof IProcessContextNode) {
                                // Drops the stale info for the changed node and starts a new fetch
                                // before the refresh, so the redrawn label reads current data.
                                fProcessInfoMap.remove(e.getSource());
                                getProcessInfo((IProcessContextNode) e.getSource());
                            }
                            fViewer.refresh(e.getSource(), true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Setup the data. Triggers a single refresh step.
     */
    @SuppressWarnings("synthetic-access")
    private void setupData() {
        // Must be set before setInput so the content provider answers with the pending message
        // while the model reloads.
        fRefreshing = true;
        fViewer.setInput(fPeerNode);
        fViewer.expandAll();
        // The runtime model and its refresh service are used on the TCF dispatch thread, not on
        // the UI thread.
        Protocol.invokeLater(new Runnable() {
            @Override
            public void run() {
                IRuntimeModelRefreshService refresh = ModelManager.getRuntimeModel(fPeerNode).getService(
                                IRuntimeModelRefreshService.class);
                refresh.refresh(new Callback() {
                    @Override
                    protected void internalDone(Object caller, IStatus status) {
                        // The dialog may have been disposed while the refresh ran. In that case
                        // fViewer is null and the result is ignored.
                        if (fViewer != null) {
                            getShell().getDisplay().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared before refresh so getElements returns the real
                                    // process list again.
                                    fRefreshing = false;
                                    // Checked again because the dialog can close between
                                    // scheduling and running this runnable.
                                    if (fViewer != null) {
                                        fViewer.expandAll();
                                        fViewer.refresh(true);
                                        // Restores the default selection given to the constructor,
                                        // or the last valid selection made before a refresh.
                                        if (fCurrentSelection != null) {
                                            fViewer.setSelection(fCurrentSelection);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, 1);
            }
        });
    }

    /*
     * Handle refresh: reload the process list.
     */
    protected void handleRefresh() {
        setupData();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#buttonPressed(int) - <code>protected</code>
     */
    @Override
    protected void buttonPressed(int buttonId) {
        // Remember whether advanced is selected
        fAdvanced = buttonId == IDialogConstants.CLIENT_ID;
        // If yes, continue with OK.
        if (fAdvanced) {
            // Advanced behaves exactly like OK, including storing the choices; isAdvanced then
            // tells the caller which was used. Any other button resets fAdvanced to false.
            buttonId = IDialogConstants.OK_ID;
        }

        if (buttonId == IDialogConstants.OK_ID) {
            storeDebugOptionsChoices();
        }

        super.buttonPressed(buttonId);
    }

    @Override
    protected void okPressed() {
        // Get the structure selected process
        fResult = (IProcessContextNode) ((IStructuredSelection) fViewer.getSelection()).getFirstElement();
        // Remember the pattern
        fPattern = fFilteredTree.getFilterControl().getText().trim();
        // Go ahead
        super.okPressed();
    }

    ProcessInfo getProcessInfo() {
        if (fResult == null) {
            return null;
        }

        ProcessInfo pi = getProcessInfo(fResult);
        // A negative pid means the info was never fetched, e.g. the one-second wait ran out.
        // Callers get null instead of an empty record.
        if (pi.fPid < 0) {
            return null;
        }

        return pi;
    }

    /**
     * Return the result which has been selected.
     *
     * @return The process context node.
     */
    public IProcessContextNode getResult() {
        return fResult;
    }

    /**
     * Return the pattern which has been used.
     *
     * @return The pattern used.
     */
    public String getPattern() {
        return fPattern;
    }

    /**
     * Return the (modified) non-stop modes choices.
     */
    public Properties getNonStopModeChoices() {
        return fNonStopModeChoices;
    }

    /**
     * Return the (modified) follow-fork choices.
     */
    public Properties getFollowForkModeChoices() {
        return fFollowForkModeChoices;
    }

    /**
     * Return whether the regular attach or the advanced attach should still be
     * performed.
     *
     * @return <code>True</code> in case of advanced, <code>False</code> else.
     */
    public boolean isAdvanced() {
        return fAdvanced;
    }

    /*
     * Create async task to fetch process information
     */
    private static TCFTask<ProcessInfo> createProcessInfoTask(final IProcessContextNode pcn) {
        return new TCFTask<ProcessInfo>() {
            @Override
            public void run() {
                ProcessInfo pi = new ProcessInfo();
                ISysMonitor.SysMonitorContext smc = pcn.getSysMonitorContext();
                pi.fName = pcn.getName();
                String[] cmdline = (String[]) pcn.getProperty("cmdline"); //$NON-NLS-1$
                pi.fCmdLine = cmdline;
                // The first argument is kept separately; an empty or missing command line leaves
                // it null.
                if (cmdline != null && cmdline.length > 0) {
                    pi.fArgv0 = cmdline[0];
                }
                if (smc != null) {
                    pi.fFile = smc.getFile();
                    pi.fPid = smc.getPID();
                    pi.fCwd = smc.getCurrentWorkingDirectory();
                    pi.fUser = smc.getUserName();
                    // A process counts as attached when it already has a tracer or is in the
                    // traced-stop state "t". Such processes are drawn in gray and are never
                    // attachable.
                    pi.fIsAttached = smc.getTracerPID() > 0 || "t".equals(smc.getState()); //$NON-NLS-1$
                    pi.fExePath = (String)smc.getProperties().get("Exe"); //$NON-NLS-1$
                    Object exeType = smc.getProperties().get("ExeType"); //$NON-NLS-1$
                    if (exeType != null) {
                        // Only an Integer equal to 1 marks a kernel thread. Any other value,
                        // including another numeric type holding 1, does not.
                        pi.fIsKernelThread = Integer.valueOf(1).equals(exeType);
                    }
                    else {
                        // if a process doesn't define commandline, it is most likely a kernel thread
                        // this could get somewhat inaccurate when a process completely overwrites its
                        // context. examples are stty or lspci
                      pi.fIsKernelThread = cmdline == null;
                    }
                }
                done(pi);
            }
        };
    }

    /*
     * Create process information synchronously
     */
    static ProcessInfo createProcessInfo(IProcessContextNode pcn) {
        // Builds a fresh task outside the cache and waits up to one second. Unlike getProcessInfo,
        // it returns null, not a default record, on timeout or failure.
        TCFTask<ProcessInfo> pit = createProcessInfoTask(pcn);
        try {
            return pit.get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }
}
