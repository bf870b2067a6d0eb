/*
 * Shows a small floating button over other apps while a watched app is in the foreground, lets the
 * user drag it, and opens MainActivity on a short tap. onCreate inflates the overlay, reads start
 * positions from default preferences and starts a Timer that checks the foreground app every 500
 * ms. The timer posts addIt or removeIt to the main-thread Handler, which attach or detach the
 * view through the WindowManager. The touch listener smooths drag positions, clamps them to the
 * screen and updates the window layout, and onDestroy stops the timer before detaching the view.
 */
package com.elrivik.whatsapp.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.elrivik.whatsapp.MainActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import stickers.whatsapp.emoji.images.R;

public class MessengerShortcutService extends Service {

    private final String TAG = "MessengerShortcutService";

    private static final String KEY_X_FB = "facebook.plus.keyXFB";
    private static final String KEY_Y_FB = "facebook.plus.keyYFB";
    private static final String KEY_X_MSGR = "facebook.plus.keyXMessenger";
    private static final String KEY_Y_MSGR = "facebook.plus.keyYMessenger";

    /**
     * Time of the last ACTION_DOWN, used to tell a tap from a long press on ACTION_UP.
     */
    protected long lastDownTime;
    /**
     * Pixel positions per overlay slot: the first index is INDEX_FACEBOOK or INDEX_MESSENGER, the
     * second is 0 for x and 1 for y.
     */
    private int[][] fbCoords = new int[2][2];

    /**
     * Timer interval in ms between foreground checks.
     */
    private static final long PERIOD = 500;
    /**
     * A press held longer than this many ms does not count as a tap.
     */
    private static final long POINTER_UP_THRESHOLD = 500;

    private static final float VIEW_SIZE_DP = 48;

    private Timer timer;
    private static final int INDEX_FACEBOOK = 0;
    private static final int INDEX_MESSENGER = 1;

    /**
     * While true, each timer tick does nothing, so the overlay is neither added nor removed.
     */
    public static boolean appOnForeground = false;
    /**
     * Tracks whether the view is in the WindowManager, so it is never added twice or removed when
     * absent.
     */
    private boolean isAttached;
    private boolean isFacebook;
    private WindowManager wm;
    private DisplayMetrics metrics;
    private SharedPreferences prefs;
    private Handler handler;
    private View view;
    private int height, width;
    private View child;

    /**
     * Number of samples averaged, so the dragged button trails the finger by up to 50 move events.
     */
    private static final int FILTER_LENGTH = 50;

    // Recent positions per overlay, used as a moving-average filter while dragging
    private float[][][] fbMeanFilter = new float[2][2][FILTER_LENGTH];

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        removeIt();

        unbindDrawables(view);

        handler = null;
        view = null;
        child = null;
        System.gc();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();

