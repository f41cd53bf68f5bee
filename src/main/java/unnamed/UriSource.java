package unnamed;

import android.net.Uri;

import androidx.compose.runtime.Composer;

import com.velvonor.file.explorer.apkx.ApkxContentKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The content ApkxActivity sets: the install screen of the package file at uri (kind 0).
 */
public final class UriSource implements Function2<Composer, Integer, Unit> {
    public final Uri uri;
    public final int kind;
    public final byte flags;

    public UriSource(Uri uri, int kind, byte flags) {
        this.uri = uri;
        this.kind = kind;
        this.flags = flags;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // Nothing it reads has changed: the group is kept as it is.
        if ((changed & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            ApkxContentKt.ApkxContent(uri, composer, 0);
        }
        return Unit.INSTANCE;
    }
}
