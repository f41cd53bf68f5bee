package ads;

/**
 * An ad to load; when it fails, {@link #next} is tried in its place.
 */
public class AdItem {
    public int type;

    public int source;

    public String id;

    public int adChoicesPlacement = 1;

    public int layoutId;

    public AdItem next;

    @Override
    public String toString() {
        return "AdItem【type=" + type + ", source=" + source + ", id=" + id
                + ", adChoicesPlacement=" + adChoicesPlacement
                + ", adViewSize=null"
                + ", layoutId=" + layoutId
                + ", next=" + next
                + "】";
    }
}
