/*
 * Hosts the drawer-based main screen and routes incoming notifications to the right screen or
 * dialog. initView reads the notification extras, builds the dialogs, shows a welcome fragment and
 * registers five base fragments in the parallel lists listFragment and listTag. onCreate then
 * subscribes to messaging topics, computes local midnight and calls data(). data() starts two
 * queries: one loads the user's group flags and appends optional menu entries, and the other
 * checks today's check-in to either send the user to CameraActivity or open Notification or Vente.
 * Drawer navigation stays blocked until the group query succeeds, and a menu item's order is used
 * as the index into both lists.
 */
package com.zentatix.tntn.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentatix.tntn.DBase.DBase;
import com.zentatix.tntn.DBase.DataSnap;
import com.zentatix.tntn.R;
import com.zentatix.tntn.UIView.AppDialog;
import com.zentatix.tntn.UIView.CodeRechargeDialog;
import com.zentatix.tntn.UIView.PreSelectDialog;
import com.zentatix.tntn.UIView.StateView;
import com.zentatix.tntn.data.PrefApp;
import com.zentatix.tntn.fragment.LuckyWheel;
import com.zentatix.tntn.fragment.Notification;
import com.zentatix.tntn.fragment.Portabilitie;
import com.zentatix.tntn.fragment.RechargeFragment;
import com.zentatix.tntn.fragment.Statistique;
import com.zentatix.tntn.fragment.Vente;
import com.zentatix.tntn.fragment.WelcomeFragment;
import com.zentatix.tntn.model.ModelMessage;
import com.zentatix.tntn.model.Users;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

import sakout.mehdi.StateViews.StateViewsBuilder;

