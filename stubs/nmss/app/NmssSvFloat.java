/* Stand-in for the security SDK's secure float (README: stand-ins); see NmssSvBase. */
package nmss.app;

public class NmssSvFloat extends NmssSvBase {
    public NmssSvFloat() {
        super(false);
    }

    public NmssSvFloat(boolean asString) {
        super(asString);
    }

    public void set(float value) {
        store(Float.floatToIntBits(value));
    }

    public void add(float value) {
        set((float) (get() + value));
    }

    public void sub(float value) {
        set((float) (get() - value));
    }

    public float get() {
        return Float.intBitsToFloat((int) load());
    }
}
