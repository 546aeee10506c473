/*
 * Part of the school-server stand-in: the study-files tab. Each textbook has its catalog tree;
 * each study task of the data file names its learners, subject, catalog section, its start in days
 * from today and its lessons with their units (a text unit's file under stubs/files/study, an exam
 * unit's paper, served as ExamApi serves exam papers, a micro-lesson's videos and covers under
 * stubs/files/study, a student-summary unit). The server dates, pages, groups and filters the task
 * list, records each learner's started and finished units, from which a task's state follows, and
 * keeps the learners' summaries (a summary's pictures are files uploaded as ExamApi keeps them).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

class StudyApi {
    static void register(SchoolServer server) {
        JsonObject data = server.data;

        server.route("/learningPlan/task/listByLearner", request -> {
            int userId = request.getInt("userId");
            String subjectCode = request.params.get("subjectCode");
            List<JsonObject> tasks = new ArrayList<JsonObject>();
            for (JsonElement element : data.getAsJsonArray("studyTasks")) {
                JsonObject task = element.getAsJsonObject();
                if (ExamApi.isLearner(task, userId)
                        && (subjectCode == null || subjectCode.equals(task.get("subjectCode").getAsString()))) {
                    tasks.add(task);
                }
            }
            tasks.sort((a, b) -> a.get("startDay").getAsInt() != b.get("startDay").getAsInt()
                    ? b.get("startDay").getAsInt() - a.get("startDay").getAsInt()
                    : a.get("taskId").getAsInt() - b.get("taskId").getAsInt());
            return SchoolServer.pageByDay(request, tasks, task -> startDay(task).toString(),
                    task -> row(data, task, userId));
        });
        server.route("/res/textbook/catalog/tree/list", request -> {
            String textbookId = request.get("textbookId");
            if (ExamApi.find(data.getAsJsonArray("textbooks"), "id", textbookId) == null) {
                throw new SchoolServer.Failure(20101);
            }
            JsonObject catalog = ExamApi.find(data.getAsJsonArray("textbookCatalogs"), "textbookId", textbookId);
            return catalog == null ? new JsonArray() : catalog.get("chapters");
        });
        server.route("/learningPlan/task/listByCatalog", request -> {
            int userId = request.getInt("userId");
            int catalogId = request.getInt("catalogId");
            JsonArray rows = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("studyTasks")) {
                JsonObject task = element.getAsJsonObject();
                if (ExamApi.isLearner(task, userId) && task.get("catalogId").getAsInt() == catalogId) {
                    rows.add(row(data, task, userId));
                }
            }
            return rows;
        });
        server.route("/learningPlan/task/catalogAndUnit/list", request -> {
            int userId = request.getInt("userId");
            JsonObject task = task(data, request.get("taskId"), userId);
            if (task.get("learningPlanId").getAsInt() != request.getInt("learningPlanId")) {
                throw new SchoolServer.Failure(20101);
            }
            JsonArray lessons = new JsonArray();
            for (JsonElement element : task.getAsJsonArray("lessons")) {
                JsonObject lesson = new JsonObject();
                lesson.add("title", element.getAsJsonObject().get("title"));
                JsonArray units = new JsonArray();
                for (JsonElement unit : element.getAsJsonObject().getAsJsonArray("units")) {
                    units.add(unit(server, task, unit.getAsJsonObject(), userId));
                }
                lesson.add("units", units);
                lessons.add(lesson);
            }
            return lessons;
        });
        server.route("/learningPlan/task/unit/start", request -> {
            progress(data, request.getInt("userId"), request.get("taskId"), request.get("unitId"));
            return null;
        });
        server.route("/learningPlan/task/unit/finish", request -> {
            progress(data, request.getInt("userId"), request.get("taskId"), request.get("unitId"))
                    .addProperty("finishDay", 0);
            return null;
        });
        server.route("/learningPlan/task/activity/user/list", request -> {
            int userId = request.getInt("userId");
            summaryUnit(data, userId, request.get("taskId"), request.get("unitId"));
            JsonArray rows = new JsonArray();
            JsonArray summaries = data.getAsJsonArray("studySummaries");
            for (int i = summaries.size() - 1; i >= 0; i--) { // newest first
                JsonObject summary = summaries.get(i).getAsJsonObject();
                if (summary.get("userId").getAsInt() == userId && summary.get("taskId").getAsString().equals(request.get("taskId"))
                        && summary.get("unitId").getAsString().equals(request.get("unitId"))) {
                    JsonObject row = new JsonObject();
                    for (String field : new String[]{"activityId", "content", "createTime"}) {
                        row.add(field, summary.get(field));
                    }
                    JsonArray urls = new JsonArray();
                    for (JsonElement uuid : summary.getAsJsonArray("fileUuids")) {
                        urls.add(ExamApi.fileUrl(server, ExamApi.find(data.getAsJsonArray("uploadedFiles"), "fileUuid", uuid.getAsString())));
                    }
                    row.add("fileUrls", urls);
                    rows.add(row);
                }
            }
            return rows;
        });
        server.route("/learningPlan/task/activity/user/add", request -> {
            int userId = request.getInt("userId");
            JsonObject task = summaryUnit(data, userId, request.get("taskId"), request.get("unitId"));
            JsonArray fileUuids = new JsonArray();
            String files = request.params.get("files");
            for (String uuid : files == null || files.isEmpty() ? new String[0] : files.split(",")) {
                if (ExamApi.find(data.getAsJsonArray("uploadedFiles"), "fileUuid", uuid) == null) {
                    throw new SchoolServer.Failure(20101);
                }
                fileUuids.add(uuid);
            }
            int activityId = 1;
            for (JsonElement element : data.getAsJsonArray("studySummaries")) {
                activityId = Math.max(activityId, element.getAsJsonObject().get("activityId").getAsInt() + 1);
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("activityId", activityId);
            summary.addProperty("userId", userId);
            summary.add("taskId", task.get("taskId"));
            summary.addProperty("unitId", request.getInt("unitId"));
            summary.addProperty("content", request.get("content"));
            summary.addProperty("createTime", LocalDateTime.now().format(ExamApi.MINUTES));
            summary.add("fileUuids", fileUuids);
            data.getAsJsonArray("studySummaries").add(summary);
            // a learner who has written a summary has done the unit
            progress(data, userId, request.get("taskId"), request.get("unitId")).addProperty("finishDay", 0);
            return null;
        });
        server.route("/learningPlan/task/activity/user/delete", request -> {
            JsonArray summaries = data.getAsJsonArray("studySummaries");
            JsonObject summary = ExamApi.find(summaries, "activityId", String.valueOf(request.getInt("activityId")));
            if (summary == null) {
                throw new SchoolServer.Failure(20101);
            }
            summaries.remove(summary);
            return null;
        });
    }

    /** The learner's task by its id, or failure 20101. */
    static JsonObject task(JsonObject data, String taskId, int userId) {
        JsonObject task = ExamApi.find(data.getAsJsonArray("studyTasks"), "taskId", taskId);
        if (task == null || !ExamApi.isLearner(task, userId)) {
            throw new SchoolServer.Failure(20101);
        }
        return task;
    }

    /** The learner's task whose student-summary unit this is, or failure 20101. */
    static JsonObject summaryUnit(JsonObject data, int userId, String taskId, String unitId) {
        JsonObject task = task(data, taskId, userId);
        for (JsonElement lesson : task.getAsJsonArray("lessons")) {
            JsonObject unit = ExamApi.find(lesson.getAsJsonObject().getAsJsonArray("units"), "unitId", unitId);
            if (unit != null && unit.get("unitType").getAsString().equals("11")) {
                return task;
            }
        }
        throw new SchoolServer.Failure(20101);
    }

    /** The learner's record of a unit of the task, added when the unit is first started. */
    static JsonObject progress(JsonObject data, int userId, String taskId, String unitId) {
        JsonObject task = task(data, taskId, userId);
        if (!units(task).contains(unitId)) {
            throw new SchoolServer.Failure(20101);
        }
        JsonObject record = record(data, userId, task, unitId);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("userId", userId);
            record.add("taskId", task.get("taskId"));
            record.addProperty("unitId", Integer.parseInt(unitId));
            data.getAsJsonArray("studyProgress").add(record);
        }
        return record;
    }

    static JsonObject record(JsonObject data, int userId, JsonObject task, String unitId) {
        for (JsonElement element : data.getAsJsonArray("studyProgress")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("userId").getAsInt() == userId && record.get("taskId").equals(task.get("taskId"))
                    && record.get("unitId").getAsString().equals(unitId)) {
                return record;
            }
        }
        return null;
    }

    static List<String> units(JsonObject task) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement lesson : task.getAsJsonArray("lessons")) {
            for (JsonElement unit : lesson.getAsJsonObject().getAsJsonArray("units")) {
                ids.add(unit.getAsJsonObject().get("unitId").getAsString());
            }
        }
        return ids;
    }

    /**
     * One task as the lists show it: dated from today, with its section's name and the learner's
     * state (0 nothing started, 1 started, 2 every unit finished, with the day of the last finish).
     */
    static JsonObject row(JsonObject data, JsonObject task, int userId) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"taskId", "learningPlanId", "name", "subjectName"}) {
            row.add(field, task.get(field));
        }
        for (JsonElement textbook : data.getAsJsonArray("textbookCatalogs")) {
            for (JsonElement chapter : textbook.getAsJsonObject().getAsJsonArray("chapters")) {
                JsonObject section = ExamApi.find(chapter.getAsJsonObject().getAsJsonArray("children"), "id",
                        task.get("catalogId").getAsString());
                if (section != null) {
                    row.add("catalogName", section.get("name"));
                }
            }
        }
        row.addProperty("startTime", startDay(task).toString());
        List<String> units = units(task);
        int started = 0;
        int finished = 0;
        int lastFinish = Integer.MIN_VALUE;
        for (String unitId : units) {
            JsonObject record = record(data, userId, task, unitId);
            if (record != null) {
                started++;
                if (record.has("finishDay")) {
                    finished++;
                    lastFinish = Math.max(lastFinish, record.get("finishDay").getAsInt());
                }
            }
        }
        boolean done = !units.isEmpty() && finished == units.size();
        row.addProperty("state", done ? "2" : started > 0 ? "1" : "0");
        if (done) {
            row.addProperty("finishTime", LocalDate.now().plusDays(lastFinish).toString());
        }
        return row;
    }

    /** One unit as the task's content list shows it, with its files and the learner's progress. */
    static JsonObject unit(SchoolServer server, JsonObject task, JsonObject unit, int userId) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"unitId", "title", "unitType"}) {
            row.add(field, unit.get(field));
        }
        JsonObject record = record(server.data, userId, task, unit.get("unitId").getAsString());
        row.addProperty("hasFinish", record != null && record.has("finishDay"));
        JsonArray files = new JsonArray();
        JsonObject file = new JsonObject();
        files.add(file);
        row.addProperty("size", 1);
        if (unit.has("paperId")) {
            JsonObject paper = ExamApi.find(server.data.getAsJsonArray("examPapers"), "paperId", unit.get("paperId").getAsString());
            file.add("title", paper.get("paperTitle"));
            file.addProperty("url", server.baseUrl() + "/exam/paper/" + unit.get("paperId").getAsString() + ".xep");
            row.addProperty("size", questions(paper.getAsJsonArray("questions")));
        } else if (unit.has("file")) {
            file.add("title", unit.get("title"));
            file.addProperty("url", server.baseUrl() + "/files/study/" + unit.get("file").getAsString());
        } else {
            // a micro-lesson's videos with their covers, or no file (a student summary)
            files.remove(0);
            for (JsonElement element : unit.has("videos") ? unit.getAsJsonArray("videos") : new JsonArray()) {
                JsonObject video = new JsonObject();
                video.add("title", element.getAsJsonObject().get("title"));
                video.addProperty("url", server.baseUrl() + "/files/study/" + element.getAsJsonObject().get("file").getAsString());
                video.addProperty("iconUrl", server.baseUrl() + "/files/study/" + element.getAsJsonObject().get("icon").getAsString());
                files.add(video);
            }
            row.addProperty("size", files.size());
        }
        row.add("data", files);
        JsonArray pictures = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray("paperAnswers")) {
            JsonObject answer = element.getAsJsonObject();
            if (answer.get("userId").getAsInt() == userId && answer.get("type").getAsInt() == 4
                    && unit.get("unitId").getAsString().equals(answer.get("unitId").getAsString())) {
                for (JsonElement uuid : answer.getAsJsonArray("fileUuids")) {
                    pictures.add(ExamApi.fileUrl(server, ExamApi.find(server.data.getAsJsonArray("uploadedFiles"), "fileUuid", uuid.getAsString())));
                }
            }
        }
        row.add("userFileList", pictures);
        return row;
    }

    /** The number of questions of a paper, counting those inside a composite question. */
    static int questions(JsonArray questions) {
        int count = 0;
        for (JsonElement question : questions) {
            count += question.getAsJsonObject().has("questions")
                    ? questions(question.getAsJsonObject().getAsJsonArray("questions")) : 1;
        }
        return count;
    }

    static LocalDate startDay(JsonObject task) {
        return LocalDate.now().plusDays(task.get("startDay").getAsInt());
    }
}
