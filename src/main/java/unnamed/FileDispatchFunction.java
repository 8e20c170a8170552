/*
 * Adapts one DeviceIdFiles instance to the FileFunction interface, so a single class can stand for
 * several of its file methods. The kind given at construction decides which method apply forwards
 * each file to, and the store's result is returned unchanged.
 */
package unnamed;

import com.tapsdk.tapad.internal.utils.DeviceIdFiles;
import com.tapsdk.tapad.internal.utils.FileFunction;

import java.io.File;

public final class FileDispatchFunction implements FileFunction {

    public final int kind;

    public final DeviceIdFiles store;

    public FileDispatchFunction(DeviceIdFiles deviceIdStore, int i) {
        this.kind = i;
        this.store = deviceIdStore;
    }

    @Override
    public final Object apply(File file) {
        int i = this.kind;
        DeviceIdFiles deviceIdStore = this.store;
        switch (i) {
            case 0:
                return deviceIdStore.loadFromFile(file);
            case 1:
                return deviceIdStore.parseFile(file);
            case 2:
                return deviceIdStore.readFile(file);
            // Any kind outside 0 to 2, negative values included, falls through to processFile.
            default:
                return deviceIdStore.processFile(file);
        }
    }
}
