/*
 * Part of the school-server stand-in: accounts (login, role, user information) and the school's
 * textbooks.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class AccountApi {
    /** The salt that the app appends to the password before hashing it. */
    static final String PASSWORD_SALT = "{PASSWORD_SALT_PLACEHOLDER}";

    static void register(SchoolServer server) {
        JsonObject data = server.data;
        server.route("/user/login", request -> {
            JsonObject user = findUser(data, "username", request.get("username"));
            if (user == null) {
                throw new SchoolServer.Failure(31001);
            }
            if (!md5(user.get("password").getAsString() + PASSWORD_SALT).equals(request.get("password"))) {
                throw new SchoolServer.Failure(31002);
            }
            JsonObject login = new JsonObject();
            login.add("userId", user.get("userId"));
            return login;
        });
        server.route("/user/role/get", request -> {
            JsonObject user = findUser(data, "userId", request.get("userId"));
            if (user == null) {
                throw new SchoolServer.Failure(20101);
            }
            JsonObject role = new JsonObject();
            role.add("code", user.get("role"));
            role.add("schoolId", user.get("schoolId"));
            JsonArray roles = new JsonArray();
            roles.add(role);
            return roles;
        });
        server.route("/user/infomation/get", request -> {
            JsonObject user = findUser(data, "username", request.get("username"));
            if (user == null) {
                throw new SchoolServer.Failure(20101);
            }
            JsonObject info = new JsonObject();
            for (String field : new String[]{"userId", "teamId", "role", "username", "name"}) {
                info.add(field, user.get(field));
            }
            return info;
        });
        server.route("/res/textbook/school/list", request -> {
            int schoolId = request.getInt("schoolId");
            JsonArray books = new JsonArray();
            for (JsonElement book : data.getAsJsonArray("textbooks")) {
                if (book.getAsJsonObject().get("schoolId").getAsInt() == schoolId) {
                    books.add(book);
                }
            }
            return books;
        });
    }

    static JsonObject findUser(JsonObject data, String field, String value) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get(field).getAsString().equals(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
