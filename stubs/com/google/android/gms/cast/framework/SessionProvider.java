// Stand-in for Google Play services Cast (play-services-cast-framework), which no public registry
// serves: a provider of cast sessions of another kind.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
