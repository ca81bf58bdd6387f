package com.zenvoza.usdk.api;

/**
 * The default exit calls this at once, on the caller's thread.
 */
public interface IExitGameListener {

    /** The game closes itself. */
    void onExitGame();
}
