/*
 * Stand-in for the media player library's DefaultTrackSelector under its short name agk. A sound
 * file has one track, which the stand-in player always plays, so there is nothing to choose.
 */
package unnamed;

public final class agk {
    public agk() {
    }
}
