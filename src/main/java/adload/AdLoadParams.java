package adload;

/**
 * What to load: the ad unit (slotId), the network (providerId) and the format (slotType).
 */
public class AdLoadParams {
    public String slotId;
    public int providerId;
    public int slotType;
}
