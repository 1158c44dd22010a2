/*
 * Stand-in for the app's backend and wallet service, which can't be had: the replies of
 * StubServer, computed from each request and the state seeded from stubs/server/data.json.
 */
package com.example.phramacomm.ctu.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The app's API (paths under /so) and the wallet service, working on the state object given. The
 * caller holds StubServer.LOCK. Errors are thrown as {@link Fail}, which StubServer sends as a
 * non-2xx reply with {"message": ...}.
 */
final class Backend {

    private static final String WALLET_USER = "ctu_app";
    private static final String WALLET_PASSWORD = "ctu_wallet";
    private static final Random RANDOM = new Random();

    private final JSONObject state;

    Backend(JSONObject state) {
        this.state = state;
    }

    /** A non-2xx reply. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Returns a JSONObject (sent as JSON) or a String (sent as an HTML page). */
    Object api(String path, Map<String, String> q, byte[] body, String disposition) throws JSONException {
        JSONObject company = state.getJSONObject("company");
        String companyParam = q.get("company");
        if (companyParam != null && !companyParam.equalsIgnoreCase(company.getString("name"))) {
            throw new Fail(404, "Company not found: " + companyParam);
        }
        switch (path) {
            case "/users/andriod/regupdate":
                return registerPush(q);
            case "/company/register": {
                boolean known = company.getString("soid").equalsIgnoreCase(q.getOrDefault("so_id", "").trim());
                return data(new JSONObject()
                        .put("company", known ? company.getString("name") : JSONObject.NULL)
                        .put("colorScheme", known ? company.getJSONObject("colorScheme") : JSONObject.NULL));
            }
            case "/company/devicePreference":
                return data(new JSONObject().put("company", company.getString("name"))
                        .put("colorScheme", company.getJSONObject("colorScheme")));
            case "/users/registration/get":
                return data(registrationForm(q.getOrDefault("email", ""), q.getOrDefault("vercode", "")));
            case "/users/registration/submit":
                return submitRegistration(json(body));
            case "/users/registration/verify": {
                JSONObject user = signedIn(q);
                user.put("verified", true);
                return success().put("message", "Your email address is verified");
            }
            case "/events/gettitles":
                return data(events());
            case "/maps/gettitles":
                return data(places());
            case "/common/categories":
                return data(categories(state.getJSONArray("categories")));
            case "/articles/gettitles": {
                JSONObject data = new JSONObject();
                for (String id : q.getOrDefault("categoryids", "").split(",")) {
                    if (!id.trim().isEmpty()) {
                        JSONArray list = new JSONArray();
                        for (JSONObject article : each(state.getJSONArray("articles"))) {
                            if (article.getString("catId").equals(id.trim())) {
                                list.put(listItem(article));
                            }
                        }
                        data.put(id.trim(), list);
                    }
                }
                return data(data);
            }
            case "/articles/getarticlebyid":
                return data(articleDetail(article(q.get("contentid"))));
            case "/articles/generate/html":
                return articlePage(article(q.get("id")), "true".equalsIgnoreCase(q.get("logo")));
            case "/interaction/get": {
                JSONArray list = new JSONArray();
                for (JSONObject form : each(state.getJSONArray("forms"))) {
                    list.put(new JSONObject().put("formId", form.get("formId")).put("title", form.getString("title")));
                }
                return data(list);
            }
            case "/interaction/getformforid":
                return data(form(q));
            case "/interaction/generatefilename":
                return generateFileNames(body);
            case "/interaction/verify":
                return verifyForm(json(body), q.getOrDefault("articleid", ""));
            case "/interaction/upload":
                return upload(q, body, disposition);
            case "/interaction/submit":
                return submitForm(q.getOrDefault("clientid", ""));
            case "/assessment/getformforid":
                return data(assessment(q));
            case "/assessment/submit":
                return submitAssessment(json(body));
            case "/shop/request":
                return shopRequest(q.getOrDefault("email", ""), json(body));
            case "/wallet/get": {
                JSONObject wallet = wallet(signedIn(q));
                return data(new JSONObject().put("status", wallet.getString("status")).put("wallet", wallet.getDouble("balance"))
                        .put("walletId", wallet.getString("walletId")).put("consumerId", wallet.getString("consumerId")));
            }
            case "/transaction/report/consumer": {
                JSONArray history = wallet(signedIn(q)).getJSONArray("history");
                JSONArray newestFirst = new JSONArray();
                for (int i = history.length() - 1; i >= 0; i--) {
                    newestFirst.put(history.get(i));
                }
                return data(newestFirst);
            }
            case "/transaction/voucher":
                return redeemVoucher(signedIn(q), q.getOrDefault("voucherId", "").trim());
            case "/transaction/purchase":
                return purchase(signedIn(q), q);
            case "/category/notifcation/ignore/list":
                return data(signedIn(q).getJSONArray("ignoredCategories"));
            case "/category/notifcation/ignore/put": {
                JSONObject user = signedIn(q);
                user.put("ignoredCategories", categoryIds(json(body)));
                return success();
            }
            case "/notification/publish":
                return publish(signedIn(q), json(body));
            default:
                throw new Fail(404, "No such service: " + path);
        }
    }

