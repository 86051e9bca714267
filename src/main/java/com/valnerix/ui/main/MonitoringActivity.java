/*
 * Shows request-monitoring statistics for a house group or a single house, grouped into three
 * periods and by performer. On start it reads login, password and accent colour from shared
 * preferences, then fetches house groups and houses on a worker thread, stores houses in the local
 * database and fills two spinners. Tapping a search icon starts a second worker that downloads
 * monitoring JSON and parses it into three Monitoring objects and a total list of unperformed
 * requests. Workers never touch views. They write the shared list and Monitoring fields, then post
 * a numeric code to a Handler on the main thread. The Handler rebuilds the spinners and cards and
 * dismisses the progress dialog. Lists opened in MonitoringPerformersApps are handed over through
 * the static Utility.appItemList.
 */
package com.valnerix.ui.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.valnerix.AppStyleManager;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.AppItem;
import com.valnerix.data.House;
import com.valnerix.data.Monitoring;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are written by worker threads and read by the handler on the main thread, with no
 * locking. They stay consistent only because each worker finishes writing before it posts its
 * message.
 */
public class MonitoringActivity extends AppCompatActivity {

    private Spinner spinnerHouses, spinnerHousesGroup;
    private CardView cvGroup, cvHome;
    private TextView tvCountNotApply;
    private LinearLayout containerAll;
    private ImageView ivItemGroupArrow;
    private LinearLayout llNotApplyApps;

    /**
     * Holds the most recent progress dialog. Each load replaces the reference, and the handler
     * dismisses whichever dialog it holds when the message arrives.
     */
    private ProgressDialog dialog;
    private Server server;

    private ArrayAdapter<String> groupAdapter;
    private SharedPreferences sPref;
    /**
     * hex starts empty and is set in getParamsFromPrefs. Every Color.parseColor("#" + hex) call
     * relies on that having run first, because parseColor throws on a string that is not a valid
     * colour.
     */
    private String login, pwd, hex = "";
    private AppStyleManager appStyleManager;
    private Handler handler;
    private LayoutInflater inflater;
    /**
     * Created at field initialisation with the activity as context. initSpinners opens it before
     * the worker writes to it.
     */
    private DB db = new DB(this);
    /**
     * Index into housesGroup of the group last searched. It starts at 0, so the first house
     * spinner fill uses the first group.
     */
    private int houseGroupPosition = 0;
    private int housePosition = 0;
    private LinearLayout periods;
    private CardView layoutMainPersonalAccs;
    /**
     * Replaced wholesale by parseMonitoring. Until then they are default-constructed, and the
     * handler checks getRequestsCount() on monitoringToDay to decide whether period cards can be
     * built.
     */
    private Monitoring monitoringToDay = new Monitoring(),
            monitoringWeek = new Monitoring(),
            monitoringMonth = new Monitoring();
    /**
     * Requests still open across all periods. It feeds the counter and per-performer list at the
     * top of the screen.
     */
    private List<AppItem> totalUnperformedRequestsList = new ArrayList<>();

    private boolean isGroupLoading = false;
    private ImageView findHome, findGroup;

