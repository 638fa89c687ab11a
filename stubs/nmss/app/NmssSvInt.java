/* Stand-in for the security SDK's secure int (README: stand-ins); see NmssSvBase. */
package nmss.app;

public class NmssSvInt extends NmssSvBase {
    public NmssSvInt() {
        super(false);
    }

    public NmssSvInt(boolean asString) {
        super(asString);
    }

    public void set(int value) {
        store(value);
    }

    public void add(int value) {
        set((int) (get() + value));
    }

    public void sub(int value) {
        set((int) (get() - value));
    }

    public int get() {
        return (int) load();
    }
}
