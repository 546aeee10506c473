/*
 * Part of the school-server stand-in: serves the image files kept in stubs/images, which the
 * questions' UBB text references as <img src="<server>/images/<name>">.
 */
package schoolserver;

import java.io.File;
import java.nio.file.Files;

class FileApi {
    static final File IMAGES = new File("stubs/images");

    static void register(SchoolServer server) {
        server.route("/images/", request ->
                Files.readAllBytes(new File(IMAGES, new File(request.path).getName()).toPath()));
    }
}
