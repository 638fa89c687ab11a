/* Stand-in for the security SDK's secure byte (README: stand-ins); see NmssSvBase. */
package nmss.app;

public class NmssSvByte extends NmssSvBase {
    public NmssSvByte() {
        super(false);
    }

    public NmssSvByte(boolean asString) {
        super(asString);
    }

    public void set(byte value) {
        store(value);
    }

    public void add(byte value) {
        set((byte) (get() + value));
    }

    public void sub(byte value) {
        set((byte) (get() - value));
    }

    public byte get() {
        return (byte) load();
    }
}
