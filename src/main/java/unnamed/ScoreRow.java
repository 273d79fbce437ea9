package unnamed;

class ScoreRow {
    String label;             /** Text of the row */
    String hint;              /** Hint text of the row */
    String key;               /** Key of the row */
    private final TitleScreen owner;

    /**
     * marker is not used; this only forwards to the private constructor.
     */
    ScoreRow(TitleScreen owner, ScoreRowMarker marker) {
        this(owner);
    }

    private ScoreRow(TitleScreen owner) {
        this.owner = owner;
    }
}
