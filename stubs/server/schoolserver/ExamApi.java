/*
 * Part of the school-server stand-in: the exams tab. Each exam task of the data file names its
 * learners, subject, paper and its window in days from today; the server dates it, pages and
 * groups the list, builds each paper's xep zip (document.json and images/) from the data, keeps
 * uploaded files by MD5 and records the answers; answers of a study task's exam unit (type 4)
 * finish that unit for the learner.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ExamApi {
    static final File EXAM_FILES = new File(DirectoryApi.FILES, "exam");
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(SchoolServer server) {
        JsonObject data = server.data;
        /* Uploaded files' content by MD5; data's uploadedFiles holds what is known of each. */
        Map<String, byte[]> stored = new ConcurrentHashMap<String, byte[]>();

        server.route("/exam/task/listByLearner", request -> {
            int userId = request.getInt("userId");
            String subjectCode = request.params.get("subjectCode");
            if (AccountApi.findUser(data, "userId", String.valueOf(userId)) == null) {
                throw new SchoolServer.Failure(20101);
            }
            List<JsonObject> tasks = new ArrayList<JsonObject>();
            for (JsonElement element : data.getAsJsonArray("examTasks")) {
                JsonObject task = element.getAsJsonObject();
                if (isLearner(task, userId)
                        && (subjectCode == null || subjectCode.equals(task.get("subjectCode").getAsString()))) {
                    tasks.add(task);
                }
            }
            tasks.sort((a, b) -> start(b).compareTo(start(a)));
            return SchoolServer.pageByDay(request, tasks, task -> start(task).toLocalDate().toString(),
                    task -> row(server, task, userId));
        });
        server.route("/exam/paper/", request -> {
            String name = request.path.substring("/exam/paper/".length());
            JsonObject paper = find(data.getAsJsonArray("examPapers"), "paperId", name.replaceAll("\\.xep$", ""));
            if (paper == null || !name.endsWith(".xep")) {
                throw new SchoolServer.Failure(20101);
            }
            return xep(server, paper);
        });
        server.route("/exam/task/finish", request -> {
            int userId = request.getInt("userId");
            JsonObject task = find(data.getAsJsonArray("examTasks"), "taskId", request.get("taskId"));
            if (task == null || !isLearner(task, userId) || task.get("examId").getAsInt() != request.getInt("examId")) {
                throw new SchoolServer.Failure(20101);
            }
            JsonObject finish = new JsonObject();
            finish.addProperty("userId", userId);
            finish.add("taskId", task.get("taskId"));
            finish.add("examId", task.get("examId"));
            finish.addProperty("finishTime", request.get("finishTime"));
            data.getAsJsonArray("examFinishes").add(finish);
            return null;
        });
        server.route("/uploader/existByFiles", request -> {
            String[] md5s = request.get("fileMd5").split(",");
            String[] sources = request.get("source").split(",");
            if (md5s.length != sources.length) {
                throw new SchoolServer.Failure(60112);
            }
            JsonArray files = new JsonArray();
            for (int i = 0; i < md5s.length; i++) {
                JsonObject known = find(data.getAsJsonArray("uploadedFiles"), "fileMd5", md5s[i]);
                JsonObject file = new JsonObject();
                file.addProperty("exist", known != null);
                file.addProperty("source", sources[i]);
                file.addProperty("fileMd5", md5s[i]);
                file.addProperty("fileUrl", known == null ? null : fileUrl(server, known));
                file.addProperty("fileUuid", known == null ? null : known.get("fileUuid").getAsString());
                files.add(file);
            }
            return files;
        });
        server.route("/file/common/file/upload", request -> {
            byte[] content = request.files.get("file");
            if (content == null) {
                throw new SchoolServer.Failure(60111);
            }
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
            JsonObject file = find(data.getAsJsonArray("uploadedFiles"), "fileMd5", md5);
            if (file == null) {
                file = new JsonObject();
                file.addProperty("fileUuid", UUID.randomUUID().toString());
                file.addProperty("fileMd5", md5);
                file.addProperty("fileName", request.get("file"));
                file.addProperty("size", content.length);
                stored.put(md5, content);
                data.getAsJsonArray("uploadedFiles").add(file);
            }
            return file.get("fileUuid");
        });
        server.route("/uploads/", request -> {
            JsonObject file = find(data.getAsJsonArray("uploadedFiles"), "fileUuid", request.path.substring("/uploads/".length()));
            if (file == null) {
                throw new SchoolServer.Failure(20101);
            }
            return stored.get(file.get("fileMd5").getAsString());
        });
        server.route("/res/paper/answer/upload", request -> {
            String paperUuId = request.get("paperUuId");
            int userId = request.getInt("userId");
            int type = request.getInt("type");
            int ownerId = request.getInt("ownerId");
            JsonArray answers;
            try {
                answers = JsonParser.parseString(request.get("answers")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new SchoolServer.Failure(60112);
            }
            for (JsonElement answer : data.getAsJsonArray("paperAnswers")) {
                JsonObject done = answer.getAsJsonObject();
                if (done.get("paperUuId").getAsString().equals(paperUuId) && done.get("userId").getAsInt() == userId) {
                    throw new SchoolServer.Failure(-1);
                }
            }
            JsonObject task = find(data.getAsJsonArray("examTasks"), "taskId", String.valueOf(ownerId));
            if (type == 2 && task != null && LocalDateTime.now().isAfter(finish(task))) {
                throw new SchoolServer.Failure(320101);
            }
            JsonArray fileUuids = new JsonArray();
            if (!request.get("fileUuid").equals("null")) {
                for (String uuid : request.get("fileUuid").split(",")) {
                    if (find(data.getAsJsonArray("uploadedFiles"), "fileUuid", uuid) == null) {
                        throw new SchoolServer.Failure(20101);
                    }
                    fileUuids.add(uuid);
                }
            }
            if (type == 4) {
                StudyApi.progress(data, userId, String.valueOf(ownerId), request.get("unitId")).addProperty("finishDay", 0);
            }
            JsonObject record = new JsonObject();
            record.addProperty("paperUuId", paperUuId);
            record.addProperty("userId", userId);
            record.addProperty("teamId", request.get("teamId"));
            record.addProperty("type", type);
            record.addProperty("ownerId", ownerId);
            record.addProperty("unitId", request.params.get("unitId"));
            record.addProperty("startDate", request.get("startDate"));
            record.addProperty("endDate", request.get("endDate"));
            record.add("answers", answers);
            record.add("fileUuids", fileUuids);
            data.getAsJsonArray("paperAnswers").add(record);
            return null;
        });
    }

    static boolean isLearner(JsonObject task, int userId) {
        for (JsonElement learner : task.getAsJsonArray("learners")) {
            if (learner.getAsInt() == userId) {
                return true;
            }
        }
        return false;
    }

    static LocalDateTime start(JsonObject task) {
        return LocalDate.now().plusDays(task.get("startDay").getAsInt()).atTime(LocalTime.parse(task.get("start").getAsString()));
    }

    static LocalDateTime finish(JsonObject task) {
        return LocalDate.now().plusDays(task.get("finishDay").getAsInt()).atTime(LocalTime.parse(task.get("finish").getAsString()));
    }

    static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static String fileUrl(SchoolServer server, JsonObject file) {
        return server.baseUrl() + "/uploads/" + file.get("fileUuid").getAsString();
    }

    /** One exam row as the list shows it, dated from today, with the learner's answer pictures. */
    static JsonObject row(SchoolServer server, JsonObject task, int userId) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject row = new JsonObject();
        for (String field : new String[]{"name", "subjectName", "taskId", "examId", "isCheck", "examType"}) {
            row.add(field, task.get(field));
        }
        row.addProperty("startTime", start(task).format(MINUTES));
        row.addProperty("finishTime", finish(task).format(MINUTES));
        row.addProperty("status", now.isBefore(start(task)) ? 0 : now.isAfter(finish(task)) ? 2 : 1);
        row.addProperty("url", server.baseUrl() + (task.has("paperId")
                ? "/exam/paper/" + task.get("paperId").getAsString() + ".xep" : "/files/exam/" + task.get("file").getAsString()));
        JsonArray pictures = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray("paperAnswers")) {
            JsonObject answer = element.getAsJsonObject();
            if (answer.get("userId").getAsInt() == userId && answer.get("ownerId").getAsInt() == task.get("taskId").getAsInt()) {
                for (JsonElement uuid : answer.getAsJsonArray("fileUuids")) {
                    pictures.add(fileUrl(server, find(server.data.getAsJsonArray("uploadedFiles"), "fileUuid", uuid.getAsString())));
                }
            }
        }
        row.add("userFileList", pictures);
        return row;
    }

    /**
     * The paper's xep zip: document.json (the paper, its images/ sources made absolute URLs of
     * this server) and each image it names under images/.
     */
    static byte[] xep(SchoolServer server, JsonObject paper) throws Exception {
        String document = paper.toString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("document.json"));
            zip.write(document.replace("src=\\\"images/", "src=\\\"" + server.baseUrl() + "/files/exam/")
                    .getBytes(StandardCharsets.UTF_8));
            List<String> images = new ArrayList<String>();
            Matcher matcher = Pattern.compile("src=\\\\\"images/([^\\\\]+)\\\\\"").matcher(document);
            while (matcher.find()) {
                if (!images.contains(matcher.group(1))) {
                    images.add(matcher.group(1));
                    zip.putNextEntry(new ZipEntry("images/" + matcher.group(1)));
                    zip.write(Files.readAllBytes(new File(EXAM_FILES, matcher.group(1)).toPath()));
                }
            }
        }
        return bytes.toByteArray();
    }
}
