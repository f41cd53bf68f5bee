package ads;

import android.app.Activity;

public interface ActivityAdHandler {
    void handle(Activity activity, ActivityAdListener adCallback);
}
