/*
 * Selects debug mode for launches that go through the shared application handler base class.
 */
package com.belretec.te.tcf.ui.wrl.handler;

/**
 * Debug Application handler.
 */
public class DebugApplicationHandler extends AbstractApplicationHandler {

    @Override
    protected String getLaunchMode() {
        return "debug"; //$NON-NLS-1$
    }

}
