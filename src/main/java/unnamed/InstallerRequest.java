/*
 * Adapts a ready-made intent to the activity-result API. The Unit input is ignored, and the raw
 * result code and data come back wrapped together.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

import kotlin.Unit;

/** Starts a given intent for its result (kind 1: the installer's confirmation). */
public final class InstallerRequest extends ActivityResultContract<Unit, Object> {
    public final int kind;
    public final Intent intent;

    public InstallerRequest(int kind, Intent intent) {
        this.kind = kind;
        this.intent = intent;
    }

    @Override
    public Intent createIntent(Context context, Unit input) {
        // Returns the same intent object on every launch, so each launch reuses it.
        return intent;
    }

    @Override
    public Object parseResult(int resultCode, Intent data) {
        return new ActivityResult(resultCode, data);
    }
}
