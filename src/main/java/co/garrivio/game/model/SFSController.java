/*
 * Lazily creates one shared SmartFox client. Synchronization makes concurrent callers receive the
 * same instance. clearSmartFox drops the reference, so the next getSFSClient builds a new client.
 */
package co.garrivio.game.model;

import sfs2x.client.SmartFox;

public class SFSController {

    private static SmartFox sfsClientInstance;

    synchronized static SmartFox getSFSClient() {
        if (sfsClientInstance == null) {
            sfsClientInstance = new SmartFox(DEBUG_SFS);
        }
        return sfsClientInstance;
    }

    synchronized static void clearSmartFox() {
        if (sfsClientInstance != null) {
            sfsClientInstance = null;
        }
    }

    private static final boolean DEBUG_SFS = false;

}
