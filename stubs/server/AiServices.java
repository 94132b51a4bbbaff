// Part of the replacement of the app's backend (a small local server, see ReplacementServer):
// plain stand-ins for the two remote AI renderers. The animation service turns the uploaded photo
// into a short swaying video with ffmpeg; the image gateway hands every picture back unchanged.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class AiServices {

    private static final class Task {
        volatile String schedule = "RUNNING";
        String url = "";
    }

    private final File animDir;
    private final String ffmpeg;
    private final ExecutorService workers;
    private final Map<String, Task> tasks = new HashMap<>();
    private final Set<String> gatewayTokens = new HashSet<>();
    private int nextTask = 1;
    private long nextLog = 1;

    AiServices(File animDir, String ffmpeg, ExecutorService workers) {
        this.animDir = animDir;
        this.ffmpeg = ffmpeg;
        this.workers = workers;
    }

    // ---- animation service ----

    /** Takes the "photo" part and starts the render; the reply's msg is lower-case "ok". */
    JsonObject startAnimation(ServerRequest r, String base) throws IOException {
        ServerRequest.Upload photo = r.files.get("photo");
        if (photo == null) {
            return animationFailure("photo missing");
        }
        if (!Backend.hash("md5", photo.data).equalsIgnoreCase(r.text("md5"))) {
            return animationFailure("md5 does not match the photo");
        }
        String id;
        Task task = new Task();
        synchronized (this) {
            id = "anim" + nextTask++;
            tasks.put(id, task);
        }
        File dir = new File(animDir, id);
        dir.mkdirs();
        File input = new File(dir, "photo");
        Files.write(input.toPath(), photo.data);
        File output = new File(dir, "anim.mp4");
        workers.execute(() -> render(task, input, output, base + "/files/anim/" + id + "/anim.mp4"));
        JsonObject data = new JsonObject();
        data.addProperty("taskId", id);
        data.addProperty("schedule", task.schedule);
        data.addProperty("url", task.url);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return reply;
    }

    /** A task's state: RUNNING, or DONE with the video's url; a failed or unknown task is code 7. */
    JsonObject taskInfo(ServerRequest r) {
        Task task;
        synchronized (this) {
            task = tasks.get(r.text("task"));
        }
        if (task == null || task.schedule.equals("FAILED")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 7);
            reply.addProperty("msg", task == null ? "no such task" : "render failed");
            return reply;
        }
        JsonObject data = new JsonObject();
        data.addProperty("taskId", r.text("task"));
        data.addProperty("schedule", task.schedule);
        data.addProperty("url", task.url);
        return Backend.ok(data);
    }

    private void render(Task task, File input, File output, String url) {
        try {
            Process process = new ProcessBuilder(ffmpeg, "-y", "-loop", "1", "-i", input.getPath(), "-t", "2", "-r", "30",
                    "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2,rotate=0.05*sin(2*PI*t):fillcolor=black,format=yuv420p",
                    "-c:v", "libx264", "-preset", "veryfast", output.getPath())
                    .redirectErrorStream(true)
                    .redirectOutput(new File(output.getParentFile(), "ffmpeg.log"))
                    .start();
            boolean finished = process.waitFor(60, TimeUnit.SECONDS);
            if (finished && process.exitValue() == 0 && output.length() > 0) {
                task.url = url;
                task.schedule = "DONE";
            } else {
                process.destroyForcibly();
                task.schedule = "FAILED";
            }
        } catch (IOException e) {
            task.schedule = "FAILED";
        } catch (InterruptedException e) {
            task.schedule = "FAILED";
            Thread.currentThread().interrupt();
        }
    }

    private static JsonObject animationFailure(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 10400);
        reply.addProperty("msg", msg);
        return reply;
    }

    // ---- image gateway ----

    /** Answers a call under the gateway's base path (e.g. "oauth/2.0/token", "rest/2.0/..."). */
    JsonObject gateway(String call, ServerRequest r) {
        if (call.equals("oauth/2.0/token")) {
            String token = UUID.randomUUID().toString();
            synchronized (this) {
                gatewayTokens.add(token);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            // The token is never removed from gatewayTokens, so it stays valid past the expires_in
            // given here for as long as this object lives.
            reply.addProperty("expires_in", 2592000);
            return reply;
        }
        synchronized (this) {
            if (!gatewayTokens.contains(r.text("access_token"))) {
                return gatewayError(110, "Access token invalid or no longer valid");
            }
        }
        JsonObject reply = new JsonObject();
        synchronized (this) {
            reply.addProperty("log_id", nextLog++);
        }
        if (call.equals("rest/2.0/face/v1/editattr") || call.equals("rest/2.0/face/v1/merge")) {
            JsonObject request;
            try {
                request = JsonParser.parseString(r.bodyText()).getAsJsonObject();
            } catch (RuntimeException e) {
                return gatewayError(216101, "param image not exist");
            }
            boolean merge = call.endsWith("merge");
            JsonObject source = merge ? request.getAsJsonObject("image_template") : request;
            if (source == null || !source.has("image")) {
                return gatewayError(216101, "param image not exist");
            }
            JsonObject result = new JsonObject();
            result.addProperty(merge ? "merge_image" : "image", source.get("image").getAsString());
            reply.addProperty("error_code", 0);
            reply.addProperty("error_msg", "SUCCESS");
            reply.add("result", result);
            return reply;
        }
        if (!call.startsWith("rest/2.0/image-process/v1/") && !call.equals("rest/2.0/image-classify/v1/body_seg")) {
            return gatewayError(3, "Unsupported openapi method");
        }
        String image = r.text("image");
        if (image.isEmpty()) {
            return gatewayError(216101, "param image not exist");
        }
        reply.addProperty(call.endsWith("body_seg") ? "foreground" : "image", image);
        return reply;
    }

    private static JsonObject gatewayError(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", msg);
        return reply;
    }
}
