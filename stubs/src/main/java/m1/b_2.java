// Stand-in for the ads SDK's initialization status (no ad service is rebuilt here).
package m1;

public interface b_2 {
}
