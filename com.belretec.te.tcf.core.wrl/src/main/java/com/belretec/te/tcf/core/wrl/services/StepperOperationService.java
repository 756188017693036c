package com.belretec.te.tcf.core.wrl.services;

/**
 * Stepper operation service reusing the TCF locator stepper operation service.
 */
public class StepperOperationService extends org.eclipse.tcf.te.tcf.locator.services.StepperOperationService {
}
