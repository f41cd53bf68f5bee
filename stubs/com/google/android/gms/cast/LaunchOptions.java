// Stand-in for Google Play services Cast (com.google.android.gms:play-services-cast), which no
// public registry serves: how a receiver app is launched.
package com.google.android.gms.cast;

public class LaunchOptions {
}
