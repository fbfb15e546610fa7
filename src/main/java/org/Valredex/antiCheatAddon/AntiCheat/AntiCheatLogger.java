/*
 * Records violation incidents as JSON in two places: each incident at once in its own file, and
 * batched into one array file per day. Batched records wait in a concurrent queue that a single
 * background thread drains every 10 seconds, at most 100 per run. Each run appends to the day's
 * file and closes the array only when the queue is empty, and the next batch removes that closing
 * bracket before appending. Creation goes through a synchronized getInstance, and shutdown or the
 * JVM shutdown hook drains what is left.
 */
package org.Valredex.antiCheatAddon.AntiCheat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class AntiCheatLogger {
    /**
     * Created by the first getInstance call; the plugin passed then fixes the log folder and error
     * logger for all later callers.
     */
    private static AntiCheatLogger instance;
    private final Plugin plugin;
    private final Gson gson;
    private final File logDir;
    private final ConcurrentLinkedQueue<Map<String, Object>> logQueue;
    private final ScheduledExecutorService executor;
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized
     * processLogQueue.
     */
    private final SimpleDateFormat dateFormat;

    private AntiCheatLogger(Plugin plugin) {
        this.plugin = plugin;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.logDir = new File(plugin.getDataFolder(), "Logs/AntiCheat");
        this.logQueue = new ConcurrentLinkedQueue<>();
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        // Schedule log processing every 10 seconds
        executor.scheduleWithFixedDelay(this::processLogQueue, 10, 10, TimeUnit.SECONDS);

        // Add shutdown hook to process remaining logs
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
    }

    public static synchronized AntiCheatLogger getInstance(Plugin plugin) {
        if (instance == null) {
            instance = new AntiCheatLogger(plugin);
        }
        return instance;
    }

    /**
     * The incident file is written on the caller's thread; only the daily log waits for the
     * background run.
     */
    public void logViolation(String checkType, String incidentId, Map<String, Object> data) {
        logQueue.add(data);

        // Also write each incident to its own file
        saveIncidentLog(incidentId, data);
    }

    private void saveIncidentLog(String incidentId, Map<String, Object> data) {
        try {
            // A FileWriter without append replaces any existing file with the same id.
            File incidentFile = new File(logDir, "id_" + incidentId + ".json");
            try (FileWriter writer = new FileWriter(incidentFile)) {
                gson.toJson(data, writer);
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save incident log: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Synchronized, so a shutdown waits for a batch that is still running on the executor.
    private synchronized void processLogQueue() {
        // With nothing queued the day's file is left untouched, so an empty run never adds a stray
        // separator.
        if (logQueue.isEmpty()) return;

        try {
            // The day comes from when the batch runs, so entries queued just before midnight land
            // in the next day's file.
            String today = dateFormat.format(new Date());
            File dailyLogFile = new File(logDir, "ac_log_" + today + ".json");
            boolean isNewFile = !dailyLogFile.exists();

            // An earlier batch that drained the queue closed the array with "]". That bracket is
            // taken off, so this batch continues the same array.
            if (!isNewFile) {
                try (RandomAccessFile file = new RandomAccessFile(dailyLogFile, "rw")) {
                    // Example: a file ending in a closing brace, a newline and ']' has that last
                    // ']' cut off, and ',\n' plus the new entries follow the brace. If the
                    // previous run stopped at 100 with entries left, the file does not end in ']'
                    // and nothing is cut.
                    long last = file.length() - 1;
                    if (last >= 0) {
                        file.seek(last);
                        if (file.read() == ']') file.setLength(last);
                    }
                }
            }

            try (FileWriter writer = new FileWriter(dailyLogFile, true)) {
                if (isNewFile) {
                    writer.write("[\n");
                } else {
                    writer.write(",\n");
                }

                int count = 0;
                // Entries beyond 100 stay queued for the next run, and the array stays open until
                // then.
                while (!logQueue.isEmpty() && count < 100) { // Process max 100 entries per batch
                    Map<String, Object> logEntry = logQueue.poll();
                    if (logEntry != null) {
                        if (count > 0) {
                            writer.write(",\n");
                        }
                        gson.toJson(logEntry, writer);
                        count++;
                    }
                }

                if (logQueue.isEmpty()) {
                    writer.write("\n]");
                }
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to process log queue: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void logPlayerViolation(String checkType, UUID playerId, String playerName, String details, double vl, String gameId) {
        String incidentId = generateIncidentId();

        JsonObject data = new JsonObject();
        data.addProperty("incidentId", incidentId);
        data.addProperty("type", checkType);
        data.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        data.addProperty("playerId", playerId.toString());
        data.addProperty("playerName", playerName);
        data.addProperty("gameId", gameId);
        data.addProperty("details", details);
        data.addProperty("violationLevel", vl);

        // Each fromJson call builds its own Map, so the incident file and the queue hold separate
        // objects; numbers come back from Gson as Double.
        saveIncidentLog(incidentId, gson.fromJson(data, Map.class));
        logQueue.add(gson.fromJson(data, Map.class));
    }

    private String generateIncidentId() {
        // The first eight hex digits of a random UUID, upper-cased.
        return UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    }

    /**
     * Also run by the shutdown hook. Stops further scheduled runs, then writes whatever is still
     * queued, one batch per 100 entries. A second drain returns early once the queue is empty.
     */
    public void shutdown() {
        executor.shutdown();
        // Example: 250 queued gives 250 / 100 = 2, so batches 2, 1 and 0 make three runs writing
        // 100, 100 and 50, the last one closing the array.
        for (int batches = logQueue.size() / 100; batches >= 0; batches--) {
            processLogQueue();
        }
    }
}
