/*
 * Part of the school-server stand-in: the wrong-notes tab. Each wrong question of the data file
 * belongs to a learner and a subject; the server pages the learner's list newest first, groups it
 * by day, filters it by subject, deletes a question, and grades and records a redo.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

class WrongApi {
    static void register(SchoolServer server) {
        JsonObject data = server.data;
        server.route("/paper/wrong/user/question/list", request -> {
            int userId = request.getInt("userId");
            String subjectCode = request.params.get("subjectCode");
            List<JsonObject> wrongs = new ArrayList<JsonObject>();
            for (JsonElement element : data.getAsJsonArray("wrongQuestions")) {
                JsonObject wrong = element.getAsJsonObject();
                if (wrong.get("userId").getAsInt() == userId
                        && (subjectCode == null || subjectCode.equals(wrong.get("subjectCode").getAsString()))) {
                    wrongs.add(wrong);
                }
            }
            wrongs.sort((a, b) -> created(b).compareTo(created(a)));
            return SchoolServer.pageByDay(request, wrongs, wrong -> created(wrong).toLocalDate().toString(),
                    wrong -> row(server, wrong));
        });
        server.route("/paper/wrong/question/delete", request -> {
            data.getAsJsonArray("wrongQuestions").remove(wrong(data, request.getInt("userWrongId")));
            return null;
        });
        server.route("/paper/wrong/question/redo", request -> {
            JsonObject wrong = wrong(data, request.getInt("userWrongId"));
            JsonObject answer = null;
            try {
                for (JsonElement element : JsonParser.parseString(request.get("answers")).getAsJsonArray()) {
                    if (element.getAsJsonObject().get("questionUuId").getAsString().equals(wrong.get("questionUuId").getAsString())) {
                        answer = element.getAsJsonObject();
                    }
                }
            } catch (RuntimeException e) {
                throw new SchoolServer.Failure(60112);
            }
            if (answer == null) {
                throw new SchoolServer.Failure(60112);
            }
            boolean correct = isCorrect(wrong, answer.getAsJsonArray("answer"));
            String count = correct ? "rightCount" : "wrongCount";
            wrong.addProperty(count, wrong.get(count).getAsInt() + 1);
            JsonObject redo = new JsonObject();
            redo.add("userWrongId", wrong.get("userWrongId"));
            redo.add("answer", answer.get("answer"));
            redo.addProperty("isCorrect", correct ? 1 : 0);
            data.getAsJsonArray("wrongRedos").add(redo);
            return null;
        });
    }

    static JsonObject wrong(JsonObject data, int userWrongId) {
        for (JsonElement element : data.getAsJsonArray("wrongQuestions")) {
            if (element.getAsJsonObject().get("userWrongId").getAsInt() == userWrongId) {
                return element.getAsJsonObject();
            }
        }
        throw new SchoolServer.Failure(20101);
    }

    static LocalDateTime created(JsonObject wrong) {
        return LocalDateTime.parse(wrong.get("createDate").getAsString().replace(' ', 'T'));
    }

    /**
     * Choices are answered with option letters: a choice question's key is letters too, a
     * true-or-false key is the option's text. Blank and written keys are text, as is their answer.
     */
    static boolean isCorrect(JsonObject wrong, JsonArray answer) {
        String type = wrong.get("questionType").getAsString();
        JsonArray options = wrong.getAsJsonArray("paperAnser");
        HashSet<String> given = new HashSet<String>();
        for (JsonElement element : answer) {
            String value = element.getAsString();
            if (type.equals("radio") || type.equals("checkbox")) {
                value = value.toUpperCase(Locale.ROOT);
            } else if (type.equals("trueOrFalse")) {
                int index = value.charAt(0) - 'A';
                value = index >= 0 && index < options.size() ? options.get(index).getAsString() : value;
            }
            given.add(value);
        }
        HashSet<String> key = new HashSet<String>();
        for (JsonElement element : wrong.getAsJsonArray("correctAnswer")) {
            key.add(element.getAsString());
        }
        return !key.isEmpty() && given.equals(key);
    }

    /** One wrong question as the list shows it, its images' sources made absolute URLs of this server. */
    static JsonObject row(SchoolServer server, JsonObject wrong) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"userWrongId", "questionUuId", "questionType", "content", "paperAnser", "correctAnswer",
                "explanation", "isComplex", "complexTitle", "paperUuId", "paperTitle", "subjectName", "rightCount", "wrongCount"}) {
            row.add(field, wrong.get(field));
        }
        row.addProperty("createDate", created(wrong).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return JsonParser.parseString(row.toString().replace("src=\\\"/files/", "src=\\\"" + server.baseUrl() + "/files/"))
                .getAsJsonObject();
    }
}
