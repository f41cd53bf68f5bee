package ux

/**
 * Features of the account screens that a build may leave out.
 */
object FeatureFlags {
    /** The account centre's extras (Huawei ID); this build has them. */
    const val isEnabled = true
}
