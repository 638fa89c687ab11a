/* Stand-in for the security SDK's secure long (README: stand-ins); see NmssSvBase. */
package nmss.app;

public class NmssSvLong extends NmssSvBase {
    public NmssSvLong() {
        super(false);
    }

    public NmssSvLong(boolean asString) {
        super(asString);
    }

    public void set(long value) {
        store(value);
    }

    public void add(long value) {
        set((long) (get() + value));
    }

    public void sub(long value) {
        set((long) (get() - value));
    }

    public long get() {
        return load();
    }
}
