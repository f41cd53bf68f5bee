/*
 * Loads a bundled JSON asset that maps each permission name to a list of strings, which
 * AppInfoLoader joins into a protection level. If the asset can't be read or parsed, the error is
 * printed and descriptions stays null, which callers check.
 */
package app.info2;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class PermissionDescCache {
    public final Context context;
    public Map<String, List<String>> descriptions;

    public PermissionDescCache(Context context) {
        this.context = context;
        try (InputStream is = context.getAssets().open("appi_permission_data_assets.json")) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, List<String>>>(){}.getType();
            descriptions = gson.fromJson(new InputStreamReader(is), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