    /** The wallet service: {"user","password","action","data"} -> {"error": 0 or 1, "data": ...}. */
    JSONObject walletService(JSONObject request) throws JSONException {
        if (!WALLET_USER.equals(request.optString("user")) || !WALLET_PASSWORD.equals(request.optString("password"))) {
            return walletError("Access denied: unknown service user");
        }
        JSONObject data = request.optJSONObject("data") != null ? request.optJSONObject("data") : new JSONObject();
        JSONArray accounts = state.getJSONArray("walletAccounts");
        String action = request.optString("action");
        if (action.equals("register")) {
            String msisdn = msisdn(data.optString("cell"));
            if (msisdn.isEmpty()) {
                return walletError("A cell number is required");
            }
            if (find(accounts, "msisdn", msisdn) != null) {
                return walletError("An account already exists for " + msisdn);
            }
            String pin = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
            accounts.put(new JSONObject().put("msisdn", msisdn).put("pin", pin).put("firstname", data.optString("firstname"))
                    .put("surname", data.optString("surname")).put("email", data.optString("email"))
                    .put("idNumber", data.optString("id")).put("balance", 0.0));
            // The new PIN reaches no one; it only appears in this server's console output, and the
            // reply carries just the msisdn.
            System.out.println("[StubServer] wallet PIN for " + msisdn + ": " + pin);
            return new JSONObject().put("error", 0).put("data", new JSONObject().put("msisdn", msisdn));
        }
        if (!action.equals("getProfile") && !action.equals("transfer") && !action.equals("getBalance")) {
            return walletError("Unknown action: " + action);
        }
        JSONObject account = find(accounts, "msisdn", data.optString("msisdn"));
        if (account == null) {
            return walletError("No wallet account for " + data.optString("msisdn"));
        }
        if (action.equals("getProfile")) {
            return new JSONObject().put("error", 0).put("data", new JSONObject().put("msisdn", account.getString("msisdn"))
                    .put("firstname", account.getString("firstname")).put("surname", account.getString("surname"))
                    .put("email", account.getString("email")));
        }
        if (!account.getString("pin").equals(data.optString("pin"))) {
            return walletError("Incorrect PIN");
        }
        if (action.equals("getBalance")) {
            return new JSONObject().put("error", 0).put("data", money(account.getDouble("balance")));
        }
        double value;
        try {
            value = Double.parseDouble(data.optString("value"));
        } catch (NumberFormatException e) {
            return walletError("Invalid amount: " + data.optString("value"));
        }
        JSONObject destination = find(accounts, "msisdn", data.optString("destination_wallet"));
        if (!(value > 0)) {
            return walletError("Invalid amount: " + data.optString("value"));
        } else if (destination == null) {
            return walletError("Unknown destination wallet " + data.optString("destination_wallet"));
        } else if (value > account.getDouble("balance") + 1e-9) {
            return walletError("Insufficient funds: your balance is R" + money(account.getDouble("balance")));
        }
        account.put("balance", round(account.getDouble("balance") - value));
        destination.put("balance", round(destination.getDouble("balance") + value));
        JSONArray transfers = state.getJSONArray("transfers");
        String receiptNo = "R" + (100001 + transfers.length());
        transfers.put(new JSONObject().put("receiptNo", receiptNo).put("from", account.getString("msisdn"))
                .put("to", destination.getString("msisdn")).put("ref", data.optString("ref")).put("value", value)
                .put("time", System.currentTimeMillis()));
        return new JSONObject().put("error", 0).put("data", new JSONObject().put("receiptNo", receiptNo)
                .put("balance", money(account.getDouble("balance"))));
    }

