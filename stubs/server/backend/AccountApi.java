/*
 * Backend stand-in, accounts: log in (password or PIN), profile, forgot password, sign up.
 */
package backend;

import org.json.JSONObject;

import java.util.Map;

public class AccountApi {

    private final State state;

    AccountApi(BackendServer server) {
        state = server.state;
        server.route("api/user_login", this::login);
        server.route("api/profile_details", this::profile);
        server.route("api/forgot_password", this::forgot);
        server.route("api/user_register", this::register);
    }

    /** The company's active employee whose password (or PIN) this is. */
    private JSONObject login(Map<String, String> form) throws Exception {
        JSONObject user = state.find("employee", "company_id", form.getOrDefault("company_id", ""),
                "password", form.getOrDefault("password", ""), "status", "1");
        if (user == null) {
            return BackendServer.fail("Invalid company id or password");
        }
        if (form.containsKey("till_id") && state.deviceMapped(form)) {
            return BackendServer.ok("Another device is using the same till.").put("device_mapped", "1");
        }
        String id = user.optString("employee_id");
        return BackendServer.ok("Login successful").put("user_id", id)
                .put("user_role", user.optString("role_id")).put("is_owner", user.optString("is_owner"))
                .put("company_logo", "").put("device_mapped", "0")
                .put("user_data", new JSONObject().put("user_id", id).put("firstname", user.optString("name"))
                        .put("email", user.optString("email")).put("phone_no", user.optString("phone"))
                        .put("role_id", user.optString("role_id")));
    }

    private JSONObject profile(Map<String, String> form) throws Exception {
        JSONObject user = state.find("employee", "employee_id", form.getOrDefault("user_id", ""));
        if (user == null) {
            return BackendServer.fail("No such user");
        }
        JSONObject company = state.find("company", "company_id", user.optString("company_id"));
        return BackendServer.ok("Profile").put("respData", new JSONObject()
                .put("employee_name", user.optString("name")).put("company_name", company.optString("company_name"))
                .put("email", user.optString("email")).put("phone", user.optString("phone"))
                .put("gst_number", company.optString("gst_number")));
    }

    private JSONObject forgot(Map<String, String> form) throws Exception {
        JSONObject user = state.find("employee", "company_id", form.getOrDefault("company_id", ""),
                "email", form.getOrDefault("email", ""));
        if (user == null) {
            return BackendServer.fail("No account has this company id and email");
        }
        user.put("reset_requested", "1");
        return BackendServer.ok("Password recovery details sent to " + user.optString("email"));
    }

    /** A new company with its owner and one store with one till. */
    private JSONObject register(Map<String, String> form) throws Exception {
        String password = form.getOrDefault("password", "");
        if (form.getOrDefault("company_name", "").isEmpty() || form.getOrDefault("email", "").isEmpty()
                || password.length() < 5) {
            return BackendServer.fail("Company name, email and a password of 5 or more characters are needed");
        }
        if (state.find("employee", "email", form.get("email"), "is_owner", "1") != null) {
            return BackendServer.fail("This email already has a company");
        }
        String companyId = String.valueOf(Integer.parseInt(State.COMPANY_ID) + state.table("company").size());
        String storeId = "" + state.nextId("store");
        state.insert("company", State.row("company_id", companyId, "company_name", form.get("company_name"),
                "gst_number", ""));
        state.insert("employee", State.row("employee_id", "" + state.nextId("employee"), "company_id", companyId,
                "name", form.getOrDefault("employee_name", ""), "email", form.get("email"),
                "phone", form.getOrDefault("phone", ""), "password", password, "role_id", "1", "is_owner", "1",
                "store_id", storeId, "status", "1"));
        state.insert("store", State.row("store_id", storeId, "company_id", companyId, "store_name", "My store",
                "store_email", form.get("email"), "phone", form.getOrDefault("phone", ""), "address", "",
                "till", "1", "status", "1", "is_default_store", "1"));
        return BackendServer.ok("Company created").put("respData", new JSONObject().put("company_id", companyId));
    }
}
