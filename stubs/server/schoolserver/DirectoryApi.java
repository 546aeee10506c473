/*
 * Part of the school-server stand-in: what the app asks of the two fixed hosts, the school
 * directory and the app's releases, and the files that the releases name (under stubs/files).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

class DirectoryApi {
    static final File FILES = new File("stubs/files");

    static void register(SchoolServer server) {
        JsonObject data = server.data;
        server.route("/school/serverAddress/list", request -> {
            String keyword = request.get("schoolName");
            JsonArray schools = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("schools")) {
                JsonObject school = element.getAsJsonObject();
                if (school.get("name").getAsString().contains(keyword)) {
                    JsonObject address = new JsonObject();
                    address.add("code", school.get("code"));
                    address.add("name", school.get("name"));
                    address.addProperty("api_server", server.host());
                    address.addProperty("api_port", String.valueOf(server.port()));
                    address.addProperty("edu_sever", server.host());
                    address.addProperty("edu_port", String.valueOf(server.port()));
                    schools.add(address);
                }
            }
            return schools;
        });
        server.route("/public/app/release/getCurrent", request -> {
            JsonObject newest = null;
            for (JsonElement element : data.getAsJsonArray("releases")) {
                JsonObject release = element.getAsJsonObject();
                if (newest == null || release.get("version").getAsDouble() > newest.get("version").getAsDouble()) {
                    newest = release;
                }
            }
            JsonArray current = new JsonArray();
            if (newest != null) {
                JsonObject release = newest.deepCopy();
                release.addProperty("setupFile", server.baseUrl() + release.get("setupFile").getAsString());
                current.add(release);
            }
            return current;
        });
        server.route("/files/", request -> {
            File file = new File(FILES, request.path.substring("/files/".length()));
            if (!file.isFile()) {
                throw new SchoolServer.Failure(20101);
            }
            return Files.readAllBytes(file.toPath());
        });
    }
}
