/*
 * Ad callback that ignores failures; its constructor argument is not kept.
 */
package ads;

import common.AdCallback;

public class NoOpAdCallback extends AdCallback {

    public NoOpAdCallback(int i) {
    }

    @Override
    public void onFailed(String error) {
    }
}
