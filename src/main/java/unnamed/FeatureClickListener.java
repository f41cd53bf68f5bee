package unnamed;

/** Hears a tap on one feature of the pro feature list (ProFeaturesView); feature is its text's string id. */
public interface FeatureClickListener {
    void onFeatureClick(int feature);
}
