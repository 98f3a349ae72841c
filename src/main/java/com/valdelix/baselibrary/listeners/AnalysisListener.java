package com.valdelix.baselibrary.listeners;

/**
 * Receives data parsed from the drone link; id is a SwitchType code or a parser's own code.
 * Called on the main thread.
 */
public interface AnalysisListener {
    void data(int id, byte[] data);
}
