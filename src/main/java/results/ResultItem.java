package results;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the app analysis. type: -1 ad, 0 header, 1 target SDK, 2 min SDK, 3 native libraries,
 * 4 installer, 5 install location, 6 signature algorithm. A row groups the packages by their value,
 * largest group first once sorted.
 */
public class ResultItem {
    public final int type;
    public final Map<String, List<String>> groups = new LinkedHashMap<>();

    public ResultItem(int type) {
        this.type = type;
    }

    public void add(String value, String packageName) {
        List<String> list = groups.get(value);
        if (list == null) {
            list = new ArrayList<>();
            groups.put(value, list);
        }
        list.add(packageName);
    }

    /** Orders the groups by size, largest first. */
    public void sort() {
        List<Map.Entry<String, List<String>>> entries = new ArrayList<>(groups.entrySet());
        entries.sort((a, b) -> Integer.compare(b.getValue().size(), a.getValue().size()));
        groups.clear();
        for (Map.Entry<String, List<String>> e : entries) {
            groups.put(e.getKey(), e.getValue());
        }
    }
}
