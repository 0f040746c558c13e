package com.tencent.ocr.sdk.fragment;

import com.tencent.ocr.sdk.holder.ProcessListener;

/**
 * Routes the state machine's events to this fragment.
 */
public class ProcessCallback implements ProcessListener {
    /**
     * The fragment that gets the state machine's events. It is fixed when built.
     */
    public final OcrBaseFragment fragment;

    public ProcessCallback(OcrBaseFragment fragment) {
        this.fragment = fragment;
    }
}
