package ux

/**
 * Features that a build may leave out.
 */
object FeatureFlags {
    /** The account centre's extras (Huawei ID); this build has them. */
    const val isEnabled = true

    /** Grids that fold to a number of rows (ui.FoldGridLayoutManager); this build has them. */
    const val foldEnabled = true
}
