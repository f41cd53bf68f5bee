/*
 * Holds the referrals returned for one path together with their flags; ReferralFlag gives each
 * flag its bit value through BitValued.
 */
package smb.dfs;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import util.bitflags.BitValued;

/**
 * Class that encapsulates a list of {@link Referral}s
 */
public class ReferralInfo {
    /**
     * referrals starts empty, while flags stays null until assigned.
     */
    public List<Referral> referrals = new ArrayList<>();
    public EnumSet<ReferralFlag> flags;
    public String path;

    public ReferralInfo(String path) {
        this.path = path;
    }

    public enum ReferralFlag implements BitValued<ReferralFlag> {
        /**
         * Each flag is a distinct single bit, so flags combine with OR: 0x1|0x4 = 0x5 means
         * ReferralServers plus TargetFailback.
         */
        ReferralServers(0x1),
        StorageServers(0x2),
        TargetFailback(0x4);

        public long value;

        ReferralFlag(long value) {
            this.value = value;
        }

        @Override
        public long getValue() {
            return value;
        }

    }
}
