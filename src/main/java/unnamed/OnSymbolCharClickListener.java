package unnamed;

/** Listens to the symbol bar's taps (SymbolBarLayout.setOnSymbolCharClickListener). */
public interface OnSymbolCharClickListener {
}
