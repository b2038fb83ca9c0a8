// Stand-in for the rate-prompt library's button listener (not served as a jar): gets the
// DialogInterface button id of the tapped button.
package a.a.a;

public interface e {
    void a(int which);
}