    /**
     * houses holds every downloaded house from all groups. The house spinner shows only those
     * whose group id matches the selected group.
     */
    private ArrayList<House> houses = new ArrayList<>();
    private ArrayList<House> housesGroup = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);
        setToolbar();

        server = new Server(this);
        // Must run before initViews, which tints views with hex and appStyleManager.
        getParamsFromPrefs();
        initViews();

        // Kept in a field because both the handler and initDays inflate rows with it after
        // onCreate returns.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Created on the main thread without an explicit Looper, so it binds to the main looper.
        // Messages posted from the worker threads are therefore handled where views may be
        // changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 2 reloads houses and groups, 5 fills the house spinner for the
                // selected group and refreshes monitoring, 7 refreshes monitoring only, 6 fills
                // the group spinner, and 8 reports a failed load.
                if (msg.what == 2) {
                    initSpinners();
                } else if (msg.what == 5) {
                    List<String> houseNames = new ArrayList<>();
                    // Keeps only houses whose getId_HomeGroup equals getFias() of the group at
                    // houseGroupPosition. The housesGroup.isEmpty() check prevents get() on an
                    // empty list.
                    for (int i = 0; i < houses.size(); i++) {
                        if (!housesGroup.isEmpty()
                                && houses.get(i).getId_HomeGroup().equals(housesGroup.get(houseGroupPosition).getFias())) {
                            houseNames.add(houses.get(i).getName());
                        }
                    }

                    // With no matching houses the house card is hidden, so findHome cannot be used
                    // for that group.
                    if (houseNames.isEmpty()) {
                        cvHome.setVisibility(View.GONE);
                    } else {
                        cvHome.setVisibility(View.VISIBLE);
                        spinnerHouses.setAdapter(new ArrayAdapter<String>(MonitoringActivity.this,
                                R.layout.choice_type, R.id.text_name_type, houseNames));
                    }

                    // Message 5 also redraws the top summary, because a group search brings a new
                    // total list.
                    tvCountNotApply.setText(String.valueOf(totalUnperformedRequestsList.size()));
                    setPerformers(totalUnperformedRequestsList, inflater, llNotApplyApps);

                    // At startup message 5 comes from parse_json_houses before any monitoring
                    // request. This check decides whether period cards are built at that point.
                    if (monitoringToDay.getRequestsCount() != null) {
                        initAll();
                    }

                    isGroupLoading = false;
                    // Dismissing a dialog whose activity is finishing or destroyed can throw. The
                    // guard skips dismissal when the screen is already going away.
                    if ((!isFinishing() && !isDestroyed() && dialog != null)) {
                        dialog.dismiss();
                    }
                } else if (msg.what == 7) {
                    tvCountNotApply.setText(String.valueOf(totalUnperformedRequestsList.size()));
                    setPerformers(totalUnperformedRequestsList, inflater, llNotApplyApps);

                    if (monitoringToDay.getRequestsCount() != null) {
                        initAll();
                    }

                    isGroupLoading = false;
                    if ((!isFinishing() && !isDestroyed() && dialog != null)) {
                        dialog.dismiss();
                    }
                } else if (msg.what == 6) {
                    // Names are copied into an array in housesGroup order, so a spinner position
                    // is also an index into housesGroup. Both click listeners depend on that.
                    String[] groupNames = new String[housesGroup.size()];
                    for (int i = 0; i < housesGroup.size(); i++) {
                        groupNames[i] = housesGroup.get(i).getName();
                    }
                    // After a successful parse housesGroup always holds the extra entry added by
                    // parse_json_housesGroup, so this branch is reached only when the parse added
                    // nothing at all.
                    if (housesGroup.isEmpty()) {
                        cvGroup.setVisibility(View.GONE);
                    } else {
                        cvGroup.setVisibility(View.VISIBLE);
                        groupAdapter = new ArrayAdapter<String>(MonitoringActivity.this, R.layout.choice_type, R.id.text_name_type, groupNames);
                        spinnerHousesGroup.setAdapter(groupAdapter);
                    }
                } else if (msg.what == 8) {
                    isGroupLoading = false;
                    if ((!isFinishing() && !isDestroyed() && dialog != null)) {
                        dialog.dismiss();
                    }
                    // Only this branch shows an error to the user. Codes 5 and 7 are the success
                    // paths.
                    ToastUtils.showToast(MonitoringActivity.this, "Не удалось получить ответ сервера");
                }
            }
        };
        initSpinners();
        initClickListeners();
    }


    /**
     * Builds one collapsible card for one period and appends it to periods. Callers must clear
     * periods first, or repeated loads stack duplicate cards.
     */
    private void initDays(Monitoring monitoring, String period) {
        View content = inflater.inflate(R.layout.item_monitor_period, null);
        LinearLayout llNotApplyApps = content.findViewById(R.id.ll_not_apply_apps);
        // The freshly inflated layout is cleared before rows are added. setPerformers clears it
        // again, so each container ends up holding only performer rows.
        llNotApplyApps.removeAllViews();
        setPerformers(monitoring.getUnperformedRequestsList(), inflater, llNotApplyApps);

        LinearLayout llExpiredApps = content.findViewById(R.id.ll_expired_apps);
        llExpiredApps.removeAllViews();
        setPerformers(monitoring.getOverdueRequestsList(), inflater, llExpiredApps);

        ImageView app_icon_image = content.findViewById(R.id.apps_icon);
        // A ColorStateList with a single empty state set matches every view state, so the icon
        // takes the accent colour whatever its state.
        app_icon_image.setImageTintList(new ColorStateList(
                new int[][]{new int[0]},
                new int[]{
                        Color.parseColor("#" + hex)
                }
        ));
        ImageView stars_one = content.findViewById(R.id.stars_one);
        stars_one.setImageTintList(new ColorStateList(
                new int[][]{new int[0]},
                new int[]{
                        Color.parseColor("#" + hex)
                }
        ));
        ImageView stars_two = content.findViewById(R.id.stars_two);
        stars_two.setImageTintList(new ColorStateList(
                new int[][]{new int[0]},
                new int[]{
                        Color.parseColor("#" + hex)
                }
        ));
        ImageView stars_three = content.findViewById(R.id.stars_three);
        stars_three.setImageTintList(new ColorStateList(
                new int[][]{new int[0]},
                new int[]{
                        Color.parseColor("#" + hex)
                }
        ));
        ImageView stars_four = content.findViewById(R.id.stars_four);
        stars_four.setImageTintList(new ColorStateList(
                new int[][]{new int[0]},
                new int[]{
                        Color.parseColor("#" + hex)
                }
        ));
        ImageView stars_five = content.findViewById(R.id.stars_five);
        stars_five.setImageTintList(new ColorStateList(
                new int[][]{new int[0]},
                new int[]{
                        Color.parseColor("#" + hex)
                }
        ));

        // The star and label icons are recoloured through AppStyleManager. The five star images
        // above are tinted directly with the same colour.
        ImageView imageStars = content.findViewById(R.id.stars_icon);
        imageStars.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_star_monitor));

        TextView tvExpiredLabel = content.findViewById(R.id.tv_not_time);
        tvExpiredLabel.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_expired),
                null, null, null);

        TextView tvNotDoneLabel = content.findViewById(R.id.tv_doesnt);
        tvNotDoneLabel.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_app_close),
                null, null, null);

        TextView tvTitlePeriod = content.findViewById(R.id.tv_title_period);
        tvTitlePeriod.setText(period);

        TextView tvCountApps = content.findViewById(R.id.tv_count_apps);
        // The total and mark counts are the strings taken straight from the JSON. The unperformed
        // and overdue counts below are computed from list sizes instead.
        tvCountApps.setText(monitoring.getRequestsCount());
        tvCountApps.setTextColor(Color.parseColor("#" + hex));

        TextView tvCountNotSpply = content.findViewById(R.id.tv_count_not_spply);
        tvCountNotSpply.setText(String.valueOf(monitoring.getUnperformedRequestsList().size()));
        tvCountNotSpply.setTextColor(Color.parseColor("#" + hex));

        TextView tvCountExpired = content.findViewById(R.id.tv_count_expired);
        tvCountExpired.setText(String.valueOf(monitoring.getOverdueRequestsList().size()));
        tvCountExpired.setTextColor(Color.parseColor("#" + hex));

        TextView tvCountContent1 = content.findViewById(R.id.tv_one);
        tvCountContent1.setText(monitoring.getClosedRequestsWithMark1Count());

        TextView tvCountContent2 = content.findViewById(R.id.tv_two);
        tvCountContent2.setText(monitoring.getClosedRequestsWithMark2Count());

        TextView tvCountContent3 = content.findViewById(R.id.tv_three);
        tvCountContent3.setText(monitoring.getClosedRequestsWithMark3Count());

        TextView tvCountContent4 = content.findViewById(R.id.tv_four);
        tvCountContent4.setText(monitoring.getClosedRequestsWithMark4Count());

        TextView tvCountContent5 = content.findViewById(R.id.tv_five);
        tvCountContent5.setText(monitoring.getClosedRequestsWithMark5Count());

        // Each mark count opens the matching closed-request list. The static list is assigned
        // before startActivity so the new screen can read it when it is created.
        tvCountContent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MonitoringActivity.this, MonitoringPerformersApps.class);
                // monitoring is the method parameter captured by the listener. A card keeps
                // showing and opening the data it was built with, even after the fields are
                // replaced by a later load.
                Utility.appItemList = monitoring.getClosedRequestsWithMark1List();
                startActivity(i);

                overridePendingTransition(R.anim.move_rigth_activity_out,
                        R.anim.move_left_activity_in);
            }
        });

        tvCountContent2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MonitoringActivity.this, MonitoringPerformersApps.class);
                Utility.appItemList = monitoring.getClosedRequestsWithMark2List();
                startActivity(i);

                overridePendingTransition(R.anim.move_rigth_activity_out,
                        R.anim.move_left_activity_in);
            }
        });

        tvCountContent3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MonitoringActivity.this, MonitoringPerformersApps.class);
                Utility.appItemList = monitoring.getClosedRequestsWithMark3List();
                startActivity(i);

                overridePendingTransition(R.anim.move_rigth_activity_out,
                        R.anim.move_left_activity_in);
            }
        });

        tvCountContent4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MonitoringActivity.this, MonitoringPerformersApps.class);
                Utility.appItemList = monitoring.getClosedRequestsWithMark4List();
                startActivity(i);

                overridePendingTransition(R.anim.move_rigth_activity_out,
                        R.anim.move_left_activity_in);
            }
        });

        tvCountContent5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MonitoringActivity.this, MonitoringPerformersApps.class);
                Utility.appItemList = monitoring.getClosedRequestsWithMark5List();
                startActivity(i);

                overridePendingTransition(R.anim.move_rigth_activity_out,
                        R.anim.move_left_activity_in);
            }
        });

        final LinearLayout container = content.findViewById(R.id.container);
        final LinearLayout container_content = content.findViewById(R.id.container_content);
        ImageView iv_item_group_arrow = content.findViewById(R.id.iv_item_group_arrow);

        TextView forwardNotApply = content.findViewById(R.id.forward_to_not_apply);
        forwardNotApply.setTextColor(Color.parseColor("#" + hex));

        TextView forwardExpired = content.findViewById(R.id.forward_to_expired);
        forwardExpired.setTextColor(Color.parseColor("#" + hex));

        iv_item_group_arrow.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_up_monitor));

        // Each card gets its own listener instance with its own flag, so cards collapse
        // independently. A rebuilt card always starts expanded with the up arrow.
        container.setOnClickListener(new View.OnClickListener() {

            // The first tap collapses the card and switches the arrow from up to down.
            private boolean isCollapsed = false;

            @Override
            public void onClick(View v) {
                if (!isCollapsed) {
                    container_content.setVisibility(View.GONE);
                    iv_item_group_arrow.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_down_monitor));
                    isCollapsed = true;
                } else {
                    container_content.setVisibility(View.VISIBLE);
                    iv_item_group_arrow.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_up_monitor));
                    isCollapsed = false;
                }
            }
        });

        // With an empty list the forward link is hidden, so an empty list cannot be opened. The
        // count above still shows 0.
        if (monitoring.getUnperformedRequestsList().isEmpty()) {
            forwardNotApply.setVisibility(View.GONE);
        }

        if (monitoring.getOverdueRequestsList().isEmpty()) {
            forwardExpired.setVisibility(View.GONE);
        }

        forwardNotApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MonitoringActivity.this, MonitoringPerformersApps.class);
                Utility.appItemList = monitoring.getUnperformedRequestsList();
                startActivity(i);

                overridePendingTransition(R.anim.move_rigth_activity_out,
                        R.anim.move_left_activity_in);
            }
        });

        forwardExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MonitoringActivity.this, MonitoringPerformersApps.class);
                Utility.appItemList = monitoring.getOverdueRequestsList();
                startActivity(i);

                overridePendingTransition(R.anim.move_rigth_activity_out,
                        R.anim.move_left_activity_in);
            }
        });
        periods.addView(content);
    }

    /**
     * Replaces the rows in llContainer with one row per distinct performer: a short name, the
     * number of requests and a forward link. Rows follow HashMap iteration order, which is not the
     * order of the input list.
     */
    private void setPerformers(final List<AppItem> monitoringList, LayoutInflater inflater, LinearLayout llContainer) {
        llContainer.removeAllViews();
        final Map<String, Integer> performers = countByPerformer(monitoringList);

        for (final Map.Entry<String, Integer> entry : performers.entrySet()) {
            View subContent = inflater.inflate(R.layout.item_konsultant_apps, null);

            TextView performerText = subContent.findViewById(R.id.performer);
            String performer = "";
            // The label is the text before the first space: "A B" becomes "A :". A key made only
            // of spaces, such as " ", splits into an empty array, so [0] throws and the catch
            // falls back to the whole key. An empty key gets the fixed default label.
            if (!entry.getKey().isEmpty()) {
                try {
                    performer = entry.getKey().split(" ")[0];
                } catch (Exception ex) {
                    ex.printStackTrace();
                    performer = entry.getKey();
                }
            } else {
                performer = "Сотрудник";
            }
            performerText.setText(performer + " :");

            TextView countText = subContent.findViewById(R.id.tv_count);
            countText.setTextColor(Color.parseColor("#" + hex));
            countText.setText(String.valueOf(entry.getValue()));

            TextView forwardText = subContent.findViewById(R.id.forward);
            forwardText.setTextColor(Color.parseColor("#" + hex));

            forwardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MonitoringActivity.this, MonitoringPerformersApps.class);
                    // The list is handed to MonitoringPerformersApps through the static
                    // Utility.appItemList, so it must be assigned before startActivity.
                    // filterByPerformer matches by the full performer key, not the shortened label,
                    // so the count and the opened list agree.
                    Utility.appItemList = filterByPerformer(monitoringList, entry.getKey());
                    startActivity(i);

                    overridePendingTransition(R.anim.move_rigth_activity_out,
                            R.anim.move_left_activity_in);
                }
            });

            llContainer.addView(subContent);
        }
    }

    /**
     * Counts requests per exact performer string. For performers [A, B, A] the first A inserts 1,
     * B inserts 1, and the second A raises A to 2, giving {A=2, B=1}.
     */
    private Map<String, Integer> countByPerformer(List<AppItem> monitoringList) {
        Map<String, Integer> result = new HashMap<>();

        for (AppItem app : monitoringList) {
            if (!result.containsKey(app.getPerformer())) {
                result.put(app.getPerformer(), 1);
            } else {
                result.put(app.getPerformer(), result.get(app.getPerformer()) + 1);
            }
        }
        return result;
    }

    /**
     * Returns, in input order, the requests whose performer equals the given key exactly. It
     * matches countByPerformer, so a row showing 2 opens a list of 2.
     */
    private List<AppItem> filterByPerformer(List<AppItem> monitoringList, String performer) {
        List<AppItem> appItems = new ArrayList<>();

        for (AppItem app : monitoringList) {
            if (app.getPerformer().equals(performer)) {
                appItems.add(app);
            }
        }

        return appItems;
    }

    /**
     * Clearing first keeps exactly three cards after each load, in the fixed order today, week,
     * month.
     */
    private void initAll() {
        periods.removeAllViews();

        initDays(monitoringToDay, "Сегодня");
        initDays(monitoringWeek, "За неделю");
        initDays(monitoringMonth, "За месяц");

        // The summary layout is made visible here, once the cards exist.
        layoutMainPersonalAccs.setVisibility(View.VISIBLE);
    }


    /**
     * Looks up the views and sets the accent colours and icons. Must run after getParamsFromPrefs
     * because it reads hex and appStyleManager.
     */
    private void initViews() {
        spinnerHouses = findViewById(R.id.ch_ls);
        spinnerHousesGroup = findViewById(R.id.ch_group);
        cvGroup = findViewById(R.id.cv_group);
        cvHome = findViewById(R.id.cv_home);

        tvCountNotApply = findViewById(R.id.tv_count_not_apply);
        tvCountNotApply.setTextColor(Color.parseColor("#" + hex));

        containerAll = findViewById(R.id.container_all);

        ivItemGroupArrow = findViewById(R.id.iv_item_group_arrows);
        // The top list starts with the down arrow. The containerAll listener's first tap assumes
        // this state.
        ivItemGroupArrow.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_down_monitor));

        llNotApplyApps = findViewById(R.id.ll_not_apply_appss);


        findHome = findViewById(R.id.find_home);
        findGroup = findViewById(R.id.find_group);

        periods = findViewById(R.id.periods);
        layoutMainPersonalAccs = findViewById(R.id.layout_main_personal_accs);

        findHome.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_find_monitor));
        findGroup.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_find_monitor));
    }

    /**
     * Loads the stored credentials and accent colour. When no colour is stored the given default
     * is used, and AppStyleManager is obtained for that colour.
     */
    private void getParamsFromPrefs() {
        // параметры для авторизации
        sPref = getSharedPreferences("global_settings", this.MODE_PRIVATE);
        login = sPref.getString("login_pref", "");
        pwd = sPref.getString("pass_pref", "");
        // The stored value is expected without a leading '#', since every use prefixes one before
        // parsing.
        hex = sPref.getString("hex_color", "23b6ed");
        appStyleManager = AppStyleManager.getInstance(this, hex);
    }

    /**
     * Requests monitoring for either a group or a house. Callers pass the other id as "".
     * parseMonitoring uses the groupId argument to choose which handler code to send.
     */
    private void getDataFromServer(final String groupId, final String houseId) {
        dialog = new ProgressDialog(MonitoringActivity.this);
        dialog.setMessage("Синхронизация данных...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // The dialog is shown before its progress view is looked up, since the dialog's content
        // views exist only once it has been shown.
        dialog.show();

        // The indeterminate drawable is recoloured only on API 23 and above, so older devices keep
        // the default colour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ProgressBar v = dialog.findViewById(android.R.id.progress);
            v.getIndeterminateDrawable().setColorFilter(Color.parseColor("#" + hex),
                    PorterDuff.Mode.SRC_IN);
        }

        // The request runs off the main thread because Android does not allow network calls on it.
        // All results travel back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // server.getMonitoring runs on the worker, and so does parseMonitoring, which
                // writes the Monitoring fields.
                parseMonitoring(server.getMonitoring(login, groupId, houseId), groupId);
            }
        }).start();
    }

    private void parseMonitoring(String monitoring, String groupId) {
        try {
            // Fields are replaced one at a time. If, say, "Week" is missing, the JSONException
            // leaves the new Today data next to the previous Week and Month data; the screen then
            // keeps showing the previous result and message 8 reports the failure.
            JSONObject root = new JSONObject(monitoring);

            monitoringToDay = getPeriodMonitoring(root, "Today");
            monitoringWeek = getPeriodMonitoring(root, "Week");
            monitoringMonth = getPeriodMonitoring(root, "Month");
            totalUnperformedRequestsList = getArraysMonitoring(root, "TotalUnperformedRequestsList");

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(8);
            return;
        }
        // A search by group (non-empty groupId) posts 5, which also rebuilds the house spinner for
        // the current group. A search by house posts 7, which only refreshes the monitoring views.
        if (!groupId.isEmpty()) {
            handler.sendEmptyMessage(5);
        } else {
            handler.sendEmptyMessage(7);
        }
    }


    /**
     * Builds one period's Monitoring from root[period]. A missing key or a wrong type throws
     * JSONException, which propagates to parseMonitoring and turns into message 8.
     */
    private Monitoring getPeriodMonitoring(JSONObject root, String period) throws JSONException {

        JSONObject periodObject = root.getJSONObject(period);

        // Counts are read with getString and kept as strings, so they go into TextViews without
        // any number formatting.
        String RequestsCount = periodObject.getString("RequestsCount");
        String ClosedRequestsWithMark1Count = periodObject.getString("ClosedRequestsWithMark1Count");
        String ClosedRequestsWithMark2Count = periodObject.getString("ClosedRequestsWithMark2Count");
        String ClosedRequestsWithMark3Count = periodObject.getString("ClosedRequestsWithMark3Count");
        String ClosedRequestsWithMark4Count = periodObject.getString("ClosedRequestsWithMark4Count");
        String ClosedRequestsWithMark5Count = periodObject.getString("ClosedRequestsWithMark5Count");

        Monitoring monitoring = new Monitoring(RequestsCount, ClosedRequestsWithMark1Count, ClosedRequestsWithMark2Count,
                ClosedRequestsWithMark3Count, ClosedRequestsWithMark4Count, ClosedRequestsWithMark5Count);

        // Seven request lists are parsed from the same period object. Each list is required, even
        // when it is empty.
        monitoring.setUnperformedRequestsList(getArraysMonitoring(periodObject, "UnperformedRequestsList"));
        monitoring.setOverdueRequestsList(getArraysMonitoring(periodObject, "OverdueRequestsList"));
        monitoring.setClosedRequestsWithMark1List(getArraysMonitoring(periodObject, "ClosedRequestsWithMark1List"));
        monitoring.setClosedRequestsWithMark2List(getArraysMonitoring(periodObject, "ClosedRequestsWithMark2List"));
        monitoring.setClosedRequestsWithMark3List(getArraysMonitoring(periodObject, "ClosedRequestsWithMark3List"));
        monitoring.setClosedRequestsWithMark4List(getArraysMonitoring(periodObject, "ClosedRequestsWithMark4List"));
        monitoring.setClosedRequestsWithMark5List(getArraysMonitoring(periodObject, "ClosedRequestsWithMark5List"));

        return monitoring;
    }


    /**
     * Converts root[name] into AppItem objects in array order. Every element must carry all seven
     * keys, or the whole call fails with JSONException.
     */
    private List<AppItem> getArraysMonitoring(JSONObject root, String name) throws JSONException {
        List<AppItem> apps = new ArrayList<>();

        JSONArray requestsArray = root.getJSONArray(name);

        for (int i = 0; i < requestsArray.length(); i++) {
            JSONObject app = requestsArray.getJSONObject(i);

            String RequestNumber = app.getString("RequestNumber");
            String AppNumber = app.getString("Number");
            String Performer = app.getString("Performer");
            String Service = app.getString("Name");
            String Status = app.getString("Status");
            String AddedDate = app.getString("Added");
            boolean isComplete = app.getBoolean("IsComplete");

            // The AppItem constructor takes the values in a different order from the JSON keys:
            // request number, number, added date, name, completion flag, status, performer.
            apps.add(new AppItem(RequestNumber, AppNumber, AddedDate, Service, isComplete, Status, Performer));
        }

        return apps;
    }

    /**
     * Sets up the toolbar. Back navigation finishes the activity with the reverse of the slide
     * animation used when opening MonitoringPerformersApps.
     */
    private void setToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setTitle("Выбор дома (район)");

        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplication().getSystemService
                        (Context.INPUT_METHOD_SERVICE);

                finish();
                overridePendingTransition(R.anim.move_left_activity_out,
                        R.anim.move_rigth_activity_in);
            }
        });
    }

    /**
     * Shows a non-cancellable dialog, then downloads houses and groups on a worker thread. The
     * database is opened here, on the main thread, before the worker uses it.
     */
    private void initSpinners() {
        db.open();

        // The dialog cannot be cancelled by the user. It is dismissed only by the handler's 5, 7
        // or 8 branches.
        dialog = new ProgressDialog(MonitoringActivity.this);
        dialog.setMessage("Актуализация домов...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String houseGroupJson = "", housesJson = "";

                boolean success = false;

                try {
                    // Both requests must return without throwing before anything is changed.
                    // Otherwise the table, lists and spinners keep their previous contents.
                    housesJson = server.getHouses();
                    houseGroupJson = server.getHousesGroup();

                    success = true;
                } catch (Exception ex) {
                    success = false;
                }

                if (success) {
                    // The houses table is emptied just before parse_json_houses writes the fresh
                    // rows, so the database holds only the latest download.
                    db.del_table("houses");

                    // Groups are parsed first, so message 6 fills the group spinner before message
                    // 5 filters houses by the group at houseGroupPosition.
                    parse_json_housesGroup(houseGroupJson);
                    parse_json_houses(housesJson);
                }
            }
        }).start();
    }

    /**
     * Appends each house to houses and to the database, then posts 5. Any parse failure posts 8,
     * and houses already added before the failure stay in the list.
     */
    private void parse_json_houses(String json) {
        try {
            JSONArray housesArray;
            JSONObject root = new JSONObject(json);

            housesArray = root.getJSONArray("Houses");

            for (int i = 0; i < housesArray.length(); i++) {
                JSONObject house = null;
                String id = "";
                String address = "";
                String Id_HomeGroup = "";

                house = housesArray.getJSONObject(i);
                id = house.getString("ID");
                address = house.getString("Address");
                Id_HomeGroup = house.getString("id_HomeGroup");

                // House takes the address as its name here. The house spinner and the findHome
                // name match both compare against that address.
                houses.add(new House(address, id, Id_HomeGroup));
                db.addHouse(address, id);
            }

            handler.sendEmptyMessage(5);
        } catch (Exception e) {
            // A failed request arrives here as the "xxx" reply, which is not JSON.
            e.printStackTrace();
            handler.sendEmptyMessage(8);
        }
    }

    /**
     * Appends each group, then one extra entry with id "-1", and posts 6. On a parse failure no
     * message is posted, so the group spinner keeps its earlier adapter, if it had one.
     */
    private void parse_json_housesGroup(String json) {
        try {
            JSONArray groupsArray;
            JSONObject root = new JSONObject(json);

            groupsArray = root.getJSONArray("HouseGroups");

            for (int i = 0; i < groupsArray.length(); i++) {
                JSONObject groupObject = null;
                String id = "";
                String name = "";

                groupObject = groupsArray.getJSONObject(i);
                id = groupObject.getString("ID");
                name = groupObject.getString("Name");

                housesGroup.add(new House(name, id));
            }

            // The extra entry goes last, so its spinner position is housesGroup.size() - 1.
            housesGroup.add(new House("Другие...", "-1"));

            handler.sendEmptyMessage(6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the two search icons and the top summary toggle. The search icons only start a load
     * when their backing list is non-empty.
     */
    private void initClickListeners() {
        findGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is saved before the request so that message 5, arriving later,
                // filters houses for the group that was searched.
                houseGroupPosition = spinnerHousesGroup.getSelectedItemPosition();
                if (!housesGroup.isEmpty()) {
                    getDataFromServer(housesGroup.get(spinnerHousesGroup.getSelectedItemPosition()).getFias(), "");
                }
            }
        });

        findHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A house search also records the group position, although message 7 does not
                // rebuild the house spinner.
                houseGroupPosition = spinnerHousesGroup.getSelectedItemPosition();

                if (!houses.isEmpty()) {
                    // the spinner lists only the houses of one group, so match by name
                    Object selectedName = spinnerHouses.getSelectedItem();
                    // The first house whose name equals the selection wins, so duplicate names
                    // always resolve to the earliest one in houses. With no adapter set,
                    // getSelectedItem is null, nothing matches and no request starts.
                    for (House house : houses) {
                        if (house.getName().equals(selectedName)) {
                            getDataFromServer("", house.getFias());
                            break;
                        }
                    }
                }
            }
        });

        // Toggles the top list of unperformed requests per performer. The flag is kept in the
        // listener instance and lasts for the lifetime of the activity.
        containerAll.setOnClickListener(new View.OnClickListener() {
            // The first tap shows llNotApplyApps and flips the arrow up, matching the down arrow
            // set in initViews.
            private boolean isCollapsed = true;

            @Override
            public void onClick(View v) {
                if (!isCollapsed) {
                    llNotApplyApps.setVisibility(View.GONE);
                    ivItemGroupArrow.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_down_monitor));
                    isCollapsed = true;
                } else {
                    llNotApplyApps.setVisibility(View.VISIBLE);
                    ivItemGroupArrow.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_up_monitor));
                    isCollapsed = false;
                }
            }
        });
    }
}
