package keepalive;

/**
 * The keep-alive triggers (AliveWorker's runs, AliveReceiver's broadcasts) report here; the time
 * of the last one tells how recently the app was woken.
 */
public final class KeepAlive {
    public static volatile long lastTriggered;

    public static void onTriggered() {
        lastTriggered = System.currentTimeMillis();
    }
}
