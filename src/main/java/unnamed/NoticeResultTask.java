/*
 * Packs the seven arguments of NoticeReporter.handleNoticeResult into a Runnable, so the call
 * happens later on whichever thread or queue runs this task. Nothing is checked or changed on the
 * way.
 */
package unnamed;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.ads.AdData;
import com.tapsdk.tapad.group.ads.NoticeReporter;
import com.tapsdk.tapad.group.ads.NoticeSupplier;
import com.tapsdk.tapad.group.ads.ProviderNotifier;

/** A notice's bridge call, run where the notice dispatcher puts it (NoticeReporter.handleNoticeResult). */
public final class NoticeResultTask implements Runnable {
    public final NoticeSupplier source;
    public final AdapterConsumer reporter;
    public final Runnable adapterTask;
    public final AdData ad;
    public final AdapterConsumer deliver;
    public final ProviderNotifier requester;
    public final Runnable done;
    public final int kind;

    public NoticeResultTask(NoticeSupplier source, AdapterConsumer reporter, Runnable adapterTask, AdData ad,
                            AdapterConsumer deliver, ProviderNotifier requester, Runnable done, int kind) {
        this.source = source;
        this.reporter = reporter;
        this.adapterTask = adapterTask;
        this.ad = ad;
        this.deliver = deliver;
        this.requester = requester;
        this.done = done;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The arguments go across in constructor order, with kind left out, so reordering fields
        // or constructor parameters must keep this mapping in step.
        NoticeReporter.handleNoticeResult(source, reporter, adapterTask, ad, deliver, requester, done);
    }
}