        // The touch listener sees coordinates relative to this whole overlay view, while the tap
        // hit-test uses the child's bounds.
        view = View.inflate(this, R.layout.layout_overlay, null);
        child = view.findViewById(R.id.img_overlay);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();
                try {
                    // Returning true for ACTION_DOWN, as the final return does, keeps the later
                    // MOVE and UP events coming to this listener.
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastDownTime = System.currentTimeMillis();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        float x = event.getX();
                        float y = event.getY();

                        if (x > child.getLeft() && x < child.getRight() && y > child.getTop()
                                && y < child.getBottom()) {

                            // A press longer than 500 ms ends without launching, so a drag does
                            // not open the activity.
                            if (System.currentTimeMillis() - lastDownTime > POINTER_UP_THRESHOLD) {
                                return false;
                            }
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            // NEW_TASK is needed to start an activity from a Service context, and
                            // NO_HISTORY keeps the screen off the back stack once the user leaves
                            // it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);

                            return false;
                        }

                    } else if (action == MotionEvent.ACTION_MOVE) {
                        int idx = getIndex();
                        float posX = event.getRawX();
                        float posY = event.getRawY();
                        // Subtracting half the view size centers the button under the finger
                        // instead of hanging it from its top-left corner.
                        posX -= view.getWidth() / 2;
                        posY -= view.getHeight() / 2;

                        // Shifts the history one place toward the end and drops the oldest sample,
                        // freeing index 0 for the newest position.
                        for (int i = 1; i < FILTER_LENGTH; i++) {
                            fbMeanFilter[idx][0][i] = fbMeanFilter[idx][0][i - 1];
                            fbMeanFilter[idx][1][i] = fbMeanFilter[idx][1][i - 1];
                        }

                        fbMeanFilter[idx][0][0] = posX;
                        fbMeanFilter[idx][1][0] = posY;

                        float meanX = 0;
                        float meanY = 0;

                        // Each sample is divided before summing. For example, with 49 samples at
                        // 100 and a new one at 150, the mean is 98 + 3 = 101.
                        for (int i = 0; i < FILTER_LENGTH; i++) {
                            meanX += fbMeanFilter[idx][0][i] / FILTER_LENGTH;
                            meanY += fbMeanFilter[idx][1][i] / FILTER_LENGTH;
                        }

                        fbCoords[idx][0] = (int) meanX;
                        fbCoords[idx][1] = (int) meanY;

                        // Clamping keeps the whole button on screen. With a 1080 px wide screen
                        // and a 144 px view, x stays within 0 to 936.
                        fbCoords[idx][0] = Math.min(fbCoords[idx][0], metrics.widthPixels - view.getWidth());
                        fbCoords[idx][1] = Math.min(fbCoords[idx][1], metrics.heightPixels - view.getHeight());
                        fbCoords[idx][0] = Math.max(0, fbCoords[idx][0]);
                        fbCoords[idx][1] = Math.max(0, fbCoords[idx][1]);

                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                        params.x = fbCoords[idx][0];
                        params.y = fbCoords[idx][1];

                        wm.updateViewLayout(view, params);

                    }
                } catch (Exception ex) {
                    Log.e("Overlay Service", ex.toString());
                    ex.printStackTrace();
                }
                return true;
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        metrics = getResources().getDisplayMetrics();
        // 48 dp times the density, so at density 3 both sides are 144 px.
        height = (int) (metrics.density * VIEW_SIZE_DP);
        width = (int) (metrics.density * VIEW_SIZE_DP);

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Saved positions win, and the defaults scale with the screen. On a 1080x1920 screen at
        // density 3, the defaults are (654, 30) for this slot and (202, 1694) for the other.
        fbCoords[INDEX_FACEBOOK][0] = prefs.getInt(KEY_X_FB, (int) (0.6062 * metrics.widthPixels));
        fbCoords[INDEX_FACEBOOK][1] = prefs.getInt(KEY_Y_FB, (int) (10 * metrics.density));

        fbCoords[INDEX_MESSENGER][0] = prefs.getInt(KEY_X_MSGR, (int) (0.1875 * metrics.widthPixels));
        fbCoords[INDEX_MESSENGER][1] = prefs.getInt(KEY_Y_MSGR, (int) (0.8825 * metrics.heightPixels));

        // Filling every sample with the start position keeps the first drag from averaging toward
        // (0, 0).
        for (int index = 0; index < 2; index++) {
            for (int i = 0; i < FILTER_LENGTH; i++) {
                fbMeanFilter[index][0][i] = fbCoords[index][0];
                fbMeanFilter[index][1][i] = fbCoords[index][1];
            }
        }

        TimerTask task = new TimerTask() {
            // Runs on the Timer's own thread, so view changes are posted to the Handler created on
            // the main thread in onCreate.
            public void run() {
                if (!appOnForeground) {
                    if (isInForeground(getBaseContext())) {
                        try {
                            handler.postAtFrontOfQueue(new Runnable() {
                                public void run() {
                                    // The timer always passes true, so the overlay is placed at,
                                    // and dragged within, the INDEX_FACEBOOK slot.
                                    addIt(height, true);
                                }
                            });
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            handler.postAtFrontOfQueue(new Runnable() {
                                public void run() {
                                    removeIt();
                                }
                            });
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, PERIOD);
    }

    /**
     * Picks which coordinate and filter slot a drag updates, following the mode last set by addIt.
     */
    protected int getIndex() {
        return isFacebook ? INDEX_FACEBOOK : INDEX_MESSENGER;
    }

    /**
     * The height parameter hides the field of the same name, while width comes from the field.
     * Switching modes detaches the view first, so it is re-added at the other slot's position.
     */
    private void addIt(int height, boolean isFacebook) {
        if (this.isFacebook != isFacebook) {
            removeIt();
        }
        this.isFacebook = isFacebook;

        if (!isAttached) {
            try {
                int idx = isFacebook ? INDEX_FACEBOOK : INDEX_MESSENGER;
                int x = fbCoords[idx][0];
                int y = fbCoords[idx][1];
                // NOT_FOCUSABLE leaves key input with the app underneath, NOT_TOUCH_MODAL passes
                // touches outside the button through, and START|TOP gravity makes x and y offsets
                // from the top-left corner.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, x, y,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
                params.gravity = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Gravity.START : Gravity.LEFT)
                        | Gravity.TOP;
                wm.addView(view, params);
                isAttached = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeIt() {
        if (isAttached) {
            try {
                // Any failure is ignored and the flag is still cleared, so a later addIt will try
                // to attach again.
                wm.removeViewImmediate(view);
            } catch (Exception ex) {
            }
            isAttached = false;

        }
    }

    /**
     * Treats the first entry of the running-process list as the foreground app; no list, which
     * the platform gives as null, means no.
     */
    private static boolean isInForeground(Context context) {
        boolean result;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // Compares against a fixed package name, so only that one app counts.
        result = processes != null && !processes.isEmpty() && processes.get(0).processName.equals("com.whatsapp");

        return result;
    }

    /**
     * Recursively clears background drawable callbacks and empties each ViewGroup. AdapterView is
     * skipped because its removeAllViews throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
