/*
 * Builds the home screen from the local database: a list of personal accounts plus seven optional
 * cards (news, applications, polls, meter counters, bills, webcams and additional services), each
 * titled and gated by a row of the menu_visibility table. onCreate reads login, colour, ad and
 * rating settings from the global_settings preferences. onCreateView inflates, tints and wires the
 * layout, applies the menu table and builds the message handlers; onResume reopens the database
 * and fills the account list and every enabled card. A pull-to-refresh, or a successful account
 * removal, starts a worker thread that re-downloads additional services, bills, counters and the
 * full account data into the database, then sends message 20 so the UI thread reloads the cards.
 * The is...CvShown flags set by fillMenu gate each getXFromDb method, so the menu table must be
 * read before the first reload.
 */
package com.valnerix.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnerix.AppStyleManager;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.AppItem;
import com.valnerix.data.Application;
import com.valnerix.data.Bill;
import com.valnerix.data.CounterMytishi;
import com.valnerix.data.Ls;
import com.valnerix.data.New;
import com.valnerix.data.Poll;
import com.valnerix.data.Webcam;
import com.valnerix.parsers.AdditionalsParser;
import com.valnerix.parsers.AllParser;
import com.valnerix.parsers.BillsPdfParser;
import com.valnerix.parsers.CommentsByAppParser;
import com.valnerix.parsers.CountersParser;
import com.valnerix.parsers.LsParser;
import com.valnerix.ui.additionalServices.AddServicesActivity;
import com.valnerix.ui.additionalServices.AdditionalService;
import com.valnerix.ui.additionalServices.AdditionalServicesActivity;
import com.valnerix.ui.apps.AppsActivity;
import com.valnerix.ui.apps.NewAddApplicationActivity;
import com.valnerix.ui.apps.NewAppActivity;
import com.valnerix.ui.bills.BillsActivity;
import com.valnerix.ui.counters.CountersActivity;
import com.valnerix.ui.counters.CountersHelper;
import com.valnerix.ui.counters.OnCounterMytishiClickListener;
import com.valnerix.ui.main.adapters.AdditionalsAdapterNewDesign;
import com.valnerix.ui.main.adapters.AppsAdapterNewDesign;
import com.valnerix.ui.main.adapters.CountersAdapterNewDesign;
import com.valnerix.ui.main.adapters.LsAdapter;
import com.valnerix.ui.main.adapters.NewsAdapterNewDesign;
import com.valnerix.ui.main.adapters.PollsAdapterNewDesign;
import com.valnerix.ui.main.adapters.WebcamsAdapterNewDesign;
import com.valnerix.ui.news.NewsActivity;
import com.valnerix.ui.others.AddPersonalAccountActivity;
import com.valnerix.ui.others.OnLsDeleteListener;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.ui.polls.QuestionsActivity;
import com.valnerix.ui.shop.PagerAdapter;
import com.valnerix.ui.shop.ShopActivity;
import com.valnerix.ui.statement.BillsAdapterNewDesign;
import com.valnerix.ui.statement.HistoryOsvActivity;
import com.valnerix.ui.statement.OnPdfClickListener;
import com.valnerix.ui.statement.PdfBillOpener;
import com.valnerix.ui.webcams.WebcamsActivity;
import com.valnerix.utils.ConnectionUtils;
import com.valnerix.utils.CustomViePager;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.FixedSpeedScroller;
import com.valnerix.utils.IsFirstStart;
import com.valnerix.utils.Logger;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.Utility;
import com.valnerix.utils.ZoomOutPageTransformer;
import com.whinc.widget.ratingbar.RatingBar;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;
import com.yandex.mobile.ads.nativeads.NativeImageAd;
import com.yandex.mobile.ads.nativeads.template.NativeBannerView;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import me.relex.circleindicator.CircleIndicator;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MainFragment extends Fragment implements OnLsDeleteListener, OnCounterMytishiClickListener, OnPdfClickListener {

    /**
     * This instance is built before the fragment is attached, without a Context. onCreateView and
     * onResume replace it with an instance made from the attached activity and open it.
     */
    private DB db = new DB(getActivity());
    private Server server;
    private AppStyleManager appStyleManager;
    /**
     * handler serves account removal and background sync; handlerAddApp serves replies about a
     * created application; handlerAdds and handlerAdditional each post one message to themselves
     * so the two auto-scrolling pagers are set up on a later pass of the main looper.
     */
    private Handler handler, handlerAdds, handlerAddApp, handlerAdditional;
    /**
     * Built in onCreateView with the same counters list this fragment hands to its adapter, so the
     * helper's reload refills the list the adapter already holds.
     */
    private CountersHelper countersHelper;
    private SharedPreferences sPref;
    private ProgressDialog dialog, dialogAllData;
    /**
     * In a multi-name declaration only the last variable gets the initializer, so only
     * paymentCommission starts as "0" and the others start as null until getParametersFromPrefs
     * runs. ls holds the account number chosen for removal between the dialog and message 0 of
     * handler.
     */
    private String login, password, idAccount, isCons, firebaseToken, start_day, end_day, ukPhone, hex, ls, paymentCommission = "0";
    private Button btnAddApp;
    private RecyclerView rvAdditionals, rvLs, rvCounters, rvNews, rvWebcams, rvPolls, rvApps,
            rvBills;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvUkPhone, tvUkName, tv_sub_title, tvWriteToTech, tvLsAdd, tvAdditionalsShowAll, tvBillsShowAll,
            tvAppsShowAll, tvCountersShowAll, tvNewsShowAll, tvPollsShowAll, tvWebcamsShowAll, tvTitleAdditional,
            tvAppsTitle, tvNewsTitle, tvAdditionalsTitle, tvCountersTitle, tvBillsTitle, tvWebcamsTitle, tvPollsTitle, view_no_ls;
    private TextView tvBillsHistory, tvBillsOsv;
    private ImageView ivBackCircleRight, ivCall;
    private CardView cvAdditionals, cvNews, cvCounters, cvApps, cvWebcams, cvPolls, cvBills;
    /**
     * The card lists are created once and cleared and refilled on every reload; each reload builds
     * a new adapter over the same list object.
     */
    private ArrayList<Ls> lsList = new ArrayList<>();
    private ArrayList<CounterMytishi> counters = new ArrayList<>();
    private ArrayList<New> news = new ArrayList<>();
    private ArrayList<Poll> polls = new ArrayList<>();
    private ArrayList<Webcam> webcams = new ArrayList<>();
    private ArrayList<AdditionalService> additionals = new ArrayList<>();
    private ArrayList<AppItem> apps = new ArrayList<>();
    private ArrayList<Bill> bills = new ArrayList<>();
    private PdfBillOpener billOpener;
    private Application app;
    private LinearLayout linAdditional;
    /**
     * pageAdditional feeds the viewPager carousel (services marked notset or disable), pageAddS
     * feeds the viewPagerAdds carousel (services marked mainpage); getAddsFromDb rebuilds both.
     */
    private List<View> pageAdditional = new ArrayList<>();
    private List<View> pageAddS = new ArrayList<>();
    private CustomViePager viewPager,viewPagerAdds;
    private LinearLayout linAdds;
    private PagerAdapter pagerAdapter,pagerAdapterAdds;
    private CardView layoutShop;
    private String canGiveCounts;
    private ImageView ls_icon, apps_icon, saldo_icon, counter_icon, notif_icon, quest_icon, webs_icon, adds_icon;
    private CircleIndicator indicator;
    private ConstraintLayout constraintLayout2;
    private NestedScrollView nestedScrollView;
    private int adsType, rateParameter;
    private RatingBar rating;
    private NativeBannerView banner;
    private String adsId;
    private View layoutRating;
    /**
     * The is...CvShown flags are false until fillMenu sees a visible menu row for that card; while
     * a flag is false the matching getXFromDb method leaves its card untouched.
     */
    private boolean toShowAd, isAddsCvShown, isCountersCvShown, isNewsCvShown, isPollsCvShown, isWebcamCvShown, isAppsCvShown, isBillsCvShown;
    String serverAddr = "";
    /**
     * Set by the scroll restore posted in onResume and cleared in onPause, so onPause saves the
     * offset only once a restore has run.
     */
    private boolean isScroll = false;
    private String line = "";
    public Activity commonActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be read before PdfBillOpener is built, because the opener receives hex,
        // which getParametersFromPrefs fills.
        sPref = getActivity().getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        serverAddr = sPref.getString("server_site", "");
        getParametersFromPrefs();
        billOpener = new PdfBillOpener(getActivity(), this, hex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If inflation throws, view stays null and null is returned from the catch path below.
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_main, container, false);
            // initViews must run first; every later step writes to the views it looks up.
            initViews(view);
            db = new DB(getActivity());
            db.open();
            server = new Server(getActivity());
            // appStyleManager has to exist before setColors, which uses it to recolour drawables
            // with hex.
            appStyleManager = AppStyleManager.getInstance(getActivity(), hex);
            // On versions below M setColors is skipped, so icons, texts and the rating stars keep
            // their layout colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setColors(view);
            }
            // Runs before any card is filled: it sets the visibility flags that getDataFromDb and
            // getPersonalAccs read.
            getMenuSettingsFromDbAndFill();
            // The range passed runs from 0 to the index of the first ")"; for "(495) 123-45-67"
            // that is 0..4, the area code before the bracket. An empty phone takes the else branch
            // and is set as it is.
            if (ukPhone != null && (!ukPhone.isEmpty())) {
                tvUkPhone.setText(StringUtils.setTextSize(ukPhone, 0, ukPhone.indexOf(")")));
            } else {
                tvUkPhone.setText(ukPhone);
            }

            tvUkName.setText(getActivity().getString(R.string.app_name));
            // The sub-title is shown only when the server address contains one specific site path;
            // for all other servers it is removed from the layout.
            if (serverAddr.contains("http://uk-gkh.org/ks_samara/")) {
                tv_sub_title.setText("ООО \"Самарские коммунальные системы\"");
            } else {
                tv_sub_title.setVisibility(View.GONE);
            }
            initClickListeners();

            // commonActivity is the activity stored in onAttach, which runs before onCreateView,
            // so it is set here.
            countersHelper = new CountersHelper(commonActivity, counters, hex, serverAddr);

            // Message codes: 0 means the ls was removed on the server, 1 means removal failed, and
            // 20 means the background sync finished.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        // The server's list of accounts, read on the worker thread that unlinked
                        // the account.
                        String lsListReply = (String) msg.obj;
                        // The account is first dropped from the comma-separated
                        // personalAccounts_pref list, whatever the reply says.
                        delLs(ls);
                        // When the account-list reply equals "xxx" or holds any of these error
                        // markers, only the removed account's row is deleted from the local table;
                        // otherwise the whole returned list is parsed into the database.
                        if (lsListReply.equals("xxx") || lsListReply.contains("error:") || lsListReply.toLowerCase().contains("ошибка") || lsListReply.contains("найти данный ресурс")) {
                            db.deleteLs(ls);
                        } else {
                            LsParser.parseJsonAccs(db, lsListReply);
                        }

                        // The account list is redrawn from the database before the sync, so the
                        // removed account disappears at once.
                        getPersonalAccs();
                        showToastHere("Лс успешно удален");

                        // This dialog cannot be cancelled by the user; it is dismissed only when
                        // the sync thread sends message 20.
                        dialogAllData = new ProgressDialog(getActivity());
                        dialogAllData.setMessage("Синхронизация данных...");
                        dialogAllData.setIndeterminate(true);
                        dialogAllData.setCancelable(false);
                        // Showing a dialog on a finishing or destroyed activity throws, so the
                        // dialog is shown only while the activity is alive; the sync below starts
                        // either way.
                        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            dialogAllData.show();
                            ProgressBar mProgress = dialogAllData.findViewById(android.R.id.progress);
                            // The spinner inside the stock progress dialog is tinted with the same
                            // hex colour used across the screen.
                            mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#" + hex), PorterDuff.Mode.SRC_IN);
                        }
                        getDataFromServer();
                    } else if (msg.what == 1) {
                        showToastHere("Ошибка удаления лс");
                    } else if (msg.what == 20) {
                        // Same liveness check before dismissing; if the activity has gone, the
                        // dialog is left alone.
                        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            if (dialogAllData != null) {
                                dialogAllData.dismiss();
                            }
                        }
                        // The cards are reloaded from the database the sync just filled, then the
                        // pull-to-refresh spinner is stopped; this covers both refresh paths,
                        // which both end with message 20.
                        getDataFromDb();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            };

            handlerAddApp = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Codes 1 and 11 only close the progress dialog and show an error toast; codes
                    // 3 and 5 load the application's comments and open its screen; other codes are
                    // ignored.
                    if (msg.what == 1) {
                        hideProgressBar();
                        Toast.makeText(getActivity(), "Переданы не все параметры", Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 11) {
                        hideProgressBar();
                        Toast.makeText(getActivity(), "Не удалось создать обращение", Toast.LENGTH_SHORT).show();
                    } else if (msg.what == 5 || msg.what == 3) {
                        // The reply is parsed only when it is none of "xxx", "0", "1" or "2"; any
                        // other text is taken as XML.
                        String commentsReply = server.get_comm_by_app(line, login,password);
                        if (!commentsReply.equals("xxx") && !commentsReply.equals("0") && !commentsReply.equals("1") && !commentsReply.equals("2")) {
                            // The XML declaration is cut out before parsing, so the text handed to
                            // the parser starts at the root element.
                            String text = commentsReply.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
                            try {
                                BufferedReader in = new BufferedReader(new StringReader(
                                        text));
                                InputSource ins = new InputSource(in);
                                // CommentsByAppParser receives db and is the content handler the
                                // SAX reader drives.
                                CommentsByAppParser myXMLHandler = new CommentsByAppParser(db);
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                SAXParser parser = factory.newSAXParser();
                                XMLReader xr = parser.getXMLReader();
                                // external entities are never loaded
                                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                                xr.setContentHandler(myXMLHandler);
                                xr.parse(ins);
                            } catch (Exception e) {
                                // A parse failure is only logged; sendMailApp and the screen
                                // change below still run.
                                Logger.errorLog(getActivity().getClass(),e.getMessage());
                            }
                        }
                        sendMailApp(line);
                        // The screen opens only when app is set; otherwise the progress dialog
                        // stays until another message arrives.
                        if (app != null) {
                            Intent intent = new Intent(getActivity(), NewAppActivity.class);
                            intent.putExtra("number", app.number);
                            intent.putExtra("number_app", app.number_apps);
                            intent.putExtra("owner", app.owner);
                            intent.putExtra("isLoad", true);
                            intent.putExtra("tema", app.tema);
                            // The account id is re-read from preferences here rather than taken
                            // from the idAccount field.
                            intent.putExtra("id_account", sPref.getString("id_account_push", ""));
                            intent.putExtra("phone", app.PhoneNumber);
                            intent.putExtra("adress", app.adress);
                            intent.putExtra("paid_service_text", "");
                            intent.putExtra("paid_sum", app.paidSum);
                            intent.putExtra("is_pay", app.isPay);
                            intent.putExtra("type_app", app.type_app);
                            intent.putExtra("is_push", true);

                            hideProgressBar();
                            getActivity().startActivity(intent);
                        }
                    }
                }
            };
            // Type 2 loads a Yandex native banner and type 3 a Google AdMob banner; any other
            // type, including the default 1 from getParametersFromPrefs, shows no ad.
            if (toShowAd) {
                switch (adsType) {
                    case 2:
                        Logger.plainLog("яндекс реклама");
                        createYandexNativeAd();
                        break;
                    case 3:
                        Logger.plainLog("гугл реклама");
                        createGoogleAd(view);
                        break;
                }
            }

            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Pull-to-refresh starts the same background sync as an account
                            // removal; handler's message 20 stops the spinner.
                            getDataFromServer();

                        }
                    }
            );


            // rate_param stays 0 until the user gives five stars, so the rating block is shown on
            // every screen build until then.
            if (rateParameter == 0) {
                layoutRating.setVisibility(View.VISIBLE);
            } else {
                layoutRating.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception during setup is printed and the view is still returned, with the steps
            // after the failure not applied.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        // The restore is posted so it runs after the scroll view has been laid out; scrolling
        // before layout would clamp the saved offset.
        this.nestedScrollView.post(new Runnable() {
            public void run() {
                nestedScrollView.scrollTo(0, IsFirstStart.positionScroll);
                isScroll = true;
            }
        });
        // A fresh DB is built and opened on every resume, because this method reads tables
        // straight away.
        db = new DB(getActivity());
        db.open();
        // Accounts are read before the cards because getAppsFromDb checks lsList and the counters
        // adapter uses Utility.lsAdres, both filled by getPersonalAccs.
        getPersonalAccs();
        getDataFromDb();
        super.onResume();
    }

    /**
     * Rebuilds the comma-separated account list in preferences without ls. For "111,222,333"
     * removing "222" leaves "111,333". Only the first equal entry is removed, a missing entry
     * leaves the list unchanged, and an empty preference splits to one empty entry and is stored
     * as "" again.
     */
    private void delLs(String ls) {


        ArrayList<String> accounts = new ArrayList(Arrays.asList(sPref.getString("personalAccounts_pref", "").split(",")));
        accounts.remove(ls);
        StringBuilder newAcc = new StringBuilder();
        for (int i = 0; i < accounts.size(); i++) {
            newAcc.append(accounts.get(i));
            if (i != accounts.size() - 1) {
                newAcc.append(",");
            }
        }
        SharedPreferences.Editor ed = sPref.edit();        //Сохраняем данные
        ed.putString("personalAccounts_pref", newAcc.toString());
        // apply writes in the background; the in-memory preference value is updated straight away.
        ed.apply();
    }


    /**
     * The AdView is created in code, given the configured ad unit and added to the
     * layout_ad_google container, which becomes visible only when an ad loads; a failure only logs
     * its error code.
     */
    private void createGoogleAd(View root) {
        MobileAds.initialize(getActivity(),
                "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adsId);
        final LinearLayout layoutGoogleAd = root.findViewById(R.id.layout_ad_google);
        layoutGoogleAd.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.plainLog("" + errorCode);
            }

            @Override
            public void onAdLoaded() {
                Logger.plainLog("загрузилась");
                layoutGoogleAd.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks the Yandex loader for a native ad with small images; image, app-install and content ads
     * are all bound to the same banner view, and a failed load leaves the banner as the layout has
     * it.
     */
    private void createYandexNativeAd() {
        try {
            // adsId comes from the ad_id preference; the true flag is passed to the configuration
            // builder as given.
            final NativeAdLoaderConfiguration config = new NativeAdLoaderConfiguration.Builder(adsId, true).setImageSizes("small").build();
            final NativeAdLoader nativeAdLoader = new NativeAdLoader(getActivity(), config);
            NativeAdLoader.OnImageAdLoadListener adLoadListener = new NativeAdLoader.OnImageAdLoadListener() {
                @Override
                public void onImageAdLoaded(NativeImageAd ad) {
                    bindNativeAd(ad);
                }

                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    bindNativeAd(ad);
                }



                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    bindNativeAd(ad);
                }

                @Override
                public void onAdFailedToLoad(AdRequestError error) {
                }
            };

            nativeAdLoader.setOnLoadListener(adLoadListener);
            final com.yandex.mobile.ads.AdRequest request = com.yandex.mobile.ads.AdRequest.builder().build();
            nativeAdLoader.loadAd(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the banner visible; setViewPagerAdds hides it again when main-page service pages
     * exist.
     */
    private void bindNativeAd(NativeGenericAd ad) {
        banner.setAd(ad);
        banner.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a plain worker thread because every step makes network calls; the database is
     * written here and read later on the UI thread, after message 20.
     */
    private void getDataFromServer() {
        new Thread(new Runnable() {

            public void run() {

                // The three typed fetches catch their own exceptions, so one failing still lets
                // the next run and the full account data is still requested.
                getAdditionalsFromServer();
                getBillsFromServer(login, password);
                getCountersFromServer();
                // Credentials go into a plain query string exactly as stored, with no URL encoding
                // applied here.
                String authParams = "phone=" + login + "&pwd=" + password;

                String authReply = server.getAuthAndData(authParams);
                // AllParser writes the full account data into db; the empty string and true are
                // passed as given.
                AllParser.parseAll(db, authReply, login, password, "", getActivity(), true);
                // Message 20 lets handler close the sync dialog, reload the cards and stop the
                // refresh spinner.
                handler.sendEmptyMessage(20);
            }
        }).start();
    }


    /**
     * Parses the additional services XML straight into db through AdditionalsParser; unlike
     * counters and bills, no table is cleared here first.
     */
    private void getAdditionalsFromServer() {

        try {
            String additionalsReply = server.getAdditionals(login, password);
            // Cutting the XML declaration means the parser sees the text from the root element
            // onward; a null reply throws here and is caught by the outer handler.
            String text = additionalsReply.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            try {
                BufferedReader in = new BufferedReader(new StringReader(
                        text));
                InputSource ins = new InputSource(in);
                AdditionalsParser myXMLHandler = new AdditionalsParser(db);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader xr = parser.getXMLReader();
                // external entities are never loaded
                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                xr.setContentHandler(myXMLHandler);
                xr.parse(ins);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCountersFromServer() {
        try {
            // If this request throws or returns null, the outer catch is reached before del_table
            // runs, so the stored counters are kept.
            String countersReply = server.getCountersMytishi(login,password);
            String text = countersReply.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

            // The counters table is emptied once a reply has arrived; if the reply then fails to
            // parse, the table stays empty until the next sync.
            db.del_table("counters_mytishi");

            try {
                BufferedReader in = new BufferedReader(new StringReader(
                        text));
                InputSource ins = new InputSource(in);
                // The parser is given the login, which it receives for the rows it writes.
                CountersParser myXMLHandler = new CountersParser(db,login);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader xr = parser.getXMLReader();
                // external entities are never loaded
                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

                xr.setContentHandler(myXMLHandler);
                xr.parse(ins);
            } catch (Exception e) {
                Logger.errorLogWithDetails(new Exception().getStackTrace()[0].toString(),e.getMessage());
            }
        } catch (Exception e) {
            Logger.errorLogWithDetails(new Exception().getStackTrace()[0].toString(),e.getMessage());
        }
    }

    private void getBillsFromServer(String login, String password) {
        // The bills table is emptied before the request, so a failed request or parse leaves no
        // bills until the next sync.
        db.del_table("bills");
        try {
            String billsResult = server.getBillsMytishi(login, password);
            BillsPdfParser.parseJsonBillsPdf(db, billsResult);
        } catch (Exception e) {
            Logger.errorLogWithDetails(new Exception().getStackTrace()[0].toString(),e.getMessage());
        }
    }

    /**
     * Each card loader checks its own visibility flag first, so cards hidden by the menu table
     * cost no database reads.
     */
    private void getDataFromDb() {
        getNewsFromDb();
        getPollsFromDb();
        getAppsFromDb();
        getCountersFromDb();
        getAddsFromDb();
        getWebcamsFromDb();
        getBillsFromDb();
    }

    @Override
    public void onLsDeleteClicked(String lsNumber) {
        ls = lsNumber;
        if (ConnectionUtils.hasConnection(getActivity())) {
            showDeleteLsDialog();
        } else {
            DialogCreator.showInternetErrorDialog(getActivity(), hex);
        }
    }

    /**
     * Confirmation dialog for unlinking ls. On "Yes" a worker thread asks the server to remove the
     * account; on the exact reply "ok" it fetches the account list and posts it as message 0, and
     * any other reply posts message 1.
     */
    private void showDeleteLsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Carriage returns are stripped from the account number so the title shows on one line.
        builder.setTitle("Отвязать лицевой счет " + ls.replaceAll("\r", "") + " от аккаунта?");
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {

                    public void run() {
                        String deleteLsResult = server.deleteAccount(login, ls);

                        if (deleteLsResult.equals("ok")) {
                            // The account list is fetched on the worker thread and travels to the
                            // UI thread as the message object, which handler casts back to String.
                            handler.sendMessage(handler.obtainMessage(0, server.getLsList(login)));
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            }
        });
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        // Showing on a finishing or destroyed activity would throw, so the dialog only appears
        // while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            alert.show();
            // The dialog's buttons exist only after show(), so they are tinted here, after it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#" + hex));
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#" + hex));
            }
        }
    }

    @Override
    public void selectCounter(int position) {
        // Both counter callbacks come from the counters adapter and go straight to countersHelper,
        // which owns the shared counters list.
        countersHelper.selectCounter(position);
    }

    @Override
    public void addCount(final int position) {
        countersHelper.addCount(position);
    }

    /**
     * Each menu_visibility row gives a menu id, a display name and a visibility value; ids not
     * handled by fillMenu are ignored, and cards with no row keep their flag false.
     */
    private void getMenuSettingsFromDbAndFill() {

        Cursor query = db.getDataFromTable("menu_visibility");


        if (query.moveToFirst()) {
            do {
                String menuId = query.getString(query.getColumnIndex("_id"));
                String isVisibleString = query.getString(query.getColumnIndex("menu_is_visible"));
                int menuIdInteger = StringUtils.convertStringToInteger(menuId);
                int menuIsVisible = StringUtils.convertStringToInteger(isVisibleString);
                String menuName = query.getString(query.getColumnIndex("menu_name"));
                fillMenu(menuIdInteger, menuName, menuIsVisible);
            } while (query.moveToNext());
        }

        query.close();
    }

    /**
     * Maps a menu id to its card: 1 news, 3 applications, 4 polls, 5 counters, 6 bills, 8 webcams,
     * 9 additional services. For id 5 with visibility 1 the counters title is set and
     * isCountersCvShown becomes true; with 0 the card is hidden and the flag is false.
     */
    private void fillMenu(int menuId, String menuName, int menuIsVisible) {


        switch (menuId) {
            case 1:
                setMenuNameAndVisibility(cvNews, tvNewsTitle, menuName, menuIsVisible);
                isNewsCvShown = menuIsVisible == 1 ? true : false;
                break;
            case 3:
                setMenuNameAndVisibility(cvApps, tvAppsTitle, menuName, menuIsVisible);
                isAppsCvShown = menuIsVisible == 1 ? true : false;
                break;
            case 4:
                setMenuNameAndVisibility(cvPolls, tvPollsTitle, menuName, menuIsVisible);
                isPollsCvShown = menuIsVisible == 1 ? true : false;
                break;
            case 5:
                setMenuNameAndVisibility(cvCounters, tvCountersTitle, menuName, menuIsVisible);
                isCountersCvShown = menuIsVisible == 1 ? true : false;
                break;
            case 6:
                setMenuNameAndVisibility(cvBills, tvBillsTitle, menuName, menuIsVisible);
                isBillsCvShown = menuIsVisible == 1 ? true : false;
                break;
            case 8:
                setMenuNameAndVisibility(cvWebcams, tvWebcamsTitle, menuName, menuIsVisible);
                isWebcamCvShown = menuIsVisible == 1 ? true : false;
                break;
            case 9:
                setMenuNameAndVisibility(cvAdditionals, tvAdditionalsTitle, menuName, menuIsVisible);
                isAddsCvShown = menuIsVisible == 1 ? true : false;
                break;
        }

    }

    /**
     * Only hides: visibility 0 sets the card to GONE, any other value leaves it as it is, and the
     * getXFromDb methods decide when to show it.
     */
    private void setMenuNameAndVisibility(View visibilityView, TextView textView, String name, int visibility) {
        textView.setText(name);
        if (visibility == 0) {
            visibilityView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds lsList and the shared Utility.lsAdres map (ident to address) from table_ls, then
     * installs a new adapter. An empty table shows the no-accounts view and hides the
     * add-application button.
     */
    private void getPersonalAccs() {


        String month = DateUtils.getCurrentMonthAndYearString();
        lsList.clear();

        // Utility.lsAdres is cleared with lsList so the two always hold the same accounts after
        // this method.
        Utility.lsAdres.clear();

        Cursor query = db.getDataFromTable("table_ls");

        query.moveToFirst();
        if (query.moveToFirst()) {
            do {
                String id = query.getString(query.getColumnIndex("ident"));
                String adress = query.getString(query.getColumnIndex("adress"));
                String saldo = query.getString(query.getColumnIndex("debt"));
                String date_last = query.getString(query.getColumnIndex("date"));
                String inn = query.getString(query.getColumnIndex("INN"));
                String isPay = query.getString(query.getColumnIndex("is_pay"));
                DateUtils.convertStringToDate(date_last, "dd.MM.yyyy");

                // Any account with a non-zero debt sets is_acc_has_debts to true; nothing here
                // sets it back to false, so the flag stays once set.
                if (StringUtils.convertStringToFloat(saldo) != 0) {
                    SharedPreferences.Editor ed = sPref.edit();        //Сохраняем данные
                    ed.putBoolean("is_acc_has_debts", true);
                    ed.commit();
                }
                // Every account is given the current month-and-year string and an empty string in
                // the sixth position.
                lsList.add(new Ls(id,
                        adress, saldo, month, date_last, "", inn, isPay));
                Utility.lsAdres.put(id, adress);
            } while (query.moveToNext());
        }

        query.close();
        // paymentCommission is "0" unless getParametersFromPrefs loaded a service percent for
        // certain server sites.
        LsAdapter lsAdapter = new LsAdapter(this, getActivity(), lsList, hex, paymentCommission);
        rvLs.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLs.setAdapter(lsAdapter);

        if (lsList.size() == 0) {
            view_no_ls.setVisibility(View.VISIBLE);
            btnAddApp.setVisibility(View.GONE);
        } else {
            view_no_ls.setVisibility(View.GONE);
            // With accounts present, the applications card and its add button are shown only when
            // the menu enables applications.
            if (isAppsCvShown) {
                cvApps.setVisibility(View.VISIBLE);
                btnAddApp.setVisibility(View.VISIBLE);
            }
        }
    }

    private float getPaymentsSumFromMobilePays(String ident, Date startDay) {

        Cursor query = db.getDataFromTable("mobile_pays");
        float paymentSum = 0.0f;
        if (query.moveToFirst()) {
            do {
                String identFromPay = query.getString(query.getColumnIndex("ident"));
                if (identFromPay.equals(ident)) {
                    String payDate = query.getString(query.getColumnIndex("date"));
                    String payStatus = query.getString(query.getColumnIndex("status"));
                    String paySumString = query.getString(query.getColumnIndex("pay_sum"));
                    Date payDateDate = DateUtils.convertStringToDate(payDate, "dd.MM.yyyy");
                    if (payDateDate.after(startDay) || payDateDate.equals(startDay)) {
                        if (payStatus.equals("Оплачен")) {
                            paymentSum = paymentSum + StringUtils.convertStringToFloat(paySumString);
                        }
                    }
                }
            } while (query.moveToNext());
        }
        query.close();
        return paymentSum;
    }

    /**
     * Keeps only the first two news rows in table order; the loop still walks every row. With no
     * rows the news card is hidden.
     */
    private void getNewsFromDb() {
        if (isNewsCvShown) {

            news.clear();
            Cursor query = db.getDataFromTable("news");

            query.moveToFirst();
            if (query.moveToFirst()) {
                do {
                    String name = query.getString(query.getColumnIndex("name"));
                    String id = String.valueOf(query.getInt(query.getColumnIndex("_id")));
                    String date = query.getString(query.getColumnIndex("date"));
                    String text = query.getString(query.getColumnIndex("text"));
                    String readString = query.getString(query.getColumnIndex("isRead"));
                    String questionsCol = query.getString(query.getColumnIndex("col_questions"));
                    String idAdditional = query.getString(query.getColumnIndex("id_additional"));
                    boolean isRead = StringUtils.convertStringToBoolean(readString);
                    if (news.size() < 2) {
                        news.add(new New(id, date, name, text, isRead, questionsCol, idAdditional));
                    }
                } while (query.moveToNext());
            }
            query.close();
            if (news.size() > 0) {
                cvNews.setVisibility(View.VISIBLE);
                NewsAdapterNewDesign newsAdapter = new NewsAdapterNewDesign(getActivity(), news, hex);
                rvNews.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvNews.setAdapter(newsAdapter);
            } else {
                cvNews.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Keeps the first two polls whose isAnswered is not "true". For rows answered, open, open,
     * open, the second and third rows are shown.
     */
    private void getPollsFromDb() {
        if (isPollsCvShown) {
            polls.clear();
            Cursor query = db.getDataFromTable("group_questions");

            query.moveToFirst();
            if (query.moveToFirst()) {
                do {
                    String name = query.getString(query.getColumnIndex("name"));
                    String id = String.valueOf(query.getInt(query.getColumnIndex("_id")));
                    String isAnswered = query.getString(query.getColumnIndex("isAnswered"));
                    int colQuestions = query.getInt(query.getColumnIndex("col_questions"));

                    if (polls.size() < 2) {
                        // Answered polls are skipped and do not count toward the limit of two.
                        if (!isAnswered.equals("true")) {
                            polls.add(new Poll(id, name, String.valueOf(colQuestions)));
                        }
                    }
                } while (query.moveToNext());
            }
            query.close();
            if (polls.size() > 0) {
                cvPolls.setVisibility(View.VISIBLE);
                PollsAdapterNewDesign pollsAdapter = new PollsAdapterNewDesign(getActivity(), polls, hex);
                rvPolls.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvPolls.setAdapter(pollsAdapter);

            } else {
                cvPolls.setVisibility(View.GONE);
            }
        }
    }

    private void getCountersFromDb() {
        if (isCountersCvShown) {
            // The helper refills the counters list shared with this fragment, so the size check
            // below reads the fresh rows.
            countersHelper.getCountersFromDb(db);
            if (counters.size() > 0) {
                cvCounters.setVisibility(View.VISIBLE);
                // The adapter gets this fragment as its click listener and Utility.lsAdres, which
                // getPersonalAccs filled earlier in onResume.
                CountersAdapterNewDesign countersAdapter = new CountersAdapterNewDesign(getActivity(), this, counters, hex, Utility.lsAdres);
                rvCounters.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvCounters.setAdapter(countersAdapter);

            } else {
                cvCounters.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads applications through AppsActivity.getAppsFromDb with the argument 3. When the menu
     * hides applications, only the add button is hidden.
     */
    private void getAppsFromDb() {
        if (isAppsCvShown) {
            apps.clear();
            apps.addAll(AppsActivity.getAppsFromDb(db, 3));

            if (apps.size() > 0) {
                cvApps.setVisibility(View.VISIBLE);
                AppsAdapterNewDesign appsAdapter = new AppsAdapterNewDesign(getActivity(), apps, hex, isCons, appStyleManager);
                rvApps.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvApps.setAdapter(appsAdapter);
            } else {
                cvApps.setVisibility(View.GONE);
            }

            // With at least one account the card is shown even with no applications, so the add
            // button stays reachable.
            if (lsList.size() != 0) {
                cvApps.setVisibility(View.VISIBLE);
                btnAddApp.setVisibility(View.VISIBLE);
            }
        } else {
            btnAddApp.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as news: the first two webcam rows, adapter built on commonActivity, card
     * hidden when the table is empty.
     */
    private void getWebcamsFromDb() {
        if (isWebcamCvShown) {
            webcams.clear();
            Cursor query = db.getDataFromTable("webcams");
            if (query.moveToFirst()) {
                do {
                    String address = query.getString(query.getColumnIndex("adress"));
                    String url = query.getString(query.getColumnIndex("url"));
                    if (webcams.size() < 2) {
                        webcams.add(new Webcam(address, url));
                    }
                } while (query.moveToNext());
            }
            query.close();

            if (webcams.size() > 0) {
                cvWebcams.setVisibility(View.VISIBLE);
                WebcamsAdapterNewDesign webcamsAdapter = new WebcamsAdapterNewDesign(commonActivity, webcams, hex, appStyleManager);
                rvWebcams.setLayoutManager(new LinearLayoutManager(commonActivity));
                rvWebcams.setAdapter(webcamsAdapter);
            } else {
                cvWebcams.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds additional services from the additionals table. Only rows with is_group "0" are
     * used: each becomes a list item and an inflated image page, and showinadblock decides where
     * it goes, into the carousel (notset, disable), the main-page carousel (mainpage) or the
     * shared Utility.payAct and Utility.counters lists (pay, meters). Other values leave the row
     * only in the list.
     */
    private void getAddsFromDb() {
        try {
            if (isAddsCvShown) {
                additionals.clear();
                pageAddS.clear();
                pageAdditional.clear();
                // The shared Utility lists are emptied here, so screens reading them see only the
                // rows of the latest rebuild.
                Utility.payAct.clear();
                Utility.counters.clear();
                View pageView;
                LayoutInflater inflater = LayoutInflater.from(commonActivity);
                Cursor query = db.getDataFromTable("additionals");
                if (query.moveToFirst()) {
                    do {

                        // A page view is inflated for every row, group rows included, but only
                        // non-group pages are added to a carousel.
                        pageView = inflater.inflate(R.layout.item_additional_layout, null);
                        String idAdditional = query.getString(query.getColumnIndex("id_additional"));
                        String title = query.getString(query.getColumnIndex("name"));
                        String address = query.getString(query.getColumnIndex("adress"));
                        String text = query.getString(query.getColumnIndex("text"));
                        String url = query.getString(query.getColumnIndex("url"));
                        String phone = query.getString(query.getColumnIndex("phone"));
                        String type = query.getString(query.getColumnIndex("type"));
                        String isGroup = query.getString(query.getColumnIndex("is_group"));
                        String canBeOrdered = query.getString(query.getColumnIndex("canbeordered"));
                        String id_account = query.getString(query.getColumnIndex("id_account"));
                        String id_requesttype = query.getString(query.getColumnIndex("id_requesttype"));
                        String showInAdBlock = query.getString(query.getColumnIndex("showinadblock"));
                        String shopID = query.getString(query.getColumnIndex("shopID"));
                        String shopName = query.getString(query.getColumnIndex("shopName"));

                        if (isGroup.equals("0")) {
                            additionals.add(new AdditionalService(idAdditional, title, address, text, url, phone, type, canBeOrdered, id_account, id_requesttype, showInAdBlock, shopID, shopName));
                            ImageView webImage = pageView.findViewById(R.id.img_web);
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            ImageLoader.getInstance().init(
                                    ImageLoaderConfiguration.createDefault(commonActivity));
                            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
                            // The image loads asynchronously into the page with in-memory caching;
                            // the listener callbacks do nothing.
                            imageLoader.displayImage(url,
                                    webImage, defaultOptions, new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });
                            webImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // shopID "1" opens the shop screen for that request type; any
                                    // other value opens the service detail screen, which receives
                                    // the service text under the "address" key.
                                    if (!shopID.equals("1")) {
                                        Intent intent = new Intent(getActivity(), AddServicesActivity.class);
                                        intent.putExtra("title", title);
                                        intent.putExtra("address", text);
                                        intent.putExtra("phone", "");
                                        intent.putExtra("site", "");
                                        intent.putExtra("logo", url);
                                        intent.putExtra("id_Person", id_account);
                                        intent.putExtra("id_requesttype", id_requesttype);
                                        intent.putExtra("canbeordered", canBeOrdered);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ShopActivity.class);
                                        intent.putExtra("shopName", shopName);
                                        intent.putExtra("idRequest", id_requesttype);

                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
                                    }
                                }
                            });


                            if (showInAdBlock.equals("notset") || showInAdBlock.equals("disable")) {
                                pageAdditional.add(pageView);
                            } else if (showInAdBlock.equals("mainpage")) {
                                pageAddS.add(pageView);
                            } else if (showInAdBlock.equals("pay")) {
                                Utility.payAct.add(new AdditionalService(idAdditional, title, address, text, url, phone, type, canBeOrdered, id_account, id_requesttype, showInAdBlock, shopID, shopName));
                            } else if (showInAdBlock.equals("meters")) {
                                Utility.counters.add(new AdditionalService(idAdditional, title, address, text, url, phone, type, canBeOrdered, id_account, id_requesttype, showInAdBlock, shopID, shopName));
                            }

                        }
                    } while (query.moveToNext());
                }
                query.close();
                // The recycler card stays hidden in both branches; with services present the
                // carousel container is shown instead.
                if (additionals.size() > 0) {
                    cvAdditionals.setVisibility(View.GONE);
                    linAdditional.setVisibility(View.VISIBLE);
                    AdditionalsAdapterNewDesign additionalsAdapter = new AdditionalsAdapterNewDesign(additionals, hex, appStyleManager, getActivity());
                    rvAdditionals.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rvAdditionals.setAdapter(additionalsAdapter);

                    setViewPagerAdditional();

                } else {
                    tvTitleAdditional.setVisibility(View.GONE);
                    cvAdditionals.setVisibility(View.GONE);
                    linAdditional.setVisibility(View.GONE);
                }
                // Runs whenever the menu enables services, so the main-page carousel is rebuilt,
                // or hidden when it has no pages, even with no services.
                setViewPagerAdds();

            } else {
                tvTitleAdditional.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets up the carousel of pageAdditional: zoom-out transform, a new adapter, auto-scroll every
     * 5000 ms starting at page 0. The setup is queued as message 0 on a handler built on the main
     * looper, so it runs after the current reload returns.
     */
    private void setViewPagerAdditional() {
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        handlerAdditional = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {

                    pagerAdapter = new PagerAdapter(pageAdditional);

                    viewPager.setInterval(5000);
                    viewPager.setBorderAnimation(false);
                    viewPager.startAutoScroll();
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);


                    try {
                        // ViewPager's private mScroller field is replaced by reflection with a
                        // FixedSpeedScroller to change the page-swipe speed; if the field is
                        // missing or not accessible the error is ignored and the default scroller
                        // stays.
                        Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                        mScroller.setAccessible(true);
                        mScroller.set(viewPager, new FixedSpeedScroller(viewPager.getContext()));
                    } catch (NoSuchFieldException e) {
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    }

                    // With no carousel pages both the container and its title are hidden.
                    if (pageAdditional.size() == 0) {
                        linAdditional.setVisibility(View.GONE);
                        tvTitleAdditional.setVisibility(View.GONE);
                    } else {
                        linAdditional.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        handlerAdditional.sendEmptyMessage(0);
    }

    /**
     * The adapter made first over an empty list is replaced inside the handler by one over
     * pageAddS.
     */
    private void setViewPagerAdds() {
        pagerAdapterAdds = new PagerAdapter(new ArrayList<View>());
        pagerAdapterAdds.notifyDataSetChanged();
        viewPagerAdds.setPageTransformer(true, new ZoomOutPageTransformer());
        handlerAdds = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                        pagerAdapterAdds = new PagerAdapter(pageAddS);
                        viewPagerAdds.setInterval(5000);
                        viewPagerAdds.setBorderAnimation(false);
                        viewPagerAdds.startAutoScroll();
                        viewPagerAdds.setAdapter(pagerAdapterAdds);
                        viewPagerAdds.setCurrentItem(0);


                        try {
                            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                            mScroller.setAccessible(true);
                            mScroller.set(viewPagerAdds, new FixedSpeedScroller(viewPagerAdds.getContext()));
                        } catch (NoSuchFieldException e) {
                        } catch (IllegalArgumentException e) {
                        } catch (IllegalAccessException e) {
                        }

                        // With main-page pages the carousel is shown and the ad banner is hidden,
                        // so the two do not show at the same time after this runs.
                        if (pageAddS.size() == 0) {
                            linAdds.setVisibility(View.GONE);
                        } else {
                            linAdds.setVisibility(View.VISIBLE);
                            banner.setVisibility(View.GONE);
                        }
                }
            }
        };
        handlerAdds.sendEmptyMessage(0);
    }

    /**
     * Reads the bills table from the last row back and keeps two rows, so with five rows the fifth
     * and fourth are shown, in that order.
     */
    private void getBillsFromDb() {
        if (isBillsCvShown) {
            bills.clear();
            Cursor query = db.getDataFromTable("bills");
            if (query.moveToLast()) {
                do {
                    String ident = query.getString(query.getColumnIndex("ident"));
                    String link = query.getString(query.getColumnIndex("link"));
                    int month = query.getInt(query.getColumnIndex("count_num_month"));
                    int year = query.getInt(query.getColumnIndex("count_year"));
                    String summ = query.getString(query.getColumnIndex("saldo_end"));
                    if (bills.size() < 2) {
                        bills.add(new Bill(ident, link, summ, month, year));
                    }
                } while (query.moveToPrevious());
            }
            query.close();

            if (bills.size() > 0) {
                cvBills.setVisibility(View.VISIBLE);
                // This fragment is passed as the OnPdfClickListener, so taps on a bill come back
                // to onPdfOpened.
                BillsAdapterNewDesign billsAdapter = new BillsAdapterNewDesign(bills, hex, appStyleManager, MainFragment.this,getActivity());
                rvBills.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvBills.setAdapter(billsAdapter);
            } else {
                cvBills.setVisibility(View.GONE);
            }
        }
    }

    private void initClickListeners() {
        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + ukPhone));
                startActivity(intent);
            }
        });
        tvUkPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + ukPhone));
                startActivity(intent);
            }
        });


        tvWriteToTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TechSendActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });

        // The shop entry is hidden unless the server address contains "test_erc_udm"; its click
        // listener is set either way.
        if(!serverAddr.contains("test_erc_udm")){
            layoutShop.setVisibility(View.GONE);
        }


        layoutShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShopActivity.class);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });

        tvLsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-account screen gets the stored credentials, ids, push token and server
                // address from this fragment.
                startActivityFromMain(AddPersonalAccountActivity.newIntent(getActivity(), login, password, isCons, idAccount, firebaseToken, serverAddr));
            }
        });

        btnAddApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), NewAddApplicationActivity.class));
            }
        });

        tvWebcamsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), WebcamsActivity.class));
            }
        });
        tvCountersShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), CountersActivity.class));
            }
        });
        tvPollsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), QuestionsActivity.class));
            }
        });
        tvNewsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), NewsActivity.class));
            }
        });
        tvAppsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), AppsActivity.class));
            }
        });
        tvAdditionalsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), AdditionalServicesActivity.class));
            }
        });
        tvBillsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), BillsActivity.class));
            }
        });

        tvBillsHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), HistoryOsvActivity.class));
            }
        });

        tvBillsOsv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromMain(new Intent(getActivity(), BillsActivity.class));
            }
        });

        rating.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(RatingBar ratingBar, int oldRating, int newRating) {
                // Five stars stores rate_param 1, which hides the rating block the next time
                // onCreateView runs, then opens the store app page and falls back to the web store
                // page when no app handles the market link. Any lower rating opens the support
                // message screen.
                if (newRating == 5) {
                    SharedPreferences.Editor ed = sPref.edit();        //Сохраняем данные
                    ed.putInt("rate_param", 1);
                    ed.commit();
                    final String appPackageName = getActivity().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {
                    Intent intent = new Intent(getActivity(), TechSendActivity.class);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
                }
            }
        });
    }

    /**
     * Opens the screen with the slide transition every card link here uses; requireNonNull throws
     * if the fragment is detached.
     */
    private void startActivityFromMain(Intent intent) {
        startActivity(intent);
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
    }

    /**
     * Bills are downloaded and opened by billOpener, which BillsActivity uses too.
     */
    @Override
    public void onPdfOpened(String linkString, String name) {
        billOpener.onPdfOpened(linkString, name);
    }

    /**
     * billOpener asks for the storage permission through this fragment, so the answer comes here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        billOpener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.commonActivity = activity;
    }

    private void showToastHere(String message) {
        // Toasts are skipped when the activity is gone or closing, because the sync callbacks may
        // arrive late.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            ToastUtils.showToast(getActivity(), message);
        }
    }

    /**
     * Tints icons, texts, the add button and the rating stars with the hex preference. parseColor
     * throws on an empty or malformed value, and the catch then skips every step after the failing
     * one; for hex "1E88E5" the colour parsed is "#1E88E5".
     */
    private void setColors(View view) {
        try {

            tvWriteToTech.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_app_icon_new_design), null, null, null);
            ivBackCircleRight.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_main_back_circle_right));

            // A ColorStateList with a single empty state set matches every state, so the icon has
            // the same tint whether pressed, focused or idle.
            ivCall.setImageTintList(new ColorStateList(new int[][]
                    {
                            new int[]{}
                    },
                    new int[]{Color.parseColor("#" + hex)}
            ));
            ls_icon.setImageTintList(new ColorStateList(new int[][]
                    {
                            new int[]{}
                    },
                    new int[]{Color.parseColor("#" + hex)}
            ));
            apps_icon.setImageTintList(new ColorStateList(new int[][]
                    {
                            new int[]{}
                    },
                    new int[]{Color.parseColor("#" + hex)}
            ));
            saldo_icon.setImageTintList(new ColorStateList(new int[][]
                    {
                            new int[]{}
                    },
                    new int[]{Color.parseColor("#" + hex)}
            ));
            counter_icon.setImageTintList(new ColorStateList(new int[][]
                    {
                            new int[]{}
                    },
                    new int[]{Color.parseColor("#" + hex)}
            ));
            adds_icon.setImageTintList(new ColorStateList(new int[][]
                    {
                            new int[]{}
                    },
                    new int[]{Color.parseColor("#" + hex)}
            ));
            webs_icon.setImageTintList(new ColorStateList(new int[][]
                    {
                            new int[]{}
                    },
                    new int[]{Color.parseColor("#" + hex)}
            ));
            quest_icon.setImageTintList(new ColorStateList(new int[][]
                    {
                            new int[]{}
                    },
                    new int[]{Color.parseColor("#" + hex)}
            ));
            notif_icon.setImageTintList(new ColorStateList(new int[][]
                    {
                            new int[]{}
                    },
                    new int[]{Color.parseColor("#" + hex)}
            ));

            tvWriteToTech.setTextColor(Color.parseColor("#" + hex));
            tvLsAdd.setTextColor(Color.parseColor("#" + hex));
            tvLsAdd.setTextColor(Color.parseColor("#" + hex));
            tvAppsShowAll.setTextColor(Color.parseColor("#" + hex));
            tvBillsShowAll.setTextColor(Color.parseColor("#" + hex));
            tvCountersShowAll.setTextColor(Color.parseColor("#" + hex));
            tvAdditionalsShowAll.setTextColor(Color.parseColor("#" + hex));
            btnAddApp.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + hex)));
            tvBillsHistory.setTextColor(Color.parseColor("#" + hex));
            tvBillsOsv.setTextColor(Color.parseColor("#" + hex));
            rating.setFillDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_star_filled));
            rating.setEmptyDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_star_empty));

            // For the same server path that shows the sub-title, the header block is hidden and
            // the scroll view gets its own background.
            if (serverAddr.contains("http://uk-gkh.org/ks_samara/")) {
                constraintLayout2.setVisibility(View.GONE);
                nestedScrollView.setBackgroundResource(R.drawable.samara_background);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the stored settings into fields once per onCreate; string defaults are empty, ad_type
     * defaults to 1 (no ad branch) and rate_param to 0 (rating shown).
     */
    private void getParametersFromPrefs() {
        login = sPref.getString("login_push", "");
        password = sPref.getString("pass_push", "");
        idAccount = sPref.getString("id_account_push", "");
        isCons = sPref.getString("isCons_push", "");
        firebaseToken = sPref.getString("token_firebase", "");
        ukPhone = sPref.getString("phone", "");
        hex = sPref.getString("hex_color", "");
        start_day = sPref.getString("start_day", "");
        end_day = sPref.getString("end_day", "");
        toShowAd = sPref.getBoolean("to_show_ad", false);
        adsType = sPref.getInt("ad_type", 1);
        adsId = sPref.getString("ad_id", "");
        canGiveCounts = sPref.getString("can_count", "0");
        rateParameter = sPref.getInt("rate_param", 0);

        try {
            String serverSite = sPref.getString("server_site", "");
            // The service percent is read only for two server sites; for all others
            // paymentCommission keeps "0".
            if (serverSite.contains("klimovsk12") || serverSite.contains("UKUpravdom")) {
                paymentCommission = sPref.getString("service_percent", "0");
            }
        } catch (Exception e) {
            Logger.errorLogWithDetails(new Exception().getStackTrace()[0].toString(),e.getMessage());
        }
    }


    private void initViews(View view) {
        tvUkPhone = view.findViewById(R.id.tv_main_client_phone);
        constraintLayout2 = view.findViewById(R.id.constraintLayout2);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        tvUkName = view.findViewById(R.id.tv_main_client_title);
        tv_sub_title = view.findViewById(R.id.tv_sub_title);
        tvWriteToTech = view.findViewById(R.id.tv_main_client_tech);


        rvAdditionals = view.findViewById(R.id.rv_main_additionals);
        rvLs = view.findViewById(R.id.rv_main_personal_accs);
        rvCounters = view.findViewById(R.id.rv_main_counters);
        rvNews = view.findViewById(R.id.rv_main_news);
        rvWebcams = view.findViewById(R.id.rv_main_webcams);
        rvPolls = view.findViewById(R.id.rv_main_polls);
        rvApps = view.findViewById(R.id.rv_main_apps);
        rvBills = view.findViewById(R.id.rv_main_bills);

        // Nested scrolling is turned off on every list so they scroll with the outer
        // NestedScrollView instead of on their own.
        rvLs.setNestedScrollingEnabled(false);
        rvCounters.setNestedScrollingEnabled(false);
        rvNews.setNestedScrollingEnabled(false);
        rvWebcams.setNestedScrollingEnabled(false);
        rvPolls.setNestedScrollingEnabled(false);
        rvAdditionals.setNestedScrollingEnabled(false);
        rvApps.setNestedScrollingEnabled(false);
        rvBills.setNestedScrollingEnabled(false);

        ivBackCircleRight = view.findViewById(R.id.iv_main_back_circle_right);
        tvLsAdd = view.findViewById(R.id.tv_main_personal_accs_add);

        tvAdditionalsShowAll = view.findViewById(R.id.tv_main_additionals_open_all);
        tvBillsShowAll = view.findViewById(R.id.tv_main_bills_open_all);
        tvAppsShowAll = view.findViewById(R.id.tv_main_apps_open_all);
        tvCountersShowAll = view.findViewById(R.id.tv_main_counters_open_all);
        tvNewsShowAll = view.findViewById(R.id.tv_main_news_open_all);
        tvPollsShowAll = view.findViewById(R.id.tv_main_polls_open_all);
        tvWebcamsShowAll = view.findViewById(R.id.tv_main_webcams_open_all);

        tvAppsTitle = view.findViewById(R.id.tv_main_apps_title);
        tvNewsTitle = view.findViewById(R.id.tv_main_news_title);
        tvAdditionalsTitle = view.findViewById(R.id.tv_main_additionals_title);
        tvCountersTitle = view.findViewById(R.id.tv_main_counters_title);
        tvBillsTitle = view.findViewById(R.id.tv_main_bills_title);
        tvWebcamsTitle = view.findViewById(R.id.tv_main_webcams_title);
        tvPollsTitle = view.findViewById(R.id.tv_main_polls_title);

        cvAdditionals = view.findViewById(R.id.layout_main_additionals);
        linAdditional = view.findViewById(R.id.lin_additional);
        cvNews = view.findViewById(R.id.layout_main_news);
        cvCounters = view.findViewById(R.id.layout_main_counters);
        cvApps = view.findViewById(R.id.layout_main_apps);
        cvWebcams = view.findViewById(R.id.layout_main_webcams);
        cvPolls = view.findViewById(R.id.layout_main_polls);
        cvBills = view.findViewById(R.id.layout_main_bills);

        btnAddApp = view.findViewById(R.id.btn_item_main_apps_add);
        ivCall = view.findViewById(R.id.ivCall);

        banner = view.findViewById(R.id.adView);
        view_no_ls = view.findViewById(R.id.view_no_ls);
        tvBillsHistory = view.findViewById(R.id.tv_main_bills_history);
        tvBillsOsv = view.findViewById(R.id.tv_main_bills_osv);

        swipeRefreshLayout = view.findViewById(R.id.swipe_main);


        ls_icon = view.findViewById(R.id.ls_icon);
        apps_icon = view.findViewById(R.id.apps_icon);
        saldo_icon = view.findViewById(R.id.saldo_icon);
        counter_icon = view.findViewById(R.id.counter_icon);
        adds_icon = view.findViewById(R.id.adds_icon);
        webs_icon = view.findViewById(R.id.webs_icon);
        quest_icon = view.findViewById(R.id.quest_icon);
        notif_icon = view.findViewById(R.id.notif_icon);
        viewPager = view.findViewById(R.id.fragment);
        layoutShop = view.findViewById(R.id.layout_shop);

        linAdds = view.findViewById(R.id.lin_adds);
        viewPagerAdds = view.findViewById(R.id.fragment_adds);
        rating = view.findViewById(R.id.rating);
        tvTitleAdditional = view.findViewById(R.id.tv_title_additional);
        layoutRating = view.findViewById(R.id.rating_bar);


    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println(nestedScrollView.getScrollY());
        // The offset is saved to the static IsFirstStart.positionScroll only when onResume's
        // restore has run, so a pause before it cannot overwrite the saved offset with 0.
        if (isScroll) {
            IsFirstStart.positionScroll = nestedScrollView.getScrollY();
            isScroll = false;
        }
    }

    private void hideProgressBar() {
        // requireNonNull throws if the fragment is detached; otherwise the dialog is dismissed
        // only while the activity is alive.
        if (!Objects.requireNonNull(getActivity()).isFinishing() && !getActivity().isDestroyed()) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Runs the server call on the calling thread; a reply containing "error" is posted to
     * handlerAddApp as message 6 with the reply as its object.
     */
    private void sendMailApp(String appNumber) {
        String sendMailReply = server.sendToMaail(appNumber);
        if (sendMailReply.contains("error")) {
            handlerAddApp.sendMessage(handlerAddApp.obtainMessage(6, 0, 0, sendMailReply));
        }
    }
}