    // ---- users and registration ------------------------------------------------------------

    private JSONObject registerPush(Map<String, String> q) throws JSONException {
        String regid = q.getOrDefault("regid", "");
        String old = q.getOrDefault("oldregid", "");
        JSONArray registrations = state.getJSONArray("pushRegistrations");
        for (int i = registrations.length() - 1; i >= 0; i--) {
            String stored = registrations.getJSONObject(i).getString("regid");
            if (stored.equals(regid) || (!old.isEmpty() && stored.equals(old))) {
                registrations.remove(i);
            }
        }
        registrations.put(new JSONObject().put("email", q.getOrDefault("email", "")).put("regid", regid)
                .put("time", System.currentTimeMillis()));
        return success();
    }

    private JSONObject registrationForm(String email, String code) throws JSONException {
        JSONObject user = find(state.getJSONArray("users"), "email", email);
        // a user who has not yet confirmed the emailed code (verify) is not verified either
        boolean verified = user != null && user.optBoolean("verified") && user.getString("code").equals(code);
        JSONArray options = new JSONArray();
        for (JSONObject option : each(state.getJSONObject("company").getJSONArray("registrationOptions"))) {
            JSONArray answers = verified ? user.getJSONObject("answers").optJSONArray(option.getString("id")) : null;
            options.put(copy(option).put("answers", answers != null ? answers : new JSONArray()));
        }
        return new JSONObject()
                .put("title", state.getJSONObject("company").getString("registrationTitle"))
                .put("firstname", verified ? user.getString("firstname") : "")
                .put("surname", verified ? user.getString("surname") : "")
                .put("mobile", verified ? user.getString("mobile") : "")
                .put("email", verified ? user.getString("email") : email)
                .put("verified", verified)
                .put("groups", verified ? user.getJSONArray("groups") : new JSONArray())
                .put("options", options);
    }

