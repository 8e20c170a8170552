package unnamed;

import com.tapsdk.tapad.group.ProviderSettlement;
import com.tapsdk.tapad.group.adapter.AdapterConsumer;

import java.util.Map;

/** The notice trace of a forwarded notice: reported with the settlement's fields as the provider's params. */
public final class NoticeResultCallback implements AdapterConsumer<String> {
    public final int kind;
    public final ProviderSettlement settlement;
    public final Map<String, Object> fields;

    public NoticeResultCallback(int kind, ProviderSettlement settlement, Map<String, Object> fields) {
        this.kind = kind;
        this.settlement = settlement;
        this.fields = fields;
    }

    @Override
    public void accept(String trace) {
        settlement.sendWinNotice(fields, trace);
    }
}
