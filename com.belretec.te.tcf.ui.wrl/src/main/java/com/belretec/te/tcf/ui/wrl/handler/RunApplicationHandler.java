/*
 * Selects run mode, not debug, for launches that go through the shared application handler base
 * class.
 */
package com.belretec.te.tcf.ui.wrl.handler;

/**
 * Run Application Handler.
 */
public class RunApplicationHandler extends AbstractApplicationHandler {

    @Override
    protected String getLaunchMode() {
        return "run"; //$NON-NLS-1$
    }

}
