/* Stand-in for the security SDK's secure double (README: stand-ins); see NmssSvBase. */
package nmss.app;

public class NmssSvDouble extends NmssSvBase {
    public NmssSvDouble() {
        super(false);
    }

    public NmssSvDouble(boolean asString) {
        super(asString);
    }

    public void set(double value) {
        store(Double.doubleToLongBits(value));
    }

    public void add(double value) {
        set((double) (get() + value));
    }

    public void sub(double value) {
        set((double) (get() - value));
    }

    public double get() {
        return Double.longBitsToDouble(load());
    }
}
