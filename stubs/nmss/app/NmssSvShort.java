/* Stand-in for the security SDK's secure short (README: stand-ins); see NmssSvBase. */
package nmss.app;

public class NmssSvShort extends NmssSvBase {
    public NmssSvShort() {
        super(false);
    }

    public NmssSvShort(boolean asString) {
        super(asString);
    }

    public void set(short value) {
        store(value);
    }

    public void add(short value) {
        set((short) (get() + value));
    }

    public void sub(short value) {
        set((short) (get() - value));
    }

    public short get() {
        return (short) load();
    }
}
