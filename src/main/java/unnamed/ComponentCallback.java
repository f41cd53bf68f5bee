package unnamed;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;

/** Activity results: kind 1 closes the activity that asked (PiConfirmActivity) once the result is in. */
public final class ComponentCallback implements ActivityResultCallback<Object> {
    public final int kind;
    public final Object target;

    public ComponentCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        ((Activity) target).finish();
    }
}
