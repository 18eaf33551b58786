/*
 * Backend stand-in, administration: stores (add, edit, delete), a store's tills (list, the setup a new
 * till gets, create or pay, delete) and employees (list, add, edit, delete).
 * Till rules, from the "till_setup" row: a store's first free_tills tills are free for life; a further
 * till is paid, monthly or one time, after a free trial of no_of_months_free months. A monthly till
 * runs a month from its last payment, then shows expired until paid again; an expired till can't be
 * taken into use (StoreApi). A paid till is created or renewed only with the gateway's payment
 * reference and the package's price. The store row's "till" ("1,2") follows its till rows.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminApi {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final State state;

    AdminApi(BackendServer server) {
        state = server.state;
        state.insert("till_setup", State.row("free_tills", "2", "monthly_price", "10.00", "onetime_price", "99.00",
                "no_of_months_free", "0"));
        server.route("api/add_store", form -> saveStore(form, null));
        server.route("api/update_store", form -> saveStore(form, form.getOrDefault("store_id", "")));
        server.route("api/delete_store", this::deleteStores);
        server.route("api/listing_tills", this::listTills);
        server.route("api/get_default_setup", this::setup);
        server.route("api/create_new_till", this::createTill);
        server.route("api/delete_individual_till", this::deleteTill);
        server.route("api/employee_listing", this::employees);
        server.route("api/add_employee", form -> saveEmployee(form, null));
        server.route("api/update_employee", form -> saveEmployee(form, form.getOrDefault("employee_id", "")));
        server.route("api/delete_employee", this::deleteEmployees);
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    /** A till whose validity date has passed. */
    static boolean expired(JSONObject till) {
        String expiry = till.optString("expiry_date");
        return !expiry.isEmpty() && LocalDateTime.parse(expiry, DATE).isBefore(LocalDateTime.now());
    }

    /** The store's till rows; a store that has none yet gets its "till" numbers as free tills. */
    static List<JSONObject> tills(State state, String storeId) {
        List<JSONObject> tills = state.where("till", "store_id", storeId);
        JSONObject store = state.find("store", "store_id", storeId);
        if (tills.isEmpty() && store != null && !store.optString("till").isEmpty()) {
            for (String no : store.optString("till").split(",")) {
                tills.add(state.insert("till", freeTill(state, storeId, no)));
            }
        }
        return tills;
    }

    private static JSONObject freeTill(State state, String storeId, String no) {
        return State.row("id", "" + state.nextId("till"), "store_id", storeId, "till_no", no, "package_type", "1",
                "till_price", "0", "created_date", now(), "months_free", "", "payment_mode", "0",
                "last_payment", "", "expiry_date", "");
    }

    private void syncStoreTills(String storeId) throws Exception {
        List<String> numbers = new ArrayList<>();
        for (JSONObject till : state.where("till", "store_id", storeId)) {
            numbers.add(till.optString("till_no"));
        }
        numbers.sort((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        state.find("store", "store_id", storeId).put("till", String.join(",", numbers));
    }

    /** The caller's till has been taken over by another device since. */
    private boolean mapped(Map<String, String> form) {
        Map<String, String> device = new HashMap<>();
        device.put("store_id", form.getOrDefault("login_store_id", ""));
        device.put("till_id", form.getOrDefault("till_id", ""));
        device.put("device_id", form.getOrDefault("device_id", ""));
        return state.deviceMapped(device);
    }

    private static JSONObject loggedOut() throws Exception {
        return BackendServer.ok("Another device is using the same till.").put("device_mapped", "1");
    }

    private String companyOf(Map<String, String> form) {
        JSONObject user = state.find("employee", "employee_id", form.getOrDefault("user_id", ""));
        return user == null ? "" : user.optString("company_id");
    }

    // ---- stores

    private JSONObject saveStore(Map<String, String> form, String storeId) throws Exception {
        String company = companyOf(form);
        if (company.isEmpty() || form.getOrDefault("store_name", "").isEmpty()) {
            return BackendServer.fail("A store needs a name");
        }
        if (mapped(form)) {
            return loggedOut();
        }
        JSONObject store;
        boolean added = storeId == null;
        if (added) {
            storeId = "" + state.nextId("store");
            store = state.insert("store", State.row("store_id", storeId, "company_id", company, "is_default_store", "0"));
            for (String no : form.getOrDefault("till", "1").split(",")) {
                state.insert("till", freeTill(state, storeId, no));
            }
            syncStoreTills(storeId);
        } else {
            store = state.find("store", "store_id", storeId, "company_id", company);
            if (store == null) {
                return BackendServer.fail("No such store");
            }
        }
        store.put("store_name", form.get("store_name")).put("store_email", form.getOrDefault("email", ""))
                .put("phone", form.getOrDefault("phone_no", "")).put("address", form.getOrDefault("address", ""))
                .put("status", "1".equals(store.optString("is_default_store")) ? "1" : form.getOrDefault("status", "1"));
        return BackendServer.ok(added ? "Store added" : "Store updated");
    }

    /** The default store and the store the caller is logged in to are never deleted. */
    private JSONObject deleteStores(Map<String, String> form) throws Exception {
        if (mapped(form)) {
            return loggedOut();
        }
        List<String> ids = Arrays.asList(form.getOrDefault("store_id", "").split(","));
        String company = companyOf(form);
        for (String id : ids) {
            JSONObject store = state.find("store", "store_id", id, "company_id", company);
            if (store == null || "1".equals(store.optString("is_default_store"))
                    || id.equals(form.getOrDefault("login_store_id", ""))) {
                return BackendServer.fail("The default store and the logged in store can't be deleted");
            }
        }
        for (String id : ids) {
            state.table("store").removeAll(state.where("store", "store_id", id));
            state.table("till").removeAll(state.where("till", "store_id", id));
            state.table("device").removeAll(state.where("device", "store_id", id));
            for (JSONObject employee : state.where("employee", "company_id", company)) {
                List<String> works = new ArrayList<>(Arrays.asList(employee.optString("store_id").split(",")));
                works.remove(id);
                employee.put("store_id", String.join(",", works));
            }
        }
        return BackendServer.ok("Store deleted");
    }

    // ---- tills

    private JSONObject listTills(Map<String, String> form) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject till : tills(state, form.getOrDefault("store_id", ""))) {
            list.put(new JSONObject(till.toString()).put("isAllowed", expired(till) ? "0" : "1").put("msg", "")
                    .put("status", "1"));
        }
        return State.row("status", "true").put("data", list);
    }

    private int nextTillNo(List<JSONObject> tills) {
        int next = 1;
        for (JSONObject till : tills) {
            next = Math.max(next, Integer.parseInt(till.optString("till_no")) + 1);
        }
        return next;
    }

    /** setting_type 1: the next till is free; 2: it is paid (after the free months, if any). */
    private JSONObject setup(Map<String, String> form) throws Exception {
        String storeId = form.getOrDefault("store_id", "");
        if (state.find("store", "store_id", storeId) == null) {
            return BackendServer.fail("No such store");
        }
        JSONObject setup = state.find("till_setup");
        List<JSONObject> tills = tills(state, storeId);
        boolean free = tills.size() < setup.getInt("free_tills");
        int monthsFree = setup.getInt("no_of_months_free");
        LocalDateTime start = LocalDateTime.now();
        return BackendServer.ok("Till setup").put("data", new JSONObject()
                .put("setting_type", free ? 1 : 2).put("till_no", "" + nextTillNo(tills))
                .put("start_date", start.format(DATE))
                .put("expiry_date", free || monthsFree == 0 ? "" : start.plusMonths(monthsFree).format(DATE))
                .put("monthly_price", setup.optString("monthly_price"))
                .put("onetime_price", setup.optString("onetime_price"))
                .put("no_of_months_free", "" + monthsFree));
    }

    /** Refused unless the gateway's reference is given and the price is the package's. */
    private String unpaid(Map<String, String> form, JSONObject setup) {
        if (form.getOrDefault("reference_id", "").isEmpty()) {
            return "The till has not been paid";
        }
        String price = setup.optString("2".equals(form.get("package_type")) ? "monthly_price" : "onetime_price");
        try {
            if (Double.parseDouble(form.getOrDefault("till_price", "")) != Double.parseDouble(price)) {
                return "The amount paid is not the till's price";
            }
        } catch (NumberFormatException e) {
            return "The amount paid is not the till's price";
        }
        return null;
    }

    private JSONObject createTill(Map<String, String> form) throws Exception {
        String storeId = form.getOrDefault("store_id", "");
        String packageType = form.getOrDefault("package_type", "");
        if (state.find("store", "store_id", storeId) == null || !packageType.matches("[23]")) {
            return BackendServer.fail("No such store or package");
        }
        JSONObject setup = state.find("till_setup");
        List<JSONObject> tills = tills(state, storeId);
        int monthsFree = setup.getInt("no_of_months_free");
        boolean trial = false;
        JSONObject till;
        if (!form.getOrDefault("id", "").isEmpty()) {
            // Paying for a till that is there, expired or not.
            till = state.find("till", "id", form.get("id"), "store_id", storeId);
            if (till == null) {
                return BackendServer.fail("No such till");
            }
        } else if (tills.size() < setup.getInt("free_tills")) {
            state.insert("till", freeTill(state, storeId, "" + nextTillNo(tills)));
            syncStoreTills(storeId);
            return BackendServer.ok("Till added");
        } else {
            trial = monthsFree > 0;
            till = freeTill(state, storeId, "" + nextTillNo(tills)).put("months_free", trial ? "" + monthsFree : "");
        }
        String unpaid = trial ? null : unpaid(form, setup);
        if (unpaid != null) {
            return BackendServer.fail(unpaid);
        }
        LocalDateTime now = LocalDateTime.now();
        till.put("package_type", packageType)
                .put("till_price", setup.optString(packageType.equals("2") ? "monthly_price" : "onetime_price"))
                .put("payment_mode", form.getOrDefault("payment_mode", "0"))
                .put("last_payment", trial ? "" : now.format(DATE))
                .put("expiry_date", trial ? now.plusMonths(monthsFree).format(DATE)
                        : packageType.equals("2") ? now.plusMonths(1).format(DATE) : "");
        if (!state.table("till").contains(till)) {
            state.insert("till", till);
            syncStoreTills(storeId);
        }
        return BackendServer.ok("Till saved");
    }

    /** A store keeps at least one till. */
    private JSONObject deleteTill(Map<String, String> form) throws Exception {
        String storeId = form.getOrDefault("store_id", "");
        List<JSONObject> tills = tills(state, storeId);
        JSONObject till = state.find("till", "id", form.getOrDefault("id", ""), "store_id", storeId);
        if (till == null) {
            return BackendServer.fail("No such till");
        }
        if (tills.size() == 1) {
            return BackendServer.fail("A store keeps at least one till");
        }
        state.table("till").remove(till);
        state.table("device").removeAll(state.where("device", "store_id", storeId, "till_id", till.optString("till_no")));
        syncStoreTills(storeId);
        return BackendServer.ok("Till deleted");
    }

    // ---- employees

    private JSONObject employees(Map<String, String> form) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject employee : state.where("employee", "company_id", companyOf(form))) {
            JSONObject row = new JSONObject();
            for (String key : new String[]{"employee_id", "name", "email", "phone", "is_owner", "role_id", "store_id", "status"}) {
                row.put(key, employee.optString(key));
            }
            list.put(row);
        }
        return BackendServer.ok("Employees").put("respData", list);
    }

    /** The PIN logs the employee in (PIN screen), so it is 5 digits and no one else's in the company. */
    private JSONObject saveEmployee(Map<String, String> form, String employeeId) throws Exception {
        String company = companyOf(form);
        String email = form.getOrDefault("email", "");
        String pin = form.getOrDefault("password", "");
        if (company.isEmpty() || form.getOrDefault("name", "").isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendServer.fail("An employee needs a name and a valid email");
        }
        if (employeeId == null ? !pin.matches("\\d{5}") : !pin.isEmpty() && !pin.matches("\\d{5}")) {
            return BackendServer.fail("The PIN has 5 digits");
        }
        for (String id : form.getOrDefault("store_id", "").split(",")) {
            if (state.find("store", "store_id", id, "company_id", company) == null) {
                return BackendServer.fail("Choose the employee's stores");
            }
        }
        if (mapped(form)) {
            return loggedOut();
        }
        for (JSONObject other : state.where("employee", "company_id", company)) {
            if (!other.optString("employee_id").equals(employeeId)
                    && (other.optString("email").equalsIgnoreCase(email) || other.optString("password").equals(pin))) {
                return BackendServer.fail("Another employee has this email or PIN");
            }
        }
        JSONObject employee;
        if (employeeId == null) {
            employee = state.insert("employee", State.row("employee_id", "" + state.nextId("employee"),
                    "company_id", company, "is_owner", "0"));
        } else {
            employee = state.find("employee", "employee_id", employeeId, "company_id", company);
            if (employee == null) {
                return BackendServer.fail("No such employee");
            }
        }
        if (!pin.isEmpty()) {
            employee.put("password", pin);
        }
        employee.put("name", form.get("name")).put("email", email).put("phone", form.getOrDefault("phone_no", ""))
                .put("role_id", form.getOrDefault("role_id", "2")).put("store_id", form.get("store_id"))
                .put("status", "1".equals(employee.optString("is_owner")) ? "1" : form.getOrDefault("status", "1"));
        return BackendServer.ok(employeeId == null ? "Employee added" : "Employee updated");
    }

    /** The owner is never deleted. */
    private JSONObject deleteEmployees(Map<String, String> form) throws Exception {
        if (mapped(form)) {
            return loggedOut();
        }
        List<JSONObject> found = new ArrayList<>();
        for (String id : form.getOrDefault("employee_id", "").split(",")) {
            JSONObject employee = state.find("employee", "employee_id", id, "company_id", companyOf(form));
            if (employee == null || "1".equals(employee.optString("is_owner"))) {
                return BackendServer.fail("The owner can't be deleted");
            }
            found.add(employee);
        }
        state.table("employee").removeAll(found);
        return BackendServer.ok("Employee deleted");
    }
}
