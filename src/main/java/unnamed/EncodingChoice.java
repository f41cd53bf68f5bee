package unnamed;

/** The encoding picked in the reopen-with-encoding dialog (null: none yet). */
public final class EncodingChoice {
    public final int kind;
    public String encoding;

    public EncodingChoice(int kind) {
        this.kind = kind;
    }
}
