/*
 * Fetches a game by its code from a REST service, stores the returned object graph in the local
 * ORMLite database, and later downloads the files that the stored rows point to.
 * downloadGameInformation either reuses a stored game with the same code or clears the game tables
 * and writes the new response. downloadAssets must come after it, because it reloads the current
 * game by its server id. It walks the Asset, ImageAnswer and TutorialAsset rows not yet
 * downloaded, then the AR and IR files, marking each row as downloaded. The static downloadEnabled
 * flag is shared by every method, and progress is reported through FileUtils' download handler
 * with message 0 after the game information and message 100 after the assets.
 */
package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

import retrofit2.Call;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.Collectable;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.GameInterstitial;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.db.models.ImageAnswer;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.NotificationEntry;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Prerequisite;
import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.db.models.TutorialAsset;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.GameResponse;
import uk.co.ixbeza.app.data.network.models.RequestGameCode;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * Volatile so that a change made on another thread through setDownloadEnabled is seen by the
     * download loops, which check it before each file. Each call to downloadGameInformation sets
     * it back to true.
     */
    private static volatile boolean downloadEnabled = true;

    /**
     * Each method fetches the helper through OpenHelperManager rather than holding one in a field,
     * so the class keeps no database state of its own.
     */
    private static DatabaseHelper getDatabaseHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Returns the game GameManager holds as current once either the stored path or the network
     * path has run. An IOException comes only from the network call, and SQL errors are logged
     * rather than thrown, so the returned game may be only partly stored.
     */
    public static Game downloadGameInformation(Context context, RESTService service, String code, String tribeID) throws IOException {
        DatabaseHelper DatabaseHelper = getDatabaseHelper(context);
        GameManager gameManager = GameManager.getInstance(context);
        StringTranslator stringTranslator = StringTranslator.getInstance(context);
        downloadEnabled = true;
        RequestGameCode requestGameCode = new RequestGameCode();
        requestGameCode.setCode(code);
        if (tribeID != null) {
            requestGameCode.setTribeID(String.valueOf(tribeID));
        }

        // Portuguese sends the full language tag, so a pt_BR locale sends "pt-BR". Every other
        // language sends only its language code, such as "en".
        if (Locale.getDefault().getLanguage().equals("pt")) {
            requestGameCode.setLanguage(Locale.getDefault().toLanguageTag());
        } else {
            requestGameCode.setLanguage(Locale.getDefault().getLanguage());
        }
        Log.i(TAG, "Locale language =" + Locale.getDefault().getLanguage());

        try {
            // A stored game with the same code means it is already local, so the tables are not
            // cleared and no request is made.
            List<Game> result = DatabaseHelper.getGameDataDao().queryBuilder()
                    .where().eq("code", code).query();
            if (result.size() > 0) {
                gameManager.setCurrentGame(result.get(0));
                try {
                    stringTranslator.setTranslatedStrings();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            } else {
                // GAME_LOADED stays false from here until every row below has been written and the
                // flag is set to true after the branch.
                SharedPreferences sharedPreferences = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("GAME_LOADED", false);
                editor.apply();
                try {
                    // The old game's rows are removed before the new ones are written. If clearing
                    // fails, the error is only logged and the download still goes ahead.
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), NotificationEntry.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), Player.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), Step.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), Task.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), Location.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), TaskGroup.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), SequencedLocation.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), LicenseeMap.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), Game.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), Tribe.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), GameVideo.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), ImageAnswer.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), ScheduledMessage.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), TutorialObject.class);
                    TableUtils.clearTable(DatabaseHelper.getConnectionSource(), TutorialAsset.class);
                } catch (SQLException e) {
                    Log.e(TAG, "Unable to clear original pre-loaded game prior to obtaining new one", e);
                }
                // execute() is synchronous and blocks the calling thread, and Android does not
                // allow it on the main thread. A null body is turned into an IOException, and the
                // finally block still sends message 0 before that exception leaves the method.
                Call<GameResponse> call = service.downloadGame(requestGameCode);
                GameResponse response = null;
                Game game = null;
                try {
                    response = call.execute().body();
                    if (response == null) {
                        throw new IOException("Empty game response");
                    }
                    game = response.getGame();
                } catch (IOException e) {
                    throw new IOException(e);
                }
                // The game is made current before it is written, and game information is only
                // created or updated when the game enables it.
                gameManager.setCurrentGame(game);
                if (gameManager.getCurrentGame().isGameInformationEnabled()) {
                    gameManager.updateOrCreateGameInformation(game.getGameInformation());
                }
                // The game row is written before any child that calls setGame(game), so every
                // child is stored after its parent.
                DatabaseHelper.getGameDataDao().create(game);

                if (game.getSerialisedCollectables() != null) {
                    for (Collectable collectable : game.getSerialisedCollectables()) {
                        if (collectable != null) {
                            // Each asset is stored before the collectable that refers to it and is
                            // put back into the field it came from. The unlocked asset goes back
                            // through setUnlockedAsset and the locked one through setLockedAsset,
                            // whatever the local variable names say.
                            Asset lockedAsset = collectable.getUnlockedAsset();
                            if (lockedAsset != null) {
                                DatabaseHelper.getAssetDataDao().create(lockedAsset);
                                collectable.setUnlockedAsset(lockedAsset);
                            }
                            Asset unlockedAsset = collectable.getLockedAsset();
                            if (unlockedAsset != null) {
                                DatabaseHelper.getAssetDataDao().create(unlockedAsset);
                                collectable.setLockedAsset(unlockedAsset);
                            }
                            collectable.setGame(game);
                            DatabaseHelper.getCollectableDao().create(collectable);
                        }
                    }
                }
                for (TaskGroup taskGroup : game.getSerialisedTaskGroups()) {
                    Asset customPin = taskGroup.getCustomPin();
                    if (customPin != null) {
                        DatabaseHelper.getAssetDataDao().create(customPin);
                        taskGroup.setCustomPin(customPin);
                    }


                    // Starting lock state: a group with a location is locked if it has tasks and
                    // unlocked if it has none, and a group without a location is locked only when
                    // it is sequenced.
                    Location location = taskGroup.getLocation();
                    if (location != null) {
                        DatabaseHelper.getLocationDataDao().create(location);
                        taskGroup.setLocation(location);
                        if (taskGroup.getSerialisedTasks().size() == 0) {
                            taskGroup.setLocked(false);
                        } else {
                            taskGroup.setLocked(true);
                        }
                    } else if (taskGroup.isSequenced()) {
                        taskGroup.setLocked(true);
                    } else {
                        taskGroup.setLocked(false);
                    }


                    Prerequisite prerequisite = taskGroup.getPrerequisite();
                    if (prerequisite != null) {
                        Asset lockedAsset = prerequisite.getUnlockedAsset();
                        if (lockedAsset != null) {
                            DatabaseHelper.getAssetDataDao().create(lockedAsset);
                            prerequisite.setUnlockedAsset(lockedAsset);
                        }
                        Asset unlockedAsset = prerequisite.getLockedAsset();
                        if (unlockedAsset != null) {
                            DatabaseHelper.getAssetDataDao().create(unlockedAsset);
                            prerequisite.setLockedAsset(unlockedAsset);
                        }
                        Asset incorrectAsset = prerequisite.getIncorrectAsset();
                        if (incorrectAsset != null) {
                            DatabaseHelper.getAssetDataDao().create(incorrectAsset);
                            prerequisite.setIncorrectAsset(incorrectAsset);
                        }

                        DatabaseHelper.getPrerequisitesDao().create(prerequisite);
                        taskGroup.setPrerequisite(prerequisite);
                    }
                    // Image Recognition, Passcode and Collectables visibility override the
                    // starting state and always lock the group. For example, a group with a
                    // location and no tasks starts unlocked but ends locked if its visibility type
                    // is "Passcode".
                    if ((taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR()) || (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"))) {
                        taskGroup.setLocked(true);
                    }
                    if (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Passcode")) {
                        taskGroup.setLocked(true);
                    }
                    if (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Collectables")) {
                        taskGroup.setLocked(true);
                    }
                    // A criteria-unlock group starts inactive. The one exception is when its IR
                    // criterion is true and it has no location, in which case it is active;
                    // Boolean.TRUE.equals treats a null criterion as false.
                    if (taskGroup.isCriteriaUnlock()) {
                        taskGroup.setActive(false);
                    } else {
                        taskGroup.setActive(true);
                    }
                    if (taskGroup.isCriteriaUnlock() && Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaIR()) && taskGroup.getLocation() == null) {
                        taskGroup.setActive(true);
                    }
                    taskGroup.setGame(game);
                    // The group's display asset and IR asset rows are created before the group row
                    // that refers to them.
                    DatabaseHelper.getAssetDataDao().create(taskGroup.getAsset());
                    DatabaseHelper.getAssetDataDao().create(taskGroup.getIrAsset());

                    // The group is created before its tasks so they can reference it. It is
                    // updated again at the end of the loop once the maximum points have been
                    // computed, after its tasks and steps are stored.
                    DatabaseHelper.getTaskGroupDataDao().create(taskGroup);

                    List<Task> taskArrayList = taskGroup.getSerialisedTasks();
                    for (Task task : taskArrayList) {
                        // The position is the task's index in the group's list, so tasks [a, b, c]
                        // get 0, 1, 2. indexOf returns the first equal element, so if Task's
                        // equals makes two tasks equal, both get the lower index.
                        task.setPosition(taskGroup.getSerialisedTasks().indexOf(task));
                        task.setTaskGroup(taskGroup);
                        DatabaseHelper.getTaskDataDao().create(task);
                        List<Step> stepArrayList = task.getSerialisedSteps();
                        for (Step step : stepArrayList) {
                            Asset asset = step.getAsset();
                            if (asset != null) {
                                DatabaseHelper.getAssetDataDao().create(asset);
                                step.setAsset(asset);
                            }
                            // Null answers are skipped, and the step's answer list is replaced by
                            // only the answers that were stored.
                            List<ImageAnswer> imageAnswers = new ArrayList<>();
                            for (ImageAnswer answer : step.getPossibleImageAnswers()) {
                                if (answer != null) {
                                    DatabaseHelper.getImageAnswerDataDao().create(answer);
                                    imageAnswers.add(answer);
                                }
                            }
                            step.setPossibleImageAnswers(imageAnswers);
                            step.setTask(task);
                            DatabaseHelper.getStepDataDao().create(step);
                        }
                    }
                    taskGroup.setMaximumPoints(taskGroup.maximumPointsCalculation());
                    DatabaseHelper.getTaskGroupDataDao().update(taskGroup);

                }
                // The game's list is replaced by the stored, non-null messages, so it becomes an
                // empty list when the response had none.
                List<ScheduledMessage> scheduledMessages = new ArrayList<>();
                if (game.getScheduledMessages() != null) {
                    for (ScheduledMessage scheduledMessage : game.getScheduledMessages()) {
                        if (scheduledMessage != null) {
                            DatabaseHelper.getScheduledMessageDao().create(scheduledMessage);
                            scheduledMessages.add(scheduledMessage);
                        }
                    }
                }
                game.setScheduledMessages(scheduledMessages);
                List<TutorialAsset> tutorialAssets = new ArrayList<>();
                if (game.getTutorialObject() != null) {
                    // Each tutorial image is linked back to the tutorial object before it is
                    // stored, and the object's list is then replaced by the stored images.
                    for (TutorialAsset tutorialAsset : game.getTutorialObject().getSerialisedTutorialImages()) {
                        tutorialAsset.setTutorialObject(game.getTutorialObject());
                        DatabaseHelper.getTutorialAssetDao().create(tutorialAsset);
                        tutorialAssets.add(tutorialAsset);
                    }
                    game.getTutorialObject().setSerialisedTutorialImages(tutorialAssets);
                }

                // Sequenced locations use a simpler lock rule than task groups: locked if a
                // location is present or image recognition applies, otherwise unlocked. The task
                // count and the Passcode and Collectables checks do not apply here, while the
                // active rules match those for task groups.
                if (game.getSerialisedSequenceLocations() != null) {
                    for (SequencedLocation taskGroup : game.getSerialisedSequenceLocations()) {
                        Asset customPin = taskGroup.getCustomPin();
                        if (customPin != null) {
                            DatabaseHelper.getAssetDataDao().create(customPin);
                            taskGroup.setCustomPin(customPin);
                        }
                        Location location = taskGroup.getLocation();
                        if (location != null) {
                            DatabaseHelper.getLocationDataDao().create(location);
                            taskGroup.setLocation(location);
                            taskGroup.setLocked(true);
                        } else {
                            taskGroup.setLocked(false);
                        }
                        if ((taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR()) || (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"))) {
                            taskGroup.setLocked(true);
                        }
                        if (taskGroup.isCriteriaUnlock()) {
                            taskGroup.setActive(false);
                        } else {
                            taskGroup.setActive(true);
                        }
                        if (taskGroup.isCriteriaUnlock() && Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaIR()) && taskGroup.getLocation() == null) {
                            taskGroup.setActive(true);
                        }
                        taskGroup.setGame(game);
                        DatabaseHelper.getAssetDataDao().create(taskGroup.getAsset());
                        DatabaseHelper.getAssetDataDao().create(taskGroup.getIrAsset());
                        DatabaseHelper.getSequencedLocationDao().create(taskGroup);


                    }
                }
                // Only the map whose server id equals the game's default map is unlocked here. The
                // others keep the unlocked value they were deserialized with.
                List<LicenseeMap> licenseeMaps = game.getSerialisedLicenseeMaps();
                for (LicenseeMap licenseeMap : licenseeMaps) {
                    Asset mapAsset = licenseeMap.getMap();
                    licenseeMap.setGame(game);
                    licenseeMap.setMap(mapAsset);
                    if (licenseeMap.getServerId().equals(game.getDefaultMap())) {
                        licenseeMap.setUnlocked(true);
                    }
                    DatabaseHelper.getAssetDataDao().create(mapAsset);
                    DatabaseHelper.getLicenseeMapDataDao().create(licenseeMap);
                }
                List<Tribe> tribes = game.getSerialisedTribes();
                for (Tribe tribe : tribes) {
                    tribe.setGame(game);
                    DatabaseHelper.getTribeDataDao().create(tribe);
                }
                List<GameVideo> videos = game.getSerialisedGameVideos();
                for (GameVideo video : videos) {
                    DatabaseHelper.getAssetDataDao().create(video.getAsset());
                    DatabaseHelper.getGameVideoDataDao().create(video);
                }

                if (game.getGameInterstitials() != null) {
                    List<GameInterstitial> interstitials = game.getGameInterstitials();
                    for (GameInterstitial interstitial : interstitials) {
                        DatabaseHelper.getAssetDataDao().create(interstitial.getAsset());
                        DatabaseHelper.getGameInterstitialDao().create(interstitial);
                    }
                }

                // Store the KML assets of the map routes
                if (game.getRoutes() != null) {
                    // Each route's KML asset row is created before the route row itself.
                    for (MapRoute route: game.getRoutes()) {
                        DatabaseHelper.getAssetDataDao().create(route.getKmlAsset());
                        DatabaseHelper.getMapRouteDao().create(route);
                    }
                }
                // A map id of 0 in the game's list adds a LicenseeMap with server id 0 and a
                // localized name. It has no game and no map asset set.
                if (game.getMapIds().contains(0)) {
                    LicenseeMap externalMap = new LicenseeMap();
                    externalMap.setServerId(0);
                    externalMap.setName(StringTranslator.getInstance(context).localizedStringForKey(R.string.external_map_name, "external_map_name", (Object[]) null));
                    DatabaseHelper.getLicenseeMapDataDao().create(externalMap);
                }

                // The translated strings are reloaded only after all the new game's rows are
                // stored.
                try {
                    stringTranslator.setTranslatedStrings();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // Both branches reach this point unless an SQLException was thrown. Refreshing reloads
            // the current game's fields from its stored row.
            SharedPreferences sharedPreferences = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("GAME_LOADED", true);
            editor.apply();
            DatabaseHelper.getGameDataDao().refresh(gameManager.getCurrentGame());
        } catch (SQLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            FirebaseUtils.crashLogMessage(Log.getStackTraceString(e));
            FirebaseUtils.crashLogException(e);
        } finally {
            // Running in finally, this sends message 0 on every exit: success, a caught SQL error,
            // or an exception that propagates.
            Handler handler = FileUtils.getDownloadHandler();
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
        return gameManager.getCurrentGame();
    }

    /**
     * Runs the download stages in order and stops at the first failure: game assets, then AR files
     * if any AR steps are stored, then IR files for each IR group. For example, if the game assets
     * return 0 and the AR stage returns -1, the IR loop is skipped and a RuntimeException is
     * thrown. If downloadEnabled is false from the start, only the reload and quit steps run.
     */
    public static void downloadAssets(Context context) {
        int result = 0;
        DatabaseHelper DatabaseHelper = getDatabaseHelper(context);
        GameManager gameManager = GameManager.getInstance(context);
        StringTranslator stringTranslator = StringTranslator.getInstance(context);
        try {
            if (downloadEnabled) {
                result = downloadGameAssets(context);
                List<Step> stepsFromDatabase = DatabaseHelper.getStepDataDao().queryForEq("type", "ARChallengeStep");
                if (result != -1 && downloadEnabled && !stepsFromDatabase.isEmpty()) {
                    result = downloadArAssets(context, stepsFromDatabase);
                }
                // This picks out the same groups that the lock rules mark as image recognition,
                // using either the IR criterion column or the "Image Recognition" visibility type.
                List<TaskGroup> taskGroupsFromDatabase2 = DatabaseHelper.getTaskGroupDataDao().queryBuilder().where().eq("visibility_criteria_ir", true).or().eq("visibility_type", "Image Recognition").query();
                for (TaskGroup taskGroup : taskGroupsFromDatabase2) {
                    if (result != -1 && downloadEnabled) {
                        // downloadIrAssets uses the same archive for every group, so each group in
                        // the list repeats the same work.
                        result = downloadIrAssets(context, taskGroup);
                    }
                }
                // The RuntimeException is not caught by the SQLException handler, so it leaves the
                // method and the reload and quit steps below are skipped.
                if (result == -1) {
                    Log.e(TAG, "Error downloading a file after game information has been saved, throwing runtime exception");
                    throw new RuntimeException("Error downloading file from downloadAssets()");
                }
            }
            try {
                // The game is reloaded by server id so the current game reflects the rows updated
                // during the download. get(0) throws if no row matches.
                gameManager.setCurrentGame(DatabaseHelper.getGameDataDao().queryForEq("server_id", gameManager.getCurrentGame().getServerId()).get(0));
            } catch (SQLException e) {
                Log.e(TAG, "Couldn't retrieve new game");
                FirebaseUtils.crashLogMessage("Couldn't retreive new game");
                FirebaseUtils.crashLogException(e);
            }
            try {
                stringTranslator.setTranslatedStrings();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A cancellation during the stages above leaves the flag false, and the game is then
            // quit after the reload.
            if (!downloadEnabled) {
                gameManager.quitGame();
            }
        } catch (SQLException e) {
            Log.e(TAG, "downloadAssets: Failure to download assets", e);
            FirebaseUtils.crashLogMessage("downloadAssets: Failure to download assets");
            FirebaseUtils.crashLogException(e);
        }
    }

    /**
     * Returns 0 or -1. On any failure, it still counts as success if the extracted wikitude-ir
     * folder already exists under the game cache directory. The taskGroup argument is not read.
     */
    private static int downloadIrAssets(Context context, TaskGroup taskGroup) {
        try {
            FileUtils.migrateAssetFile(context, "wikitude-ir.zip", "game");
        } catch (Exception e) {
            if (!FileUtils.sdCacheFile(context, "game" + File.separator + "wikitude-ir").exists()) {
                Log.e(TAG, "Unable to download IrAssets", e);
                return -1;
            }
        }
        return 0;
    }

    /**
     * Each AR step needs its type file moved into place and three S3 files downloaded. If any step
     * throws, success falls back to checking that all four results already exist in the cache.
     * Otherwise it returns -1 and stops, leaving the remaining steps unprocessed.
     */
    private static int downloadArAssets(Context context, List<Step> stepsFromDatabase) {
        int result = 0;
        for (Step step : stepsFromDatabase) {
            try {
                FileUtils.migrateAssetFile(context, step.getArTypeFile(), "game");
                FileUtils.downloadS3File(context, step.getArPreviewFile(), "game");
                FileUtils.downloadS3File(context, step.getArWtcFile(), "game");
                FileUtils.downloadS3File(context, step.getArAssetFile(), "game");
            } catch (Exception e) {
                // The assets folder is named after the type file without its extension, so a type
                // file "car.zip" is looked for at game/car/assets.
                String fileNameWithoutExtension = FilenameUtils.getBaseName(step.getArTypeFile());
                File assets = FileUtils.sdCacheFile(context, "game" + File.separator + fileNameWithoutExtension + File.separator + "assets");
                File arTypeFile = FileUtils.sdCacheFile(context, "game" + File.separator + step.getArPreviewFile());
                File wtcFile = FileUtils.sdCacheFile(context, "game" + File.separator + step.getArWtcFile());
                File arAsset = FileUtils.sdCacheFile(context, "game" + File.separator + step.getArAssetFile());
                if (assets.exists() && arTypeFile.exists() && wtcFile.exists() && arAsset.exists()) {
                    continue;
                } else {
                    Log.e(TAG, "Unable to download ArAssets", e);
                    result = -1;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 when all files are fetched or when downloading has been disabled, and -1 on the
     * first failure. Each row is marked downloaded and updated as soon as its file arrives, so a
     * later call only fetches what is left.
     */
    private static int downloadGameAssets(Context context) {
        DatabaseHelper content = getDatabaseHelper(context);
        try {
            List<Asset> assets;
            // The total is set before downloading starts and the counter is reset to 0. It
            // includes only Asset and TutorialAsset sizes, not image answers.
            FileUtils.setTotalBytes(remainingAssetsTotalSize(context));
            assets = content.getAssetDataDao().queryForEq("downloaded", false);
            FileUtils.setCurrentlyDownloaded(0);
            for (Asset asset : assets) {
                Log.d("WG", "Asset Key" + asset.getS3Key());
                if (downloadEnabled) {
                    try {
                        FileUtils.downloadS3File(context, asset.getS3Key(), "game");
                    } catch (Exception e) {

                        Log.d(TAG, "Caught error downloading file thrown");
                        return -1;
                    }
                    asset.setDownloaded(true);
                    content.getAssetDataDao().update(asset);
                } else {
                    // A disabled download returns 0 immediately, without the completion message,
                    // and downloadAssets then quits the game.
                    return 0;
                }
            }

            // Download image answers
            List<ImageAnswer> imageAnswers = content.getImageAnswerDataDao().queryForEq("downloaded", false);
            for (ImageAnswer imageAnswer : imageAnswers) {
                if (downloadEnabled) {
                    try {
                        FileUtils.downloadS3File(context, imageAnswer.getS3Key(), "game");
                    } catch (Exception e) {

                        Log.d(TAG, "Caught error while downloading image answers");
                        return -1;
                    }
                    imageAnswer.setDownloaded(true);
                    content.getImageAnswerDataDao().update(imageAnswer);
                } else {
                    return 0;
                }
            }

            List<TutorialAsset> tutorialAssets = content.getTutorialAssetDao().queryForEq("downloaded", false);
            for (TutorialAsset tutorialAsset : tutorialAssets) {
                if (downloadEnabled) {
                    try {
                        FileUtils.downloadS3File(context, tutorialAsset.getS3Key(), "game");
                    } catch (Exception e) {

                        Log.d(TAG, "Caught error while downloading tutorial images");
                        return -1;
                    }
                    tutorialAsset.setDownloaded(true);
                    content.getTutorialAssetDao().update(tutorialAsset);
                } else {
                    return 0;
                }
            }


        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
            return -1;
        }

        // Report the download as complete to the download handler.
        Handler handler = FileUtils.getDownloadHandler();
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 100, true));
        }

        return 0;
    }

    /**
     * Enabling deletes the stored row matching the current game's server id and clears the current
     * game. The next downloadGameInformation for that code then finds no stored game and fetches
     * it again. Disabling only clears the flag, and the loops stop at their next check. get(0)
     * throws if no such row exists.
     */
    public static void setDownloadEnabled(Context context, boolean enabled) {
        DatabaseHelper DatabaseHelper = getDatabaseHelper(context);
        GameManager gameManager = GameManager.getInstance(context);
        if (enabled) {
            try {
                DatabaseHelper.getGameDataDao().delete(DatabaseHelper.getGameDataDao().queryForEq("server_id", gameManager.getCurrentGame().getServerId()).get(0));
                gameManager.setCurrentGame(null);
            } catch (SQLException e) {
                Log.e(TAG, "Error deleting game with unfinished download");
            }
        }
        downloadEnabled = enabled;
    }

    // Warns only when the remaining assets exceed the available space by more than 1%
    public static boolean shouldTriggerStorageWarningForGame(Context context) {
        // The int total is compared with a double. With 1000 bytes free, a remaining total of 1010
        // gives 1010 > 1010.0, which is false, while 1011 triggers the warning.
        return remainingAssetsTotalSize(context) > getAvailableSpaceInBytes() * 1.01;
    }

    public static long getAvailableSpaceInBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Multiplying the blocks available to the app by the block size gives the free bytes on
        // the external storage volume.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Adds up the sizes of Asset and TutorialAsset rows not yet downloaded, leaving image answers
     * out. The sum is an int, so totals above Integer.MAX_VALUE wrap to negative. On an SQL error,
     * the partial sum reached so far is returned.
     */
    public static int remainingAssetsTotalSize(Context context) {
        DatabaseHelper content = getDatabaseHelper(context);
        int sizes = 0;
        try {
            List<Asset> assets = content.getAssetDataDao().queryForEq("downloaded", false);
            for (Asset asset : assets) {
                sizes += asset.getSize().intValue();
            }
            List<TutorialAsset> tutorialAssets = content.getTutorialAssetDao().queryForEq("downloaded", false);
            for (TutorialAsset tutorialAsset : tutorialAssets) sizes += tutorialAsset.getSize();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sizes;
    }
}
