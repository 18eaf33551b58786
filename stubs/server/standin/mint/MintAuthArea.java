// Stand-in for the card-payment vendor's authentication server: merchant login, activation, PIN change,
// user settings and the one-time transaction tokens payments need.
package standin.mint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class MintAuthArea {
    MintAuthArea(MintServer server) {
        server.route("/authentication/v1/authTokens", (exchange, body, query) -> {
            String user = MintServer.text(body, "mobileUserId");
            String pin = server.pins.get(user);
            if (pin == null) return MintServer.code("1030", "Unknown user");
            if (!pin.equals(MintServer.text(body, "pin"))) return MintServer.code("1043", "Wrong PIN");
            String token = MintServer.newToken();
            server.tokenUsers.put(token, user);
            // A user not yet activated gets code 300 and a token good for its activation code only.
            boolean activated = !server.activationCodes.containsKey(user);
            if (activated) server.authTokens.add(token);
            JsonObject answer = MintServer.code(activated ? "200" : "300", null);
            answer.addProperty("authToken", token);
            return answer;
        });
        server.route("/authentication/v1/activation", (exchange, body, query) -> {
            String token = String.valueOf(MintServer.text(body, "authToken"));
            String user = server.tokenUsers.get(token);
            String code = user == null ? null : server.activationCodes.get(user);
            if (code == null) return MintServer.code("603", "Session expired");
            if (!code.equals(MintServer.text(body, "activationCode"))) return MintServer.code("1045", "Wrong activation code");
            server.tokenUsers.remove(token);
            String next = MintServer.newToken();
            server.tokenUsers.put(next, user);
            server.activatedTokens.add(next);
            JsonObject answer = MintServer.code("200", null);
            answer.addProperty("authToken", next);
            return answer;
        });
        server.route("/authentication/v1/pin", (exchange, body, query) -> {
            String token = String.valueOf(MintServer.text(body, "authToken"));
            if (!server.authTokens.contains(token) && !server.activatedTokens.contains(token)) {
                return MintServer.code("603", "Session expired");
            }
            String user = server.tokenUsers.get(token);
            String pin = MintServer.text(body, "pin");
            if (pin == null || !pin.matches("\\d{4,6}")) return MintServer.code("1051", "PIN must be 4 to 6 digits");
            if (pin.equals(server.pins.get(user))) return MintServer.code("1044", "The new PIN must differ from the old one");
            server.pins.put(user, pin);
            // The new PIN ends an activation: the user and its token may now pay.
            if (server.activatedTokens.remove(token)) {
                server.activationCodes.remove(user);
                server.authTokens.add(token);
            }
            JsonObject answer = MintServer.code("200", null);
            answer.addProperty("authToken", token);
            return answer;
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
