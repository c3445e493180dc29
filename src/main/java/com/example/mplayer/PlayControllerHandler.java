/*
 * Clears the controller's seeking flag when message 10 arrives, which seek posts one second ahead,
 * and ignores other messages. The controller is held weakly, so if it has been collected the
 * message does nothing.
 */
package com.example.mplayer;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class PlayControllerHandler extends Handler {

    private WeakReference controllerRef;

    public PlayControllerHandler(PlayController controller){
        controllerRef = new WeakReference(controller);
    }

    @Override
    public final void handleMessage(Message msg) {
        PlayController controller = (PlayController) controllerRef.get();
        if (controller != null) {
            switch (msg.what) {
                case 10:
                    controller.seeking = false;
                    return;
                default:
            }
        }
    }
}
