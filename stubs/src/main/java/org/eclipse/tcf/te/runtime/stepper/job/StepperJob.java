/* Stand-in for Target Explorer's stepper job, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.stepper.job;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.stepper.StepperManager;
import org.eclipse.tcf.te.runtime.stepper.StepperManager.StepRef;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepContext;

/**
 * Runs the steps of a step group in order: each step is validated and executed, and its callback
 * awaited. The first error (or a cancel) stops the run; the steps done so far are rolled back in
 * reverse order and the error is reported to the callback and as the job result.
 */
public class StepperJob extends Job {
	private final String stepGroupId;
	private final IStepContext context;
	private final IPropertiesContainer data;
	private final ICallback callback;

	public StepperJob(String name, String stepGroupId, IStepContext context, IPropertiesContainer data, ICallback callback) {
		super(name);
		this.stepGroupId = stepGroupId;
		this.context = context;
		this.data = data;
		this.callback = callback;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		List<StepRef> steps = null;
		int done = 0;
		try {
			steps = StepperManager.getInstance().getSteps(stepGroupId);
			monitor.beginTask(getName(), steps.size());
			for (StepRef ref : steps) {
				if (monitor.isCanceled()) { status = Status.CANCEL_STATUS; break; }
				ref.step.validateExecute(context, data, ref, monitor);
				status = await(cb -> ref.step.execute(context, data, ref, monitor, cb));
				if (status.getSeverity() >= IStatus.ERROR) break; // error or cancel
				done++;
				monitor.worked(1);
			}
		} catch (CoreException e) {
			status = e.getStatus();
		}
		final IStatus error = status;
		if (error.getSeverity() >= IStatus.ERROR) {
			for (int i = done - 1; i >= 0; i--) {
				StepRef ref = steps.get(i);
				await(cb -> ref.step.rollback(context, data, error, ref, monitor, cb));
			}
		}
		monitor.done();
		if (callback != null) callback.done(this, status);
		return status;
	}

	private static IStatus await(Consumer<ICallback> action) {
		final CompletableFuture<IStatus> result = new CompletableFuture<IStatus>();
		try {
			action.accept(new Callback() {
				@Override
				protected void internalDone(Object caller, IStatus status) {
					result.complete(status != null ? status : Status.OK_STATUS);
				}
			});
			return result.get();
		} catch (Exception e) {
			return Status.error(e.getMessage() != null ? e.getMessage() : e.toString(), e);
		}
	}
}
