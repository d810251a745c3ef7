/*
 * Static helpers shared by the app's screens: cursor column reads, date parsing and formatting in
 * the server's formats, device and battery facts, sizing by screen class, placeholder filling in
 * texts, and a full-screen error alert. The alert is the class's only mutable state: one static
 * overlay view, which populateAndShowBlockingAlert replaces and dismissOverlay removes, so a
 * second alert takes the place of the first. Alert hints are looked up by code in two parallel
 * arrays, HINTS and HINT_KEYS, which must keep the same length and order.
 */
package uk.co.ixbeza.app.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.databinding.ErrorAlertOverlayBinding;
import uk.co.ixbeza.app.databinding.ErrorMessageItemBinding;
import uk.co.ixbeza.app.managers.GameManager;

public class CommonUtils {

    /** The server's timestamp format, also used for every time the app stores. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * stringToDate tries these in order and the first that parses wins; the two XXX patterns
     * accept an offset written with a colon or as Z, and the last also a time without
     * milliseconds.
     */
    private static final String[] DATE_FORMATS_READ = {DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    /** The hint shown for each code of utils.constants.Extras, indexed by code. */
    private static final int[] HINTS = {
            R.string.error_hint_check_internet_connection, R.string.error_hint_try_moving_or_other_network,
            R.string.error_hint_check_activity_start, R.string.error_hint_contact_organiser_to_confirm,
            R.string.error_hint_contact_organiser_for_support, R.string.error_hint_try_again_later,
            R.string.error_hint_try_again, R.string.error_hint_too_many_teams,
            R.string.error_hint_session_finished, R.string.error_hint_check_login,
            R.string.error_hint_contact_organiser_for_login, R.string.error_hint_check_game_code_is_valid,
            R.string.error_hint_turn_on_location, R.string.error_hint_move_to_open_sky,
            R.string.error_hint_try_entering_code_manually, R.string.error_hint_check_pin};
    /**
     * Must line up index by index with HINTS; each key is passed to the translator with its
     * resource.
     */
    private static final String[] HINT_KEYS = {
            "error_hint_check_internet_connection", "error_hint_try_moving_or_other_network",
            "error_hint_check_activity_start", "error_hint_contact_organiser_to_confirm",
            "error_hint_contact_organiser_for_support", "error_hint_try_again_later",
            "error_hint_try_again", "error_hint_too_many_teams",
            "error_hint_session_finished", "error_hint_check_login",
            "error_hint_contact_organiser_for_login", "error_hint_check_game_code_is_valid",
            "error_hint_turn_on_location", "error_hint_move_to_open_sky",
            "error_hint_try_entering_code_manually", "error_hint_check_pin"};

    /** The blocking alert on screen, if any. */
    private static View overlay;

    /**
     * alertActionListener gets the action text of the main button, and alertCallContactSupport is
     * called from the support button.
     */
    public interface AlertActionListener {
        void alertActionListener(String action);

        void alertCallContactSupport();
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is missing, rather
     * than reading index -1.
     */
    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static Integer getInteger(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Any non-zero value counts as true, matching SQLite's 0/1 storage of booleans.
     */
    public static boolean getBoolean(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column)) != 0;
    }

    /** Null when the text is null or in none of the server's formats. */
    public static Date stringToDate(String date) {
        if (date == null) return null;
        for (String format : DATE_FORMATS_READ) {
            try {
                // A new SimpleDateFormat is built on each call because the class is not
                // thread-safe; a ParseException moves on to the next format.
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(date.trim());
            } catch (ParseException ignored) {
            }
        }
        Log.e("CommonUtils", "Unreadable date: " + date);
        return null;
    }

    public static String dateToString(Date date) {
        // The date must not be null; the text uses the device's default time zone with a +hhmm
        // offset.
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    /** Charge in percent (0-100), or -1 when the system gives no battery state. */
    public static float getBatteryStatus(Context context) {
        // Registering with a null receiver only returns the sticky battery intent and registers
        // nothing.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level over scale as a percentage, e.g. level 150 of scale 200 gives 75.0.
        return level * 100 / (float) scale;
    }

    /** The name the user gave the device, else its maker and model. */
    public static String getDeviceName(ContentResolver contentResolver) {
        // The device_name global setting may be absent, hence the fallback.
        String name = Settings.Global.getString(contentResolver, "device_name");
        return name != null ? name : Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static int dpToPx(Context context, int dp) {
        // E.g. 16dp at density 2.75 gives 44px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** True when light text reads better than dark text on the colour. */
    public static boolean isColorDark(int color) {
        // Weighted luminance: pure red gives 1 - 0.299 = 0.701, which is dark; mid grey 128 gives
        // about 0.498, which is light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /** Outlines the shape in the tribe's colour; a malformed colour leaves the stroke as it was. */
    public static void setTribeStroke(GradientDrawable shape, int strokeWidth, Tribe tribe) {
        try {
            shape.setStroke(strokeWidth, tribe.hexToColor());
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPhone(Context context) {
        // The flag comes from resources, so it follows the resource qualifiers of the device's
        // configuration.
        return context.getResources().getBoolean(R.bool.small_screen);
    }

    /** Decodes %-escapes in the text (links the server sends encoded). */
    public static String parseEncodedUrl(String text) {
        // E.g. "a%20b" becomes "a b".
        return text == null ? null : Uri.decode(text);
    }

    /**
     * Fills the {{name}}, {{score}} and {{game_name}} placeholders of a text (links included) with
     * the current player's and game's values.
     */
    public static String createCustomUrlMessageIfNecc(Context context, String message) {
        // Texts without "{{" return unchanged and never reach GameManager.
        if (message == null || !message.contains("{{")) return message;
        GameManager gameManager = GameManager.getInstance(context);
        Player player = gameManager.getCurrentPlayer();
        Game game = gameManager.getCurrentGame();
        // Player and game are filled independently; with no current player, {{name}} and {{score}}
        // stay in the text.
        if (player != null) {
            message = message.replace("{{name}}", String.valueOf(player.getName()))
                    .replace("{{score}}", Integer.toString(player.getPoints()));
        }
        if (game != null) {
            message = message.replace("{{game_name}}", String.valueOf(game.getName()));
        }
        return message;
    }

    /** Phones: the full screen width. Tablets: a 540dp card. */
    public static void setViewWidth(Activity activity, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = isPhone(activity) ? activity.getResources().getDisplayMetrics().widthPixels : dpToPx(activity, 540);
        view.setLayoutParams(params);
    }

    /** Phones: the full screen height. Tablets: a 720dp card. */
    public static void setViewHeight(Activity activity, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = isPhone(activity) ? activity.getResources().getDisplayMetrics().heightPixels : dpToPx(activity, 720);
        view.setLayoutParams(params);
    }

    /**
     * Stretches the theme's secondary background over the view once it is laid out. If decoding
     * runs out of memory, the theme's primary colour is used instead.
     */
    public static void setBackground(final Activity activity, final View view, final GameManager gameManager, final String tag) {
        // Posting defers the work to the UI thread until the view is attached, so the drawable is
        // set after layout.
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    // The image path is the external cache dir, then /themes/, then the theme's
                    // secondary background key.
                    Bitmap bitmap = BitmapFactory.decodeFile(activity.getExternalCacheDir().getAbsolutePath() + "/themes/" + gameManager.currentTheme.getSecondaryBackground().getS3Key(), options);
                    BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                    drawable.setGravity(Gravity.FILL);
                    view.setBackground(drawable);
                } catch (OutOfMemoryError e) {
                    view.setBackgroundColor(Color.parseColor(gameManager.currentTheme.getPrimaryColour()));
                    Log.d(tag, "Out of memory when decoding secondary background");
                }
            }
        });
    }

    /**
     * Covers the activity's screen with the error alert: title, subtitle and the hints of the given
     * codes (utils.constants.Extras). Its button runs the action through the listener (when one is
     * given) and closes the alert; "contact support" asks the listener to call support. An end of
     * game alert shows the trophy instead of the hazard sign. Must run on the UI thread.
     */
    public static void populateAndShowBlockingAlert(Context context, String title, String subtitle, Integer[] errorList,
                                                    final AlertActionListener listener, final String action, boolean isEndGame) {
        final Activity activity = (Activity) context;
        // The previous alert is removed first so that only one overlay is ever attached.
        dismissOverlay();
        ErrorAlertOverlayBinding binding = ErrorAlertOverlayBinding.inflate(LayoutInflater.from(activity));
        StringTranslator translator = StringTranslator.getInstance(activity);

        binding.alertTitleDialog.setText(title);
        binding.alertSubtitleDialog.setText(subtitle);
        binding.hazardImage.setVisibility(isEndGame ? View.GONE : View.VISIBLE);
        binding.trophyImage.setVisibility(isEndGame ? View.VISIBLE : View.GONE);

        // A null errorList gives no hints and hides the "try the following" label. Each code must
        // be an index from 0 to 15 into both hint arrays.
        final String[] hints = new String[errorList == null ? 0 : errorList.length];
        for (int i = 0; i < hints.length; i++) {
            // E.g. code 0 gives the check-internet-connection hint.
            hints[i] = translator.localizedStringForKey(HINTS[errorList[i]], HINT_KEYS[errorList[i]], (Object[]) null);
        }
        binding.alertTryTheFollowing.setVisibility(hints.length > 0 ? View.VISIBLE : View.GONE);
        binding.errorMessagesRvDialog.setLayoutManager(new LinearLayoutManager(activity));
        binding.errorMessagesRvDialog.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(ErrorMessageItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false).getRoot()) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ErrorMessageItemBinding.bind(holder.itemView).errorMessageTv.setText(hints[position]);
            }

            @Override
            public int getItemCount() {
                return hints.length;
            }
        });

        // With no action the button reads OK and a tap only closes the alert.
        binding.okDismissOrContactSupportButton.setText(action != null ? action
                : translator.localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null));
        binding.okDismissOrContactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before calling the listener lets the listener show a new alert
                // without that alert being removed straight after.
                dismissOverlay();
                if (action != null && listener != null) {
                    listener.alertActionListener(action);
                }
            }
        });
        binding.exitErrorAlertDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverlay();
            }
        });
        // The support button leaves the alert open.
        binding.contactSupportButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.alertCallContactSupport();
                }
            }
        });
        // Blocks touches to the screen underneath.
        binding.getRoot().setClickable(true);

        // Stored before it is attached so dismissOverlay can find it; matching the content view's
        // size covers the whole content area.
        overlay = binding.getRoot();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the blocking alert, if one is showing. */
    public static void dismissOverlay() {
        // With no alert showing, this only clears the field.
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        // Clearing drops the static reference to the view, and with it to its activity.
        overlay = null;
    }
}
