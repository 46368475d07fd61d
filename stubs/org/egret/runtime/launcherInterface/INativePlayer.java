// Stand-in for the Egret native runtime's player interface: only the handler type the app registers.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A handler the page calls by name with one message. */
    interface INativeInterface {
        void callback(String message);
    }
}
