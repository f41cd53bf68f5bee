/*
 * Contract for one tab of the app info screen: a title and its fragment.
 */
package app.info;

import androidx.fragment.app.Fragment;

public interface AppInfoTab {

    Fragment createFragment();

    String getName();
}
