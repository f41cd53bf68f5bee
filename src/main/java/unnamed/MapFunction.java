package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Whether a backup list has no entries (kind 7). */
public final class MapFunction implements Function1<List<BackupEntry>, Boolean> {
    public final int kind;

    public MapFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Boolean invoke(List<BackupEntry> entries) {
        return entries.isEmpty();
    }
}
