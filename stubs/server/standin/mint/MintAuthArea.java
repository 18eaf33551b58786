// Stand-in for the card-payment vendor's authentication server: merchant login, PIN change,
// user settings and the one-time transaction tokens payments need.
package standin.mint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class MintAuthArea {
    MintAuthArea(MintServer server) {
        server.route("/authentication/v1/authTokens", (exchange, body, query) -> {
            String pin = server.pins.get(MintServer.text(body, "mobileUserId"));
            if (pin == null) return MintServer.code("1030", "Unknown user");
            if (!pin.equals(MintServer.text(body, "pin"))) return MintServer.code("1043", "Wrong PIN");
            String token = MintServer.newToken();
            server.authTokens.add(token);
            JsonObject answer = MintServer.code("200", null);
            answer.addProperty("authToken", token);
            return answer;
        });
        server.route("/authentication/v1/pin", (exchange, body, query) -> {
            String token = MintServer.text(body, "authToken");
            if (!server.authTokens.contains(token)) return MintServer.code("603", "Session expired");
            String pin = MintServer.text(body, "pin");
            if (pin == null || !pin.matches("\\d{4,6}")) return MintServer.code("1051", "PIN must be 4 to 6 digits");
            server.pins.replaceAll((user, old) -> pin);
            return MintServer.code("200", null);
        });
        server.route("/settings/v1/user", (exchange, body, query) -> {
            if (!server.authTokens.contains(query.get("authToken"))) return MintServer.code("603", "Session expired");
            JsonObject answer = MintServer.code("200", null);
            JsonArray settings = new JsonArray();
            JsonObject fallback = new JsonObject();
            fallback.addProperty("property", "allowFallback");
            settings.add(fallback);
            answer.add("userSettings", settings);
            return answer;
        });
        server.route("/authService/getTransactionToken", (exchange, body, query) -> {
            if (!server.authTokens.contains(MintServer.text(body, "authToken"))) return MintServer.code("603", "Session expired");
            String token = MintServer.newToken();
            server.transactionTokens.add(token);
            JsonObject answer = MintServer.code("200", null);
            answer.addProperty("transactionToken", token);
            return answer;
        });
    }
}
