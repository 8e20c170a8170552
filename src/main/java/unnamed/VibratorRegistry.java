/*
 * Keeps vibration entries in a list and vibrates the entry that matches an id.
 */
package unnamed;

public class VibratorRegistry {
    public final java.util.ArrayList entries = new java.util.ArrayList();

    /**
     * Linear scan: with duplicate ids the entry added first wins, and null means no match.
     */
    public final VibrationEntry findById(int id) {
        int i = 0;
        while (true) {
            java.util.ArrayList arrayList = this.entries;
            if (i >= arrayList.size()) {
                return null;
            }
            if (((VibrationEntry) arrayList.get(i)).id == id) {
                return (VibrationEntry) arrayList.get(i);
            }
            i++;
        }
    }

    /**
     * intensity is not used; an unknown id does nothing.
     */
    public void vibrate(float intensity, int id, int duration) {
        VibrationEntry entry = findById(id);
        if (entry != null) {
            entry.vibrator.vibrate(duration);
        }
    }
}