public class MainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    NavigationView navigationView;
    /**
     * Shown when "Tester SIM" is picked; its OK button only dismisses it.
     */
    AppDialog customDialog;
    /**
     * Shown during logout and dismissed when logout completes or when the group query fails.
     */
    AppDialog loadDialog;


    /**
     * Static, so it is shared by every instance; onCreate clears it.
     */
    public static Boolean paused = true;
    FragmentManager manager;
    /**
     * Reused field: after each commit a new transaction is begun, because a committed
     * FragmentTransaction cannot be committed again.
     */
    FragmentTransaction transaction;
    /**
     * Kept parallel to listTag: index i in both lists is the same screen and equals the drawer
     * item's order. data() inserts at the same index in both so they stay aligned.
     */
    List<Fragment> listFragment = new ArrayList<>();
    List<String> listTag = new ArrayList<>();

    /**
     * Set only to the welcome fragment, which every successful navigation hides.
     */
    public Fragment fragmentShowen = new Fragment();


    Notification notification;
    Vente vente;
    LuckyWheel luckyWheel;


    /**
     * Lets the user enter the recharge code; opened from the drawer and when no code is stored.
     */
    CodeRechargeDialog rechargeDialog;

    /**
     * Created only by EventDialogRunnable for eventType 1.
     */
    AppDialog confirmRechargeDialog;
    DBase dBase;

    /**
     * Gates drawer navigation. It is true once the group query returns and false after that query
     * fails.
     */
    boolean dataSucces = false;

    DatabaseReference ref;

    WelcomeFragment welcome;

    StateView stateView;
    /**
     * The "notif" extra. For eventType 1 it holds "<number>¤<amount>", for eventType 4 a
     * ";"-separated list, and it is null when no notification started the activity.
     */
    String type;


    /**
     * Static handle to the latest created instance, set in onCreate.
     */
    public static MainActivity statMainInst;


    Snackbar snackbar;

    private TextView profile;
    /**
     * The "id" extra, -2 when absent. It is used as the chat id and forwarded to CameraActivity
     * only when present.
     */
    int id;
    /**
     * The "fromx" extra, 0 when absent; 1 routes to the Notification screen.
     */
    int from;


    FirebaseDatabase firebaseDatabase;


    PreSelectDialog preselectDialog;
    /**
     * Local midnight of the current day in milliseconds, used as the lower bound of the check-in
     * window.
     */
    long todayStart;
    AppDialog waitDialog;
    Users user;
    TextView numNotif;
    RelativeLayout relAction;
    String TAG = "mainactivity";
    /**
     * Bound to the thread that constructs the activity, so posted runnables run on that thread's
     * looper.
     */
    Handler handler = new Handler();

    /**
     * The "etx" extra, 3 when absent. The routing here reacts to 1 (recharge), 4 (pre-select) and
     * 7 (chat).
     */
    int eventType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("ACTIVITY:::", "MAIN");

        // On the first launch, restart once from the launcher intent
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPreferences.getBoolean("mft", true)) {
            // commit() writes synchronously, so the flag is stored before the restart is launched
            // and later launches skip this branch.
            sharedPreferences.edit().putBoolean("mft", false).commit();
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This instance is not finished here and continues through the rest of onCreate.
            startActivity(i);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);





        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        statMainInst = this;
        paused = false;

        // Must run before the subscriptions below, because initView loads the user whose id builds
        // the per-user topic.
        initView();

        // Subscribes to the common topic and to the per-user topic "ttn"+id; logout unsubscribes
        // from both. The success listeners do nothing.
        FirebaseMessaging.getInstance().subscribeToTopic("ttn").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        FirebaseMessaging.getInstance().subscribeToTopic(
                "ttn"+user.getId()
        ).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });


        // Fallback value: if parsing fails, todayStart stays at the current instant rather than
        // midnight.
        todayStart = new Date().getTime();
        try {
            // Formatting today as dd/MM/yyyy and parsing it back drops the time of day. For
            // example, 14:30 becomes 00:00 of the same day in the default time zone.
            todayStart = new SimpleDateFormat("dd/MM/yyyy").parse(new SimpleDateFormat("dd/MM/yyyy").format(new Date())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Needs todayStart, because the check-in query builds its time window from it.
        data();


    }

    private void data() {

        // Joins the user's row to its group to read the group's firstcall, id_roues, selfi and seq
        // values.
        dBase.collection("DTN__ANIMATEUR")
                .child("DTN__ANIMATEUR.id", user.getId())
                .join("DTN__GROUPE", "DTN__GROUPE.id = DTN__ANIMATEUR.id_groupe")
                .cols("DTN__GROUPE.firstcall,DTN__GROUPE.id_roues,DTN__GROUPE.selfi,DTN__GROUPE.seq")
                .setOnSingleValueListener(new DBase.OnValueEventListener() {
                    @Override
                    public void onDataChange(DataSnap query) {
                        welcome.hideState();
                        // Set even when query is null, so navigation unlocks with whatever flags
                        // the user already had.
                        dataSucces = true;
                        if (query != null) {
                            try {
                                // Only the first returned row is read. The flags are saved to
                                // preferences so later launches start with them.
                                user.setFirstcall(query.getChildren().get(0).getValue().getInt("firstcall"));
                                user.setSelfi(query.getChildren().get(0).getValue().getInt("selfi"));
                                user.setRoue(query.getChildren().get(0).getValue().getInt("id_roues"));
                                user.setStep(query.getChildren().get(0).getValue().getInt("seq"));
                                PrefApp.setUser(getApplicationContext(), user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // The menu order doubles as the index into listFragment and listTag. The
                        // five base fragments take 0 to 4, so the wheel goes to 5, or to 6 when
                        // "Tester SIM" is inserted at 5.
                        int i = 5;
                        if (user.getFirstcall() == 1) {
                            MenuItem item = navigationView.getMenu().add(R.id.groupdrawer, R.id.nav_fc, 5, "Tester SIM");
                            item.setIcon(R.drawable.ic_first_call);
                            // The RelativeLayout action view must exist before addBadge, which
                            // casts it and adds the badge inside it.
                            item.setActionView(new RelativeLayout(getApplicationContext()));

                            addBadge(R.id.nav_fc, "!");

                            // A blank Fragment fills the slot, because picking "Tester SIM" only
                            // shows customDialog. With firstcall 1 the tags become Vente,
                            // Portabilitie, Statistique, Notification, RechargeFragment, Tester
                            // SIM and Roue de chance.
                            listFragment.add(5, new Fragment());
                            listTag.add(5, "Tester SIM");
                            i = 6;
                        }


                        // The wheel appears in the drawer only when id_roues is positive.
                        if (user.getRoue() > 0) {
                            MenuItem item = navigationView.getMenu().add(R.id.groupdrawer, R.id.nav_wheel, i, "Roue de chance");
                            item.setIcon(R.drawable.ic_fortunewheel);
                            item.setActionView(new RelativeLayout(getApplicationContext()));
                        }

                        // The wheel fragment is listed even when no menu item was added for it, so
                        // showFragment("Roue de chance") from dialRecharge can still find it by tag.
                        listFragment.add(i, luckyWheel);
                        listTag.add(i, "Roue de chance");

                    }

                    @Override
                    public void onCancel(String error) {
                        // The "errbtn" state offers a retry button, which initView wires to call
                        // data() again.
                        loadDialog.dismiss();
                        dataSucces = false;
                        welcome.displayState("errbtn");
                    }
                });

        // Today's check-in; without one the camera screen is opened
        dBase.collection("DTN__ANIMATEUR")
                .child("DTN__ANIMATEUR.id", user.getId())
                .join("DTN__POINTAGE", "DTN__POINTAGE.id_user = DTN__ANIMATEUR.id and DTN__POINTAGE.type=0 and DTN__POINTAGE.timestamp>=" + todayStart + " and DTN__POINTAGE.timestamp<" + (todayStart + DateUtils.DAY_IN_MILLIS))
                .cols("DTN__POINTAGE.timestamp")
                .setOnSingleValueListener(new DBase.OnValueEventListener() {
                    @Override
                    public void onDataChange(DataSnap query) {
                        if (query != null) {
                            try {
                                // Only the first row's timestamp is compared. A timestamp before
                                // todayStart, a JSON error or a null result all open
                                // CameraActivity and finish this activity, passing notif and id
                                // along so the notification can continue from there.
                                if (query.getChildren().get(0).getValue().getLong("timestamp") < todayStart) {
                                    Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                                    if (type != null) {
                                        intent.putExtra("notif", type);
                                    }
                                    if (id != -2) {
                                        intent.putExtra("id", id);
                                    }
                                    startActivity(intent);
                                    finish();
                                } else {
                                    if (type != null) {
                                        // from 1 or eventType 7 opens the Notification screen, and eventType
                                        // 7 also opens the chat for id. Fragment commits run
                                        // asynchronously, so the follow-up is posted with a delay
                                        // instead of run at once.
                                        if (from == 1 || eventType == 7) {
                                            // Runs the same selection path as a tap, so it does
                                            // nothing while dataSucces is still false.
                                            navigationView.getMenu().performIdentifierAction(R.id.nav_notification, 0);
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    navigationView.getMenu().getItem(listTag.indexOf("Notification")).setCheckable(true);
                                                    if (eventType == 7) {
                                                        notification.startChat(id);
                                                    }
                                                }
                                            }, 1000);
                                            // Title taken from the Notification item, found by its
                                            // tag index.
                                            Objects.requireNonNull(getSupportActionBar()).setTitle(navigationView.getMenu().getItem(listTag.indexOf("Notification")).getTitle());
                                        } else {
                                            // Any other notification (eventType 1 recharge, eventType 4
                                            // pre-select) opens Vente, then its dialog.
                                            navigationView.getMenu().performIdentifierAction(R.id.nav_vente, 0);
                                            // For the default eventType 3, this only opens Vente
                                            // and marks it checkable, because EventDialogRunnable
                                            // shows a dialog only for 1 or 4.
                                            handler.postDelayed(new EventDialogRunnable(MainActivity.this), 1000);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                                if (type != null) {
                                    intent.putExtra("notif", type);
                                }
                                if (id != -2) {
                                    intent.putExtra("id", id);
                                }
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                            if (type != null) {
                                intent.putExtra("notif", type);
                            }
                            if (id != -2) {
                                intent.putExtra("id", id);
                            }
                            startActivity(intent);
                            finish();
                        }


                    }

                    // A failed check-in query is ignored, and the user stays on the current
                    // screen.
                    @Override
                    public void onCancel(String error) {

                    }
                });
    }

    private void initView() {
        profile = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profile);
        type = getIntent().getStringExtra("notif");
        id = getIntent().getIntExtra("id", -2);
        from = getIntent().getIntExtra("fromx", 0);
        eventType = getIntent().getIntExtra("etx", 3);


        loadDialog = new AppDialog(this).setMessage("Loading ..").setImageResource(R.drawable.ic_disk_load);
        customDialog = new AppDialog(this).setMessage("Tester s'il vous plaît la carte SIM")
                .setImageResource(R.drawable.ic_alert)
                .setOnPositiveClickLietener(new AppDialog.OnPositiveClickLietener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });


        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        rechargeDialog = new CodeRechargeDialog(this);




        preselectDialog = new PreSelectDialog(this);
        // Sends the choice as a chat message under "ttn/tchat/<id>", with the user's id and name
        // and the current time.
        preselectDialog.setOnValidOkClickListner(new PreSelectDialog.OnValidOkListner() {
            @Override
            public void onClick(View v, String value) {

                firebaseDatabase = FirebaseDatabase.getInstance();
                ref = firebaseDatabase.getReference("ttn/tchat/" + id);
                ModelMessage mdl = new ModelMessage();

                mdl.setDate(new Date().getTime());

                mdl.setIduser(user.getId());
                // An empty value is sent as a cancellation and does not open the wait dialog.
                if (value.equals("")) {
                    mdl.setMessage("(pre-select) J'annule");
                } else {
                    if (value.equals("Autre")) {
                        mdl.setMessage("(pre-select) Autre");
                    } else {
                        mdl.setMessage("(pre-select) " + value);
                    }

                }


                mdl.setNom(user.getNom());
                // The write result is not checked.
                ref.push().setValue(mdl, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                    }
                });

                if (!value.equals("")) {
                    // waitDialog is created later in initView, but this listener only runs on a
                    // click, by which time it exists.
                    waitDialog.show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog.setIndeterminateProgress(true);
                        }
                    });
                }

            }
        });
        // The pre-select dialog cannot be dismissed without choosing.
        preselectDialog.setCancelable(false);


        dBase = new DBase(getApplicationContext());
        initStateView();
        user = PrefApp.getUser(this.getApplicationContext());
        // With no saved user, a blank Users object is used so that later calls have an object, and
        // no greeting is set.
        if (user == null) {
            user = new Users();
        } else {
            profile.setText("Hi " + user.getNom() + " !");
        }





        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);







        changeTheme(R.color.colorPrimaryBlue, R.color.colorPrimaryBlueDrak);
        Objects.requireNonNull(getSupportActionBar()).setTitle("TNTN");

        welcome = new WelcomeFragment();
        fragmentShowen = welcome;
        // Committed first, so the welcome fragment is visible while data() loads.
        transaction.add(R.id.contener, welcome, "welcometag");
        transaction.show(welcome);
        transaction.commit();
        transaction = manager.beginTransaction();



        waitDialog = new AppDialog(this).setMessage(
                "waiting for validation ...")
                .isProgress(true);

        waitDialog.setCancelable(false);

        notification = new Notification(this);
        vente = new Vente(this);
        luckyWheel = new LuckyWheel();



        // These five come first, at indices 0 to 4, because onNavigationItemSelected uses each
        // drawer item's order as the index. The base menu items must carry orders matching this
        // sequence.
        listFragment.add(vente);
        listFragment.add(new Portabilitie());
        listFragment.add(new Statistique());
        listFragment.add(notification);
        listFragment.add(new RechargeFragment());

        listTag.add("Vente");
        listTag.add("Portabilitie");
        listTag.add("Statistique");
        listTag.add("Notification");
        listTag.add("RechargeFragment");
        // Notification is added and then hidden in two separate commits, so it is already attached
        // before its first selection.
        transaction.add(R.id.contener, listFragment.get(3), listTag.get(3));
        transaction.show(listFragment.get(3));
        transaction.commit();
        transaction = manager.beginTransaction();
        transaction.hide(listFragment.get(3));
        transaction.commit();
        transaction = manager.beginTransaction();


        welcome.setOnretryClickListener(new WelcomeFragment.OnRetryClickListener() {
            @Override
            public void onClick() {
                data();
            }
        });

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }




    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Before data() succeeds, the drawer just closes, and returning false leaves the item
        // unselected.
        if (dataSucces) {
            int id = menuItem.getItemId();
            // The item's order is the index into listFragment and listTag.
            int order = menuItem.getOrder();


            transaction = manager.beginTransaction();

            getSupportActionBar().setTitle(menuItem.getTitle());

            // Always hides the welcome fragment, even for items that only open a dialog or leave
            // the screen.
            transaction.hide(fragmentShowen);
            if (id == R.id.nav_code_recharge) {
                changeTheme(R.color.colorPrimaryBlue, R.color.colorPrimaryBlueDrak);
                rechargeDialog.show();

            } else {
                if (id == R.id.nav_fc) {
                    customDialog.show();

                } else if (id == R.id.nav_deconnecter) {
                    changeTheme(R.color.colorPrimaryBlue, R.color.colorPrimaryBlueDrak);
                    loadDialog.show();

                    // Unsubscribes from the per-user topic and then the common one. Only after
                    // both complete, whether or not they succeeded, does it clear the saved user
                    // and open LoginActivity.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ttn"+user.getId()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("ttn").addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    loadDialog.dismiss();
                                    PrefApp.deletUser(getApplicationContext());
                                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            });
                        }
                    });

                }else  if (id == R.id.nav_finjour) {
                    // End of day opens CameraActivity with "fin"=1 and closes this screen.
                    Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                     intent.putExtra("fin", 1);
                    startActivity(intent);
                    finish();


                } else {

                    // A fragment is added the first time it is chosen and only shown or hidden
                    // afterwards. For example, order 2 adds Statistique once, then shows it and
                    // hides each other fragment already attached.
                    if (this.getSupportFragmentManager().findFragmentByTag(listTag.get(order)) == null) {
                        transaction.add(R.id.contener, listFragment.get(order), listTag.get(order));
                    }
                    for (int i = 0; i < listFragment.size(); i++) {
                        if (i == order) {
                            transaction.show(listFragment.get(i));
                        } else {
                            // Fragments that were never added are skipped, not hidden.
                            if (this.getSupportFragmentManager().findFragmentByTag(
                                    listTag.get(i)) != null)
                                transaction.hide(listFragment.get(i));
                        }
                    }

                }

            }
            // A single commit covers the welcome hide, any add, and all show and hide calls made
            // above.
            transaction.commit();

            // changing theme
            if (id == R.id.nav_vente) {
                changeTheme(R.color.colorPrimary, R.color.colorPrimaryDark);
            } else if (id == R.id.nav_portabilite) {
                changeTheme(R.color.colorPrimaryRed, R.color.colorPrimaryRedDrak);
            } else if (id == R.id.nav_statistique) {
                changeTheme(R.color.colorPrimaryBlue, R.color.colorPrimaryBlueDrak);
            } else if (id == R.id.nav_fc) {

            } else if (id == R.id.nav_notification) {
                changeTheme(R.color.colorPrimaryBlue, R.color.colorPrimaryBlueDrak);
                // Opening Notification reloads its data and clears the badge.
                notification.getData();
                removeBadge();
            } else if (id == R.id.nav_recharge) {
                changeTheme(R.color.colorPrimaryBlue, R.color.colorPrimaryBlueDrak);
            } else if (id == R.id.nav_code_recharge) {
                changeTheme(R.color.colorPrimaryBlue, R.color.colorPrimaryBlueDrak);
            } else if (id == R.id.nav_wheel) {
                changeTheme(R.color.pink, R.color.pinkdark);
            } else if (id == R.id.nav_deconnecter) {
                changeTheme(R.color.colorPrimaryBlue, R.color.colorPrimaryBlueDrak);
            }

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return false;
        }


    }

    public void changeTheme(int id, int dark) {
        // The action bar gets the main colour and the status bar the dark one.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(id)));
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(dark));
    }

    public void addBadgeNotif(String mtAccount) {
        // Puts the given text as a badge on the Notification drawer item.
        addBadge(R.id.nav_notification, mtAccount);

    }

    private void addBadge(int id, String text) {
        // The item must have a RelativeLayout action view, or the cast and addView fail. Each call
        // adds another TextView, and numNotif keeps only the latest one.
        MenuItem navItem = navigationView.getMenu().findItem(id);
        RelativeLayout relativeLayout = (RelativeLayout) MenuItemCompat.getActionView(navItem);
        numNotif = new TextView(getApplicationContext());
        numNotif.setGravity(Gravity.CENTER);
        numNotif.setTypeface(null, Typeface.BOLD);
        numNotif.setBackgroundResource(R.drawable.shape_circle_white);
        // At 480 dpi the badge circle is 60 by 60 px and the text size value is 12; the badge is
        // centred vertically in the action view.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        (int) MainActivity.dp2px(getApplicationContext(), 20),
                        (int) MainActivity.dp2px(getApplicationContext(), 20));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        numNotif.setTextColor(getResources().getColor(R.color.red));
        numNotif.setText(text);
        numNotif.setTextSize(MainActivity.dp2px(getApplicationContext(), 4));
        relativeLayout.addView(numNotif, params);
    }

    public void removeBadge() {
        MenuItem navItem = navigationView.getMenu().findItem(R.id.nav_notification);
        RelativeLayout relativeLayout = (RelativeLayout) MenuItemCompat.getActionView(navItem);
        // Removes every view in the action view, so all badges added to it go at once.
        relativeLayout.removeAllViews();
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // A service counts as running when its class name matches any running service's component
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("oooooooo1111ooo", "uuu111uuuuu");
        super.onNewIntent(intent);
        // The extras are updated only when "notif" is present. Otherwise id, from and eventType keep
        // their earlier values.
        type = intent.getStringExtra("notif");
        if (type != null) {
            from = intent.getIntExtra("fromx", 0);
            id = intent.getIntExtra("id", -2);
            eventType = intent.getIntExtra("etx", 3);
            if (from == 1 || eventType == 7) {
                navigationView.getMenu().performIdentifierAction(R.id.nav_notification, 0);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Index 3 is Notification's slot among the base items.
                        navigationView.getMenu().getItem(3).setCheckable(true);
                        if (eventType == 7) {
                            notification.startChat(id);
                        }

                    }
                }, 1000);

            } else {
                navigationView.getMenu().performIdentifierAction(R.id.nav_vente, 0);
                handler.postDelayed(new EventDialogRunnable(this), 1000);
            }


        }


    }

    final void dialRecharge() {
        if (type == null) {
            return;
        }
        String[] parts = type.split("¤");
        // Returns silently unless type is "<digits>¤<digits>", so any other notification text
        // never reaches the dialler.
        if (parts.length < 2 || !isDigits(parts[0]) || !isDigits(parts[1])) {
            return;
        }
        // For example, parts 20000000 and 5 give "*132*20000000*5*<stored code>#".
        String ussdCode = "*132*" + parts[0] + "*" + parts[1] + "*" + PrefApp.getCoderecharge(getApplication()) + "#";
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", ussdCode, null));

        // Without an activity able to handle ACTION_CALL, nothing is dialled and no screen
        // changes.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            // After the call, the sale is recorded and the screen switches from Vente to the
            // wheel, with the number handed to it. confirmRechargeDialog is created by
            // EventDialogRunnable, which is the path that leads here.
            saveRecharge(type.split("¤")[0], type.split("¤")[1]);
            confirmRechargeDialog.dismiss();
            hideFragment("Vente");
            changeTheme(R.color.pink, R.color.pinkdark);
            showFragment("Roue de chance", false);
            navigationView.getMenu().getItem(listTag.indexOf("Roue de chance")).setCheckable(true);

            // Gives the wheel the recharged number after it has been shown.
            luckyWheel.rechargeTel = type.split("¤")[0];
        }
    }

    private static boolean isDigits(String value) {
        // True only for one or more digits. Null or an empty string gives false.
        return value != null && value.matches("\\d+");
    }

    public void saveRecharge(String tel, String montrec) {
        // Sends the current time, the URL-encoded number and amount, and the user id. The response
        // is only logged, and a failure is not retried.
        final long date = new Date().getTime();
        dBase.webServer("https://api.sample-host.example/web/?api=saveRechage&date=" + date +
                "&tel=" + Uri.encode(tel) + "&mon=" + Uri.encode(montrec) +
                "&iduser=" + user.getId()
                , 50000, new DBase.ResponseListner() {
                    @Override
                    public void onCompliteListener(String response) {
                        Log.e("saveRecharge", "ok");
                    }

                    @Override
                    public void onErrorListener(String response) {
                        Log.e("saveRecharge", "fail");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.contener);
        // Forwards the result to the fragment that findFragmentById returns for the container.
        frg.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // CALL_PHONE request made from the recharge dialog
        if (requestCode == 2822) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Runs dialRecharge 500 ms later instead of inside the callback. A denied request does
                // nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialRecharge();
                    }
                }, 500);


            }
        } else {
            // Other request codes go to super and to the fragment in the container.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Fragment frg = getSupportFragmentManager().findFragmentById(R.id.contener);
            frg.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    void initStateView() {

        // Registers three named states. "errbtn" has a "Réssayer" button and is the state the
        // welcome fragment shows when data() fails, while "error" and "search" have no button.
        StateViewsBuilder.init(this)
                .addState("errbtn", "Pas de Connection", "Erreur de recupération de données .", AppCompatResources.getDrawable(this, R.drawable.ic_nointernet2), "Réssayer", null)

                .addState("error", "Pas de Connection", "Erreur de recupération de données .", AppCompatResources.getDrawable(this, R.drawable.ic_nointernet2), null)

                .addState("search", "Aucune Résultat", "Malheureusement, je n'ai trouvé aucun résultat .", AppCompatResources.getDrawable(this, R.drawable.ic_noresult), null)

                .setButtonBackgroundColor(Color.parseColor("#317DED"))
                .setButtonTextColor(Color.parseColor("#FFFFFF"))
                .setIconSize(getResources().getDimensionPixelSize(R.dimen.state_views_icon_size));

    }

    public static float dp2px(Context cntx, float value) {
        // Scales by densityDpi over the 160 dpi baseline. For example, at 480 dpi, 20 dp becomes
        // 60 px.
        final float scale = cntx.getResources().getDisplayMetrics().densityDpi;
        return value * (scale / DisplayMetrics.DENSITY_DEFAULT);

    }

    public static float px2dp(Context cntx, float value) {
        // Inverse of dp2px: at 480 dpi, 60 px becomes 20 dp.
        final float scale = cntx.getResources().getDisplayMetrics().densityDpi;
        return value / (scale / DisplayMetrics.DENSITY_DEFAULT);

    }

    public static void hideSoftKeyboard(Activity activity) {
        // Does nothing when no view has focus.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the text as plain text with the label "text", replacing the current clip.
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * The tag must be registered in listTag. The fragment is added on first use and then shown,
     * but other fragments are not hidden here, so callers hide the current one first, as
     * dialRecharge does with Vente. isPortr marks the wheel as opened from portability.
     */
    public void showFragment(String tag, boolean isPortr) {

        getSupportActionBar().setTitle(tag);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            transaction.add(R.id.contener, listFragment.get(listTag.indexOf(tag)), tag);
        }

        transaction.show(listFragment.get(listTag.indexOf(tag)));
        transaction.commit();
        if (isPortr) {
            luckyWheel.fromPortability = true;
        }
    }

    public void hideFragment(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment not yet attached is added and hidden in the same commit, so it ends up
        // attached but invisible.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            transaction.add(R.id.contener, listFragment.get(listTag.indexOf(tag)), tag);
        }

        transaction.hide(listFragment.get(listTag.indexOf(tag)));
        transaction.commit();
    }
}
