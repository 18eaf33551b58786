// Stand-in for the card-payment vendor's access-control server: which app may run which SDK job.
package standin.mint;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class MintAccessArea {
    /** The apps registered with the vendor, and the jobs the SDK asks about. */
    private static final Set<String> APPS = new HashSet<>(Arrays.asList("com.nz.appos"));
    private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("LOGIN", "LOGOUT", "SUBMIT_PAYMENT",
            "SUBMIT_REFUND", "SEND_RECEIPT", "GET_TRANS_HISTORY", "GET_TRANS_DETAIL", "FORGOT_PIN", "CHECK_UPDATE",
            "DEVICE_ACTIVATION"));

    MintAccessArea(MintServer server) {
        server.route("/mintegrate/validate/v4", (exchange, body, query) ->
                APPS.contains(query.get("packageName")) && ACTIONS.contains(query.get("action"))
                        ? MintServer.code("200", null)
                        : MintServer.code("403", "This app may not use " + query.get("action")));
    }
}
