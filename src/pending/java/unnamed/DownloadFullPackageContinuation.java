/*
 * Continuation that keeps the state of PackageDownloader.downloadFullPackage across suspensions,
 * with its fields holding values saved between steps. invokeSuspend stores the resumed value in
 * result and re-enters downloadFullPackage with this object.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadFullPackageContinuation extends ContinuationImpl {
    public Object request;
    public Object response;
    public ArrayList list;
    public String name;
    public CameraManagerBase owner;
    public HashMap map;
    public File file;
    public int index;
    public Object result;
    public int state;
    public final PackageDownloader owner2;
    public DownloadFullPackageContinuation(PackageDownloader owner2, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = owner2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of state marks this entry as a resume rather than a fresh call.
        this.state |= 0x80000000;
        return PackageDownloader.downloadFullPackage(this.owner2, null, null, null, this);
    }
}
