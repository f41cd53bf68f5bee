/*
 * An ad-loading callback that takes all of its behavior from NoOpAdCallback with argument 1 and
 * does not keep the fragment.
 */
package app.analyze;

import ads.NoOpAdCallback;

public class AnalyzeItemBase extends NoOpAdCallback {
    public AnalyzeItemBase(AnalyzeFragment fragment) {
        super(1);
    }
}
