/*
 * Reads a JSON domain whitelist from the "domains" entry of startFrom and copies its six lists
 * into bundle as string-array entries. Nothing is written when startFrom is null or the entry is
 * missing or empty. Nothing is written when parsing throws, because the exception is caught and
 * treated as a null bean.
 */
package unnamed;

import android.os.Bundle;

import com.google.gson.Gson;
import com.taptap.instantgame.container.custom.load.GameDomainBean;
import kotlin.Result.Failure;
import kotlin.ResultKt;

public abstract class DomainWhitelistParser {

    /**
     * One shared Gson instance is reused for every parse call.
     */
    public static final Gson gson = new Gson();

    public static void parse(Bundle bundle, Bundle startFrom) {
        String domainsJson;
        // The assignment inside the condition reads the string once; the default of "" makes a
        // missing key behave like an empty one.
        if (startFrom != null && !((domainsJson = startFrom.getString("domains", "")) == null || domainsJson.length() == 0)) {
            Object parsed;
            try {
                parsed = gson.fromJson(domainsJson, GameDomainBean.class);
            } catch (Throwable ex) {
                parsed = ResultKt.createFailure(ex);
            }
            // A parse failure is reduced to null, so malformed JSON is dropped without logging and
            // the bundle stays untouched.
            if (parsed instanceof Failure) {
                parsed = null;
            }
            GameDomainBean domainBean = (GameDomainBean) parsed;
            if (domainBean != null) {
                // Each list is stored exactly as the bean returns it, including null for a list
                // absent from the JSON.
                bundle.putStringArrayList("domainWhitelistRequest", domainBean.getRequest());
                bundle.putStringArrayList("domainWhitelistSocket", domainBean.getSocket());
                bundle.putStringArrayList("domainWhitelistUdp", domainBean.getUdp());
                bundle.putStringArrayList("domainWhitelistTcp", domainBean.getTcp());
                bundle.putStringArrayList("domainWhitelistUploadFile", domainBean.getUpload());
                bundle.putStringArrayList("domainWhitelistDownloadFile", domainBean.getDownload());
            }
        }
    }
}
