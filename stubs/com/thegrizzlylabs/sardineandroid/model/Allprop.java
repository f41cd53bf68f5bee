// Stand-in for sardine-android's Allprop (served only by JitPack, not by Maven Central): asks a
// PROPFIND for all properties.
package com.thegrizzlylabs.sardineandroid.model;

public class Allprop {
}
