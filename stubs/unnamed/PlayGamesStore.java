/*
 * Part of the Play Games stand-in (no counterpart in the SDK): keeps the signed-in player's games
 * data in the app's files, under files/playgames/. Snapshots are saved as <name>.bin with their
 * progress value in <name>.progress; achievements are saved in achievements.json as
 * {"<id>": {"state": 0|1, "type": 0|1, "steps": n}}.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PlayGamesStore {
    private static final String TAG = "PlayGamesStandIn";
    private static PlayGamesStore instance;

    final Context context;
    private final File dir;

    private PlayGamesStore(Context context) {
        this.context = context;
        this.dir = new File(context.getFilesDir(), "playgames");
    }

    static synchronized PlayGamesStore get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PlayGamesStore(app);
        }
        return instance;
    }

    // --- snapshots ---

    /** The saved snapshot, an empty new one if it is missing and create is set, else null. */
    synchronized GameSnapshot openSnapshot(String name, boolean create) {
        File file = snapshotFile(name);
        if (!file.exists()) {
            return create ? new GameSnapshot(name, new byte[0], System.currentTimeMillis(), -1) : null;
        }
        try {
            long progress = -1;
            File progressFile = new File(dir, safeName(name) + ".progress");
            if (progressFile.exists()) {
                progress = Long.parseLong(new String(readFile(progressFile), "UTF-8").trim());
            }
            return new GameSnapshot(name, readFile(file), file.lastModified(), progress);
        } catch (IOException | NumberFormatException e) {
            Log.w(TAG, "cannot read snapshot " + name, e);
            return null;
        }
    }

    synchronized void commitSnapshot(GameSnapshot snapshot, long progressValue) {
        byte[] bytes = snapshot.getContents().close();
        try {
            writeFile(snapshotFile(snapshot.name), bytes);
            writeFile(new File(dir, safeName(snapshot.name) + ".progress"), Long.toString(progressValue).getBytes("UTF-8"));
            Log.i(TAG, "snapshot " + snapshot.name + " saved, " + bytes.length + " bytes");
        } catch (IOException e) {
            Log.w(TAG, "cannot save snapshot " + snapshot.name, e);
        }
    }

    private File snapshotFile(String name) {
        return new File(dir, safeName(name) + ".bin");
    }

    private static String safeName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // --- achievements ---

    synchronized List<AchievementEntry> loadAchievements() {
        List<AchievementEntry> list = new ArrayList<>();
        JSONObject all = readAchievements();
        Iterator<String> ids = all.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            JSONObject a = all.optJSONObject(id);
            if (a != null) {
                list.add(new AchievementEntry(id, a.optInt("state", AchievementEntry.STATE_REVEALED),
                    a.optInt("type", AchievementEntry.TYPE_STANDARD), a.optInt("steps", 0)));
            }
        }
        return list;
    }

    synchronized void unlock(String id) {
        try {
            JSONObject all = readAchievements();
            // An id with no entry yet is created here as revealed with zero steps, so any id can
            // be unlocked or incremented, unlike Play Games, which knows only the achievements set
            // up for the game.
            JSONObject a = entry(all, id);
            a.put("state", AchievementEntry.STATE_UNLOCKED);
            writeAchievements(all);
            Log.i(TAG, "achievement unlocked: " + id);
        } catch (JSONException e) {
            Log.w(TAG, "cannot unlock " + id, e);
        }
    }

    synchronized void increment(String id, int steps, int totalSteps) {
        try {
            JSONObject all = readAchievements();
            JSONObject a = entry(all, id);
            int reached = a.optInt("steps", 0) + steps;
            a.put("type", AchievementEntry.TYPE_INCREMENTAL);
            a.put("steps", reached);
            // Whether the achievement unlocks is judged against the totalSteps the caller passes.
            // Play Games takes no total with an increment and uses the step count set for the
            // achievement on its side, so a wrong total changes the outcome only in this stub.
            if (reached >= totalSteps) {
                a.put("state", AchievementEntry.STATE_UNLOCKED);
            }
            writeAchievements(all);
            Log.i(TAG, "achievement " + id + " +" + steps + " = " + reached);
        } catch (JSONException e) {
            Log.w(TAG, "cannot increment " + id, e);
        }
    }

    private static JSONObject entry(JSONObject all, String id) throws JSONException {
        JSONObject a = all.optJSONObject(id);
        if (a == null) {
            a = new JSONObject();
            a.put("state", AchievementEntry.STATE_REVEALED);
            a.put("type", AchievementEntry.TYPE_STANDARD);
            a.put("steps", 0);
            all.put(id, a);
        }
        return a;
    }

    private JSONObject readAchievements() {
        File file = new File(dir, "achievements.json");
        if (file.exists()) {
            try {
                return new JSONObject(new String(readFile(file), "UTF-8"));
            } catch (IOException | JSONException e) {
                Log.w(TAG, "cannot read achievements", e);
            }
        }
        return new JSONObject();
    }

    private void writeAchievements(JSONObject all) {
        try {
            writeFile(new File(dir, "achievements.json"), all.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "cannot save achievements", e);
        }
    }

    // --- files ---

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Writes through a temporary file, so a failed write leaves the old file whole. */
    private void writeFile(File file, byte[] bytes) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(bytes);
            out.getFD().sync();
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }
}
