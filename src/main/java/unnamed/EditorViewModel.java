package unnamed;

import androidx.lifecycle.ViewModel;

/** The editor screen's view model. */
public final class EditorViewModel extends ViewModel {
}
