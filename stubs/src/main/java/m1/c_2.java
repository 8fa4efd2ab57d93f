// Stand-in for the ads SDK's initialization listener (no ad service is rebuilt here).
package m1;

public interface c_2 {

    /** Initialization finished. */
    void a(b_2 initializationStatus);
}
