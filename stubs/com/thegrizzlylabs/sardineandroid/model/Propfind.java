// Stand-in for sardine-android's Propfind (served only by JitPack, not by Maven Central): the body of
// a PROPFIND request.
package com.thegrizzlylabs.sardineandroid.model;

public class Propfind {
    private Allprop allprop;

    public void setAllprop(Allprop allprop) {
        this.allprop = allprop;
    }

    public String toXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\">"
                + (allprop != null ? "<D:allprop/>" : "<D:prop/>") + "</D:propfind>";
    }
}
