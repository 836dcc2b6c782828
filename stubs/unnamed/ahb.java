/*
 * Stand-in for the media player library's DataSource under its short name ahb (a source of media
 * bytes), with its factory ahb.a, whose a() makes one.
 */
package unnamed;

public interface ahb {
    interface a {
        ahb a();
    }
}
