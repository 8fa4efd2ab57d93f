// Stand-in for the ads SDK's ad error (no ad service is rebuilt here).
package g1;

public class b_2 {

    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String c() {
        return message;
    }
}