    /** Creates or updates the user; a registration (not a profile update) "sends" the code, logged here. */
    private JSONObject submitRegistration(JSONObject body) throws JSONException {
        String email = body.optString("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "Please enter a valid email address");
        }
        JSONArray users = state.getJSONArray("users");
        JSONObject user = find(users, "email", email);
        boolean created = user == null;
        if (created) {
            user = new JSONObject().put("email", email).put("code", String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000)))
                    .put("verified", false).put("groups", new JSONArray()).put("answers", new JSONObject())
                    .put("ignoredCategories", new JSONArray());
            users.put(user);
        }
        user.put("firstname", text(body, "firstname")).put("surname", text(body, "surname")).put("mobile", text(body, "mobile"));
        JSONArray options = body.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            if (option.optJSONArray("answers") != null) {
                user.getJSONObject("answers").put(option.getString("id"), option.getJSONArray("answers"));
            }
        }
        if (!body.optBoolean("verified")) {
            // Nothing is emailed by this server: the code is only printed to its console, where a
            // tester reads it.
            System.out.println("[StubServer] verification code for " + email + ": " + user.getString("code"));
        }
        return success().put("data", new JSONObject().put("email", user.getString("email")).put("created", created));
    }

    /** The user named by the email and vercode parameters; 404 or 401 otherwise. */
    private JSONObject signedIn(Map<String, String> q) throws JSONException {
        return signedIn(q.getOrDefault("email", ""), q.getOrDefault("vercode", ""));
    }

    private JSONObject signedIn(String email, String code) throws JSONException {
        JSONObject user = find(state.getJSONArray("users"), "email", email);
        if (user == null) {
            throw new Fail(404, "User not found: " + email);
        }
        if (!user.getString("code").equals(code)) {
            throw new Fail(401, "Incorrect verification code");
        }
        return user;
    }

    // ---- content ---------------------------------------------------------------------------

    private JSONArray categories(JSONArray source) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject category : each(source)) {
            out.put(new JSONObject().put("id", category.getInt("id")).put("name", category.getString("name"))
                    .put("showName", category.optBoolean("showName", true)).put("imageUrl", category.optString("imageUrl"))
                    .put("children", categories(category.optJSONArray("children") != null ? category.getJSONArray("children") : new JSONArray())));
        }
        return out;
    }

    private JSONArray events() throws JSONException {
        JSONArray events = new JSONArray();
        for (JSONObject article : each(state.getJSONArray("articles"))) {
            if (article.has("eventDate")) {
                JSONObject event = new JSONObject().put("id", article.get("id")).put("title", article.getString("title"))
                        .put("smallContent", summary(article)).put("eventDate", article.getLong("eventDate"))
                        .put("address", article.optString("address")).put("imageUrl", icon(article));
                int at = events.length();
                while (at > 0 && events.getJSONObject(at - 1).getLong("eventDate") > event.getLong("eventDate")) {
                    events.put(at, events.get(at - 1));
                    at--;
                }
                events.put(at, event);
            }
        }
        return events;
    }

    private JSONArray places() throws JSONException {
        JSONArray places = new JSONArray();
        for (JSONObject article : each(state.getJSONArray("articles"))) {
            if (article.has("latitude") && article.has("longitude")) {
                places.put(new JSONObject().put("id", article.get("id")).put("title", article.getString("title"))
                        .put("latitude", article.getDouble("latitude")).put("longitude", article.getDouble("longitude"))
                        .put("address", article.optString("address")).put("imageUrl", icon(article))
                        .put("images", array(article, "images")));
            }
        }
        return places;
    }

    private JSONObject article(String id) throws JSONException {
        JSONObject article = find(state.getJSONArray("articles"), "id", id);
        if (article == null) {
            throw new Fail(404, "Article not found: " + id);
        }
        return article;
    }

    private JSONObject listItem(JSONObject article) throws JSONException {
        JSONObject item = new JSONObject().put("id", article.get("id")).put("title", article.getString("title"))
                .put("imageUrl", icon(article)).put("address", article.optString("address")).put("smallContent", summary(article));
        if (article.has("eventDate")) {
            item.put("eventDate", article.getLong("eventDate"));
        }
        return item;
    }

    private JSONObject articleDetail(JSONObject article) throws JSONException {
        String type = article.optString("contentType", "ARTICLE");
        JSONObject detail = new JSONObject().put("id", article.get("id")).put("title", article.getString("title"))
                .put("categoryName", categoryName(article)).put("contentType", type)
                .put("price", article.optDouble("price", 0)).put("address", article.optString("address"))
                .put("images", array(article, "images")).put("banners", array(article, "banners"))
                .put("detailArticle", article.optString("detailArticle")).put("issuuUrl", article.optString("issuuUrl"))
                .put("youtubeUrl", article.optString("youtubeUrl")).put("documentList", array(article, "documentList"))
                .put("forms", array(article, "forms")).put("assessmentForms", array(article, "assessmentForms"));
        for (String key : new String[] {"latitude", "longitude", "eventDate"}) {
            if (article.has(key)) {
                detail.put(key, article.get(key));
            }
        }
        return detail;
    }

    private String articlePage(JSONObject article, boolean logo) throws JSONException {
        String title = article.getString("title").replace("&", "&amp;").replace("<", "&lt;");
        String icon = icon(article);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>"
                + (logo ? "<img src=\"" + StubServer.BASE + "/files/logo.png\" alt=\"" + state.getJSONObject("company").getString("name") + "\">" : "")
                + "<h1>" + title + "</h1><p>" + categoryName(article) + "</p>"
                + (icon.isEmpty() ? "" : "<img src=\"" + icon + "\" alt=\"\">")
                + article.optString("detailArticle") + "</body></html>";
    }

    private String categoryName(JSONObject article) throws JSONException {
        JSONObject category = findCategory(state.getJSONArray("categories"), article.getString("catId"));
        return category != null ? category.getString("name") : "";
    }

    private static JSONObject findCategory(JSONArray categories, String id) throws JSONException {
        for (JSONObject category : each(categories)) {
            if (category.getString("id").equals(id)) {
                return category;
            }
            JSONArray children = category.optJSONArray("children");
            JSONObject found = children != null ? findCategory(children, id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String icon(JSONObject article) throws JSONException {
        JSONArray images = array(article, "images");
        for (JSONObject image : each(images)) {
            if (image.optBoolean("isIcon")) {
                return image.getString("imageLocation");
            }
        }
        return images.length() > 0 ? images.getJSONObject(0).getString("imageLocation") : "";
    }

    /** The article's smallContent, else the start of its HTML as plain text. */
    private static String summary(JSONObject article) {
        String text = article.optString("smallContent", article.optString("detailArticle").replaceAll("<[^>]*>", " "))
                .replaceAll("\\s+", " ").trim();
        return text.length() > 100 ? text.substring(0, 97) + "..." : text;
    }

    // ---- forms and assessments -------------------------------------------------------------

    private JSONObject form(Map<String, String> q) throws JSONException {
        JSONObject form = find(state.getJSONArray("forms"), "formId", q.get("formid"));
        if (form == null) {
            throw new Fail(404, "Form not found: " + q.get("formid"));
        }
        JSONObject user = find(state.getJSONArray("users"), "email", q.getOrDefault("email", ""));
        boolean known = user != null && user.getString("code").equals(q.getOrDefault("vercode", ""));
        JSONArray fields = new JSONArray();
        for (JSONObject field : each(form.getJSONArray("fields"))) {
            JSONArray answers = new JSONArray();
            String type = field.getString("type");
            if (known && type.equals("name")) {
                answers.put((user.getString("firstname") + " " + user.getString("surname")).trim());
            } else if (known && type.equals("email")) {
                answers.put(user.getString("email"));
            } else if (known && type.equals("telephone")) {
                answers.put(user.getString("mobile"));
            }
            fields.put(copy(field).put("answers", answers)
                    .put("values", field.optJSONObject("values") != null ? field.getJSONObject("values") : new JSONObject()));
        }
        return new JSONObject().put("formId", form.get("formId")).put("title", form.getString("title")).put("fields", fields);
    }

    private JSONObject generateFileNames(byte[] body) throws JSONException {
        JSONArray names = new JSONArray(new String(body, StandardCharsets.UTF_8));
        JSONObject generated = state.getJSONObject("generatedFileNames");
        JSONObject data = new JSONObject();
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);
            String unique = "upload-" + (generated.length() + 1) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            generated.put(unique, name);
            data.put(name, unique);
        }
        return data(data);
    }

    /** Stores the answered form of a verified user and returns its client id. */
    private JSONObject verifyForm(JSONObject body, String articleId) throws JSONException {
        JSONObject form = find(state.getJSONArray("forms"), "formId", body.optString("formId"));
        if (form == null) {
            throw new Fail(404, "Form not found: " + body.optString("formId"));
        }
        JSONObject user = find(state.getJSONArray("users"), "email", body.optString("email"));
        if (user == null || !user.getString("code").equals(body.optString("verificationCode"))) {
            throw new Fail(401, "Please register and verify your email address before submitting a form");
        }
        JSONObject answers = new JSONObject();
        for (JSONObject field : each(array(body, "fields"))) {
            answers.put(field.getString("id"), array(field, "answers"));
        }
        JSONArray submissions = state.getJSONArray("submissions");
        String clientId = "C" + (1001 + submissions.length());
        submissions.put(new JSONObject().put("clientId", clientId).put("formId", form.get("formId")).put("articleId", articleId)
                .put("email", user.getString("email")).put("answers", answers).put("submitted", false)
                .put("attachments", new JSONArray()));
        return data(clientId);
    }

    private JSONObject upload(Map<String, String> q, byte[] body, String disposition) throws JSONException {
        if (find(state.getJSONArray("forms"), "formId", q.get("formid")) == null) {
            throw new Fail(404, "Form not found: " + q.get("formid"));
        }
        int at = disposition == null ? -1 : disposition.indexOf("filename=");
        String name = at < 0 ? "" : disposition.substring(at + "filename=".length()).trim().replace("\"", "");
        if (name.isEmpty()) {
            throw new Fail(400, "Content-Disposition with a filename is required");
        }
        // A file sent under the name the app picked is stored under the latest unused name
        // generated for it.
        JSONObject generated = state.getJSONObject("generatedFileNames");
        String stored = name;
        int latest = 0;
        for (Iterator<String> it = generated.keys(); it.hasNext(); ) {
            String unique = it.next();
            int number = Integer.parseInt(unique.split("-")[1]);
            if (generated.getString(unique).equals(name) && number > latest
                    && find(state.getJSONArray("uploads"), "fileName", unique) == null) {
                latest = number;
                stored = unique;
            }
        }
        state.getJSONArray("uploads").put(new JSONObject().put("formId", q.get("formid")).put("fileName", stored)
                .put("size", body.length).put("content", Base64.getEncoder().encodeToString(body)).put("clientId", ""));
        return success().put("fileName", stored).put("size", body.length);
    }

    /** Completes a verified submission and attaches the files uploaded for its form meanwhile. */
    private JSONObject submitForm(String clientId) throws JSONException {
        JSONObject submission = find(state.getJSONArray("submissions"), "clientId", clientId);
        if (submission == null) {
            throw new Fail(404, "Unknown form submission: " + clientId);
        }
        submission.put("submitted", true);
        for (JSONObject upload : each(state.getJSONArray("uploads"))) {
            if (upload.getString("clientId").isEmpty() && upload.getString("formId").equals(submission.getString("formId"))) {
                upload.put("clientId", clientId);
                submission.getJSONArray("attachments").put(upload.getString("fileName"));
            }
        }
        return success().put("clientId", clientId);
    }

    private JSONObject assessment(Map<String, String> q) throws JSONException {
        JSONObject assessment = find(state.getJSONArray("assessments"), "formId", q.get("formid"));
        if (assessment == null) {
            throw new Fail(404, "Assessment not found: " + q.get("formid"));
        }
        JSONArray questions = new JSONArray();
        for (JSONObject question : each(assessment.getJSONArray("questions"))) {
            JSONArray values = new JSONArray();
            for (JSONObject value : each(question.getJSONArray("values"))) {
                values.put(new JSONObject().put("id", value.get("id")).put("answer", value.getString("answer")));
            }
            questions.put(new JSONObject().put("id", question.get("id")).put("text", question.getString("text")).put("values", values));
        }
        return new JSONObject().put("formId", assessment.get("formId")).put("title", assessment.getString("title"))
                .put("email", q.getOrDefault("email", "")).put("questions", questions);
    }

    /** Stores the chosen answers and scores them against the seed. */
    private JSONObject submitAssessment(JSONObject body) throws JSONException {
        JSONObject assessment = find(state.getJSONArray("assessments"), "formId", body.optString("formId"));
        if (assessment == null) {
            throw new Fail(404, "Assessment not found: " + body.optString("formId"));
        }
        JSONObject user = signedIn(body.optString("email"), body.optString("verificationCode"));
        JSONObject answers = new JSONObject();
        int score = 0;
        for (JSONObject question : each(array(body, "questions"))) {
            JSONArray chosen = array(question, "answerIds");
            answers.put(question.getString("id"), chosen);
            JSONObject seeded = find(assessment.getJSONArray("questions"), "id", question.getString("id"));
            for (int i = 0; seeded != null && i < chosen.length(); i++) {
                JSONObject value = find(seeded.getJSONArray("values"), "id", chosen.getString(i));
                if (value != null && value.optBoolean("correct")) {
                    score++;
                }
            }
        }
        int total = assessment.getJSONArray("questions").length();
        state.getJSONArray("assessmentResults").put(new JSONObject().put("formId", assessment.get("formId"))
                .put("email", user.getString("email")).put("answers", answers).put("score", score).put("total", total));
        return success().put("score", score).put("total", total);
    }

    // ---- shop and wallet -------------------------------------------------------------------

    private JSONObject shopRequest(String email, JSONObject body) throws JSONException {
        JSONObject user = find(state.getJSONArray("users"), "email", email);
        if (user == null) {
            throw new Fail(404, "User not found: " + email);
        }
        JSONArray items = new JSONArray();
        double total = 0;
        for (JSONObject line : each(array(body, "productList"))) {
            JSONObject product = find(state.getJSONArray("articles"), "id", line.optString("productId"));
            int quantity = line.optInt("quantity");
            if (product == null || !"PRODUCT".equals(product.optString("contentType"))) {
                throw new Fail(400, "Unknown product " + line.optString("productId"));
            }
            items.put(new JSONObject().put("productId", product.get("id")).put("title", product.getString("title"))
                    .put("price", product.getDouble("price")).put("quantity", quantity));
            total += quantity * product.getDouble("price");
        }
        JSONArray orders = state.getJSONArray("orders");
        String orderId = "O" + (1001 + orders.length());
        orders.put(new JSONObject().put("orderId", orderId).put("email", user.getString("email"))
                .put("comment", body.optString("comment")).put("items", items).put("total", round(total))
                .put("time", System.currentTimeMillis()));
        return success().put("data", new JSONObject().put("orderId", orderId).put("total", round(total)));
    }

    private JSONObject wallet(JSONObject user) throws JSONException {
        JSONObject wallet = find(state.getJSONArray("wallets"), "email", user.getString("email"));
        if (wallet == null) {
            throw new Fail(404, "No wallet for " + user.getString("email"));
        }
        return wallet;
    }

    private JSONObject redeemVoucher(JSONObject user, String voucherId) throws JSONException {
        JSONObject wallet = wallet(user);
        JSONObject voucher = find(state.getJSONArray("vouchers"), "voucherId", voucherId);
        if (voucher == null) {
            throw new Fail(404, "Voucher not found: " + voucherId);
        } else if (voucher.optBoolean("used")) {
            throw new Fail(409, "Voucher " + voucherId + " has already been redeemed");
        }
        voucher.put("used", true).put("usedBy", user.getString("email"));
        wallet.put("balance", round(wallet.getDouble("balance") + voucher.getDouble("amount")));
        wallet.getJSONArray("history").put(new JSONObject().put("eventDate", System.currentTimeMillis()).put("type", "Voucher")
                .put("voucherId", voucher.getString("voucherId")).put("amount", voucher.getDouble("amount")));
        return data(new JSONObject().put("wallet", wallet.getDouble("balance")));
    }

    private JSONObject purchase(JSONObject user, Map<String, String> q) throws JSONException {
        JSONObject wallet = wallet(user);
        if (!wallet.getString("walletId").equals(q.get("walletid")) || !wallet.getString("consumerId").equals(q.get("consumerid"))) {
            throw new Fail(400, "Wallet details do not match this user");
        }
        double amount;
        try {
            amount = Double.parseDouble(q.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid amount: " + q.get("amount"));
        }
        if (!(amount > 0)) {
            throw new Fail(400, "Invalid amount: " + q.get("amount"));
        } else if (!"Active".equalsIgnoreCase(wallet.getString("status"))) {
            throw new Fail(403, "Wallet is not active");
        } else if (amount > wallet.getDouble("balance") + 1e-9) {
            throw new Fail(402, "Insufficient funds: your balance is R" + money(wallet.getDouble("balance")));
        }
        wallet.put("balance", round(wallet.getDouble("balance") - amount));
        JSONArray history = wallet.getJSONArray("history");
        history.put(new JSONObject().put("eventDate", System.currentTimeMillis()).put("type", "Purchase")
                .put("voucherId", JSONObject.NULL).put("amount", amount).put("posId", q.getOrDefault("posId", "")));
        return data(new JSONObject().put("wallet", wallet.getDouble("balance")).put("transactionId", "T" + history.length()));
    }

    // ---- notifications ---------------------------------------------------------------------

    private JSONObject publish(JSONObject user, JSONObject body) throws JSONException {
        boolean admin = false;
        for (JSONObject group : each(user.getJSONArray("groups"))) {
            admin |= group.optString("name").equalsIgnoreCase("admin");
        }
        if (!admin) {
            throw new Fail(403, "Only administrators can send notifications");
        }
        JSONArray targets = categoryIds(body);
        String message = body.optString("message").trim();
        if (message.isEmpty()) {
            throw new Fail(400, "Please enter a message");
        } else if (targets.length() == 0) {
            throw new Fail(400, "Please select at least one category");
        }
        int recipients = 0;
        // No notification is delivered to any device here; the server only counts the
        // registrations the message would reach and stores the message.
        for (JSONObject registration : each(state.getJSONArray("pushRegistrations"))) {
            JSONObject member = find(state.getJSONArray("users"), "email", registration.getString("email"));
            String ignored = member != null ? "," + join(member.getJSONArray("ignoredCategories")) + "," : ",,";
            boolean reached = false;
            for (int i = 0; i < targets.length(); i++) {
                reached |= targets.getInt(i) == -1 || !ignored.contains("," + targets.getInt(i) + ",");
            }
            recipients += reached ? 1 : 0;
        }
        JSONArray messages = state.getJSONArray("messages");
        messages.put(new JSONObject().put("id", messages.length() + 1).put("from", user.getString("email"))
                .put("categoryids", targets).put("message", message).put("recipients", recipients)
                .put("time", System.currentTimeMillis()));
        return success().put("recipients", recipients);
    }

    private static JSONArray categoryIds(JSONObject body) throws JSONException {
        JSONArray ids = new JSONArray();
        JSONArray given = array(body, "categoryids");
        for (int i = 0; i < given.length(); i++) {
            ids.put(given.getInt(i));
        }
        return ids;
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** The element whose key equals the value (text compare, case-insensitive), or null. */
    static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && value != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.has(key) && item.optString(key).equalsIgnoreCase(value.trim())) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject[] each(JSONArray array) throws JSONException {
        JSONObject[] items = new JSONObject[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.getJSONObject(i);
        }
        return items;
    }

    private static JSONArray array(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    /** A string field of the request, "" for a missing or JSON null value. */
    private static String text(JSONObject body, String key) {
        return body.isNull(key) ? "" : body.optString(key).trim();
    }

    private static String join(JSONArray array) throws JSONException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            out.append(i > 0 ? "," : "").append(array.getInt(i));
        }
        return out.toString();
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /** Wallet-service numbers: 0821234567 and +27821234567 become 27821234567. */
    private static String msisdn(String cell) {
        String digits = cell.replaceAll("[^0-9+]", "");
        return digits.startsWith("0") ? "27" + digits.substring(1) : digits.startsWith("+") ? digits.substring(1) : digits;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static JSONObject data(Object data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject walletError(String message) throws JSONException {
        return new JSONObject().put("error", 1).put("data", message);
    }
}
