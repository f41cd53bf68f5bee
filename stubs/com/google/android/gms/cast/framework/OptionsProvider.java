// Stand-in for Google Play services Cast (play-services-cast-framework), which no public registry
// serves: the app's cast settings, named in the manifest.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
