package com.belretec.shell.core.console;

import com.belretec.shell.core.interfaces.ICommand;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;

/**
 * Opens a command shell in the Console view: each line typed is run as the shell command
 * registered (extension point com.belretec.shell.core.commands) under its first words, and the
 * result or error is printed before the next prompt.
 */
public class ShellConsoleFactory implements IConsoleFactory {
	private static final String PROMPT = "shell> "; //$NON-NLS-1$

	@Override
	public void openConsole() {
		final IOConsole console = new IOConsole("Command Shell", null); //$NON-NLS-1$
		final IOConsoleOutputStream out = console.newOutputStream();
		final IOConsoleOutputStream err = console.newOutputStream();
		err.setColor(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
		Thread reader = new Thread("Command Shell") { //$NON-NLS-1$
			@Override
			public void run() {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(console.getInputStream()))) {
					out.write(PROMPT);
					for (String line; (line = in.readLine()) != null; out.write(PROMPT)) {
						if (line.isBlank()) continue;
						CompletableFuture<IStatus> result = new CompletableFuture<IStatus>();
						execute(line, result::complete);
						IStatus status = result.get();
						if (!status.getMessage().isEmpty()) (status.isOK() ? out : err).write(status.getMessage().replaceAll("\n$", "") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				} catch (Exception e) {
					Platform.getLog(ShellConsoleFactory.class).error("Command shell stopped", e); //$NON-NLS-1$
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Runs a command line: the words (a word may be quoted) that name a registered command, then
	 * its arguments. An unknown command is reported as error listing the command names.
	 */
	public static void execute(String line, ICommand.DoneExecute done) {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line); //$NON-NLS-1$
		while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
		StringBuilder names = new StringBuilder();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.belretec.shell.core.commands")) { //$NON-NLS-1$
			List<String> name = Arrays.asList(element.getAttribute("name").split(" ")); //$NON-NLS-1$ //$NON-NLS-2$
			if (words.size() >= name.size() && words.subList(0, name.size()).equals(name)) {
				try {
					((ICommand)element.createExecutableExtension("class")).execute(words.subList(name.size(), words.size()).toArray(new String[0]), done); //$NON-NLS-1$
				} catch (Exception e) {
					done.done(Status.error(String.valueOf(e.getMessage()), e));
				}
				return;
			}
			names.append("\n  ").append(element.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		done.done(Status.error("Unknown command: " + line.trim() + "\nCommands:" + names)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
