// Stand-in for the ads SDK's load error (no ad service is rebuilt here).
package g1;

public class l_2 extends b_2 {

    public l_2(String message) {
        super(message);
    }
}
