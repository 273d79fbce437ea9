package unnamed;

/**
 * The marker that ScoreRow's constructor takes and does not use.
 */
class ScoreRowMarker {
}
