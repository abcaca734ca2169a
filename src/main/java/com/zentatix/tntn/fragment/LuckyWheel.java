/*
 * Runs a prize-wheel screen in two stages: an entry form where a phone number is typed and checked
 * against stored play records, and a wheel panel that fetches its segments and winning index from
 * a web service, spins to that index and saves the outcome. onCreateView picks the stage, init0
 * builds the form, and init1 or init2 builds the wheel. The stages are swapped by hiding one
 * layout subtree and showing the other. spinDone, notYetPlayed, resultIndex, wheelItems and record
 * are shared across the listener callbacks, so a round moves from form to lookup to fetched wheel
 * to spin to stored record, and then back to the form.
 */
package com.zentatix.tntn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentatix.tntn.DBase.DBase;
import com.zentatix.tntn.DBase.DataSnap;
import com.zentatix.tntn.LuckyWheeel.OnLuckyWheelReachTheTarget;
import com.zentatix.tntn.LuckyWheeel.WheelItem;
import com.zentatix.tntn.R;
import com.zentatix.tntn.activity.MainActivity;
import com.zentatix.tntn.data.PrefApp;
import com.zentatix.tntn.model.ModelLW;
import com.zentatix.tntn.model.Users;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyWheel extends Fragment {

    /**
     * The wheel widget inside this fragment's layout; each wheel stage looks it up again from view
     * before using it.
     */
    private com.zentatix.tntn.LuckyWheeel.LuckyWheel wheelView;
    View view;
    Button btn_valider;
    EditText lwtel;
    TextView lwin;
    DBase dBase;
    List<WheelItem> wheelItems;
    Users user;
    /**
     * One record object is reused for every saved result, and its fields are overwritten in each
     * reach-target callback before the push.
     */
    ModelLW record = new ModelLW();
    /**
     * Public so a caller can set it before the wheel opens; init1 reads it to choose the draw
     * sequence and where the finished wheel leads.
     */
    public boolean fromPortability = false;
    /**
     * Public so a caller can preset a number before the view is created; both init0 and init2
     * clear it.
     */
    public String rechargeTel = "";
    /**
     * Becomes true when the wheel reaches its target, which turns the start button from "spin"
     * into "leave and reset".
     */
    boolean spinDone=false;

    /**
     * Index taken from the server's rnd field; the wheel spins to it, and the prize label is read
     * from the item just before it.
     */
    int resultIndex=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are created once per fragment; user.getId() is sent with every draw request and
        // saved in every result record.
        dBase = new DBase(getContext());
        user = PrefApp.getUser(getActivity());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode: result 541 opens the wheel through init1
        // if no round has started yet, and any other result resets to the entry form.
        switch (resultCode) {
            case 541:
                // notYetPlayed is cleared before init1, so a second result or a late lookup
                // callback cannot build a second wheel in the same round.
                if (notYetPlayed) {
                    notYetPlayed=false;
                    init1();
                }
                break;
            default:
                init0();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState
    ) {

        // Kept in a field because init0, init1 and init2 all find their widgets through it.
        view = inflater.inflate(R.layout.fragment_lucky_wheel, container, false);
        // A number of exactly 8 characters stored in rechargeTel skips the entry form and its first-digit
        // check and opens the wheel for that number.
        if (rechargeTel.length()==8){
            init2(rechargeTel);

        }
        else {
            init0();
        }
        view.setClickable(true);

        return view;
    }

    /**
     * spinDone, notYetPlayed and rechargeTel are reset so the next number starts a new round.
     */
    private void init0() {
        spinDone=false;
        notYetPlayed=true;
        rechargeTel="";
        // The hide and show calls are recursive, so the nested children of in1 and in0 also change
        // visibility and clickability.
        hideTheChildren(view.findViewById(R.id.in1));
        showTheChildren(view.findViewById(R.id.in0));
        lwtel = view.findViewById(R.id.lwtel);
        btn_valider = view.findViewById(R.id.go);
        lwtel.setText("");
        lwtel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A number is accepted when it has exactly 8 characters and starts with 2, 3, 4, 5
                // or 9. For example, "51234567" enables the pink button, while "61234567" or
                // "5123456" leaves it disabled and grey.
                if ((charSequence.toString().length() == 8) && ("23459".indexOf(charSequence.toString().charAt(0)) >= 0)) {
                    btn_valider.setEnabled(true);
                    btn_valider.setBackgroundColor(getResources().getColor(R.color.pink));
                } else {
                    btn_valider.setEnabled(false);
                    btn_valider.setBackgroundColor(getResources().getColor(R.color.gris));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btn_valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(getActivity());
                // The button is disabled before the lookup is sent, so further taps send no
                // duplicate queries. Only a failed lookup or a later text change enables it again,
                // so it stays disabled after the "already played" toast.
                btn_valider.setEnabled(false);
                btn_valider.setBackgroundColor(getResources().getColor(R.color.gris));
                // The query matches records whose tel equals the typed text and whose playd is 1,
                // which is the value written after each spin, so any returned snapshot means this
                // number has already played.
                dBase.collection("DTN__LUCKYWHEEL")
                        .child("DTN__LUCKYWHEEL.tel", lwtel.getText().toString())
                        .child("DTN__LUCKYWHEEL.playd", 1)
                        .setOnSingleValueListener(new DBase.OnValueEventListener() {
                            @Override
                            public void onDataChange(DataSnap snap) {
                                // A null snapshot is taken to mean that no matching record exists.
                                if (snap!=null) {
                                    Toast.makeText(getContext(),"\""+lwtel.getText().toString()+"\" a déja jouer", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    if (notYetPlayed) {
                                        notYetPlayed=false;
                                        init1();
                                    }
                                }
                            }
                            @Override
                            public void onCancel(String error) {
                                Toast.makeText(getContext(), "Fail", Toast.LENGTH_LONG).show();
                                btn_valider.setEnabled(true);
                                btn_valider.setBackgroundColor(getResources().getColor(R.color.pink));
                            }
                        });

            }
        });

    }


    /**
     * Walks the subtree depth-first and hides every descendant before the group itself. Leaf views
     * are also made non-clickable, while groups keep their clickable state.
     */
    private void hideTheChildren(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                hideTheChildren(viewGroup.getChildAt(i));
            }
            v.setVisibility(View.GONE);
        } else {
            v.setClickable(false);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of hideTheChildren: every leaf becomes visible and clickable again, whatever its
     * state was in the layout.
     */
    private void showTheChildren(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                showTheChildren(viewGroup.getChildAt(i));
            }
            v.setVisibility(View.VISIBLE);
        } else {
            v.setClickable(true);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the wheel for a number passed in by the caller, with no played-number lookup, and
     * requests draw sequence 0. Unlike init1, the saved record uses this tel argument, not the
     * text field.
     */
    public void init2(final String tel) {
        // rechargeTel is cleared so that a later onCreateView shows the entry form instead of reopening the
        // wheel for the same number.
        rechargeTel = "";
        hideTheChildren(view.findViewById(R.id.in0));
        showTheChildren(view.findViewById(R.id.in1));
        wheelView = view.findViewById(R.id.lwv);
        lwin = view.findViewById(R.id.lwin);


        // A one-segment placeholder with an empty label is drawn while the web request is pending.
        generateWheelItems();
        wheelView.addWheelItems(wheelItems);
        wheelView.setTarget(0);
        lwin.setText("");

        wheelView.addWheelItems(wheelItems);

        // The request carries the user id and a 50000 argument for DBase.webServer. The response
        // must hold a master object with an rcd array of segment labels and an rnd integer.
        dBase.webServer("https://demo.wheel-api.example/web/?api=random&seq=0&iduser="+user.getId(), 50000, new DBase.ResponseListner() {
            @Override
            public void onCompliteListener(String response) {


                try {
                    // Re-encoding as ISO-8859-1 and decoding as UTF-8 turns UTF-8 bytes that were
                    // read as Latin-1 characters back into one character each: for example, "Ã©"
                    // becomes %C3%A9 and then "é".
                    String utf8 = URLDecoder.decode(URLEncoder.encode( response, "ISO-8859-1"), "UTF-8" );
                    JSONObject jo = new JSONObject(utf8);
                    JSONObject master = jo.getJSONObject("master");
                    generateWheelItems(master.getJSONArray("rcd"));
                    // rnd is stored before the listeners are attached, so both the spin target and
                    // the prize lookup use this same value.
                    resultIndex=master.getInt("rnd");
                    wheelView.addWheelItems(wheelItems);
                    wheelView.setTarget(0);

                    wheelView = view.findViewById(R.id.lwv);
                    lwin = view.findViewById(R.id.lwin);
                    lwin.setText("");
                    Button btnStart = view.findViewById(R.id.start);
                    btnStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Until the spin ends, a tap rotates the wheel to resultIndex. After
                            // that, the same button leaves for the "Vente" screen through
                            // MainActivity and resets the form.
                            if (!spinDone){
                                wheelView.rotateWheelTo(getRandomIndex());
                            }
                            else {

                                ((MainActivity) getActivity()).hideFragment("Roue de chance");
                                ((MainActivity) getActivity()).changeTheme(R.color.colorPrimary,R.color.colorPrimaryDark);
                                ((MainActivity) getActivity()).showFragment("Vente", false);

                                init0();
                            }
                        }
                    });
                    wheelView.setLuckyWheelReachTheTarget(new OnLuckyWheelReachTheTarget() {
                                @Override
                                public void onReachTarget() {
                                    // spinDone is set first, so a tap while the save is still
                                    // pending already takes the exit branch.
                                    spinDone=true;
                                    record.setTimestamp(new Date().getTime());
                                    record.setId_user(user.getId());
                                    record.setTel(tel);
                                    record.setPlayd(1);
                                    // The prize is the label one before resultIndex and wraps at
                                    // zero: with 6 items, rnd 4 picks item 3, and rnd 0 picks item
                                    // 5.
                                    record.setWin(wheelItems.get((resultIndex - 1<0)?wheelItems.size()-1:resultIndex-1).text);
                                    // The record is pushed as a new entry. The winning text
                                    // appears only after the push succeeds, and a failed push
                                    // shows a toast while spinDone stays true.
                                    dBase.collection("DTN__LUCKYWHEEL").push(record, new DBase.SetValueListener() {
                                        @Override
                                        public void onSucces(String key) {

                                            lwin.setText("Vous avez gagné " + wheelItems.get((resultIndex - 1<0)?wheelItems.size()-1:resultIndex-1).text);


                                        }

                                        @Override
                                        public void onFailed(String error) {
                                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }

                    );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error goes to the same handler as a request error, so the user sees
                    // the toast and gets the entry form back.
                    onErrorListener(String.valueOf(e));
                }


            }
            @Override
            public void onErrorListener(String error) {
                // A failed draw is told and the entry form comes back for a new try.
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                init0();
            }
        });
       }

    /**
     * True from init0 until a lookup or an activity result starts a wheel. It is checked and
     * cleared together, so only one wheel starts per round.
     */
    private boolean notYetPlayed=true;


    /**
     * Builds the wheel after a lookup that found no play record, or after a 541 activity result,
     * for the number in the lwtel field.
     */
    private void init1() {
        hideTheChildren(view.findViewById(R.id.in0));
        showTheChildren(view.findViewById(R.id.in1));
        wheelView = view.findViewById(R.id.lwv);
        lwin = view.findViewById(R.id.lwin);

        generateWheelItems();
        wheelView.addWheelItems(wheelItems);
        wheelView.setTarget(0);
        lwin.setText("");

        wheelView.addWheelItems(wheelItems);
        // When fromPortability is set, sequence 1 is requested instead of 0.
        int sequence=0;
        if (fromPortability){
            sequence = 1;
        }
        // The response follows the same contract as in init2; only the sequence value in the query
        // differs.
        dBase.webServer("https://demo.wheel-api.example/web/?api=random&seq="+sequence+"&iduser="+user.getId(), 50000, new DBase.ResponseListner() {
            @Override
            public void onCompliteListener(String response) {


                try {
                    String utf8 = URLDecoder.decode(URLEncoder.encode( response, "ISO-8859-1"), "UTF-8" );
                    JSONObject jo = new JSONObject(utf8);
                    JSONObject master = jo.getJSONObject("master");
                    generateWheelItems(master.getJSONArray("rcd"));
                    resultIndex=master.getInt("rnd");
                    wheelView.addWheelItems(wheelItems);
                    wheelView.setTarget(0);

                    wheelView = view.findViewById(R.id.lwv);
                    lwin = view.findViewById(R.id.lwin);
                    lwin.setText("");
                    Button btnStart = view.findViewById(R.id.start);
                    btnStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!spinDone){
                                wheelView.rotateWheelTo(getRandomIndex());
                            }
                            else {
                                // Only when fromPortability is set does the finished wheel route to
                                // "Portabilitie" and clear fromPortability. Otherwise it just returns to the
                                // entry form.
                                if (fromPortability){
                                    ((MainActivity) getActivity()).hideFragment("Roue de chance");
                                    ((MainActivity) getActivity()).changeTheme(R.color.colorPrimary,R.color.colorPrimaryDark);
                                    ((MainActivity) getActivity()).showFragment("Portabilitie", false);
                                    fromPortability=false;
                                }
                                init0();
                            }
                        }
                    });
                    // Saves the result in the same way as init2, but the number comes from lwtel.
                    wheelView.setLuckyWheelReachTheTarget(new OnLuckyWheelReachTheTarget() {
                                @Override
                                public void onReachTarget() {
                                    spinDone=true;
                                    record.setTimestamp(new Date().getTime());
                                    record.setId_user(user.getId());
                                    // Read when the spin ends; the form is hidden while the wheel
                                    // is shown, so this is the number that was entered.
                                    String tel = lwtel.getText().toString();
                                    record.setTel(tel);
                                    record.setPlayd(1);
                                    record.setWin(wheelItems.get((resultIndex - 1<0)?wheelItems.size()-1:resultIndex-1).text);
                                    dBase.collection("DTN__LUCKYWHEEL").push(record, new DBase.SetValueListener() {
                                        @Override
                                        public void onSucces(String key) {

                                            lwin.setText("Vous avez gagné " + wheelItems.get((resultIndex - 1<0)?wheelItems.size()-1:resultIndex-1).text);


                                        }

                                        @Override
                                        public void onFailed(String error) {
                                            Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }

                    );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onErrorListener(String.valueOf(e));
                }


            }
            @Override
            public void onErrorListener(String error) {
                // A failed draw is told and the entry form comes back for a new try.
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                init0();
            }
        });
    }
    /**
     * Returns the server-chosen rnd value, so the spin target comes from the response and not from
     * any local random source.
     */
    private int getRandomIndex() {
        return resultIndex;
    }


    /**
     * Placeholder list with one blank segment in the first wheel colour.
     */
    private void generateWheelItems() {
        wheelItems = new ArrayList<>();
        wheelItems.add(new WheelItem(getResources().getColor(R.color.whel1), ""));
    }

    /**
     * Colours alternate by position, whel1 for even indexes and whel2 for odd ones, so a 5-label
     * array gives whel1, whel2, whel1, whel2, whel1. Each element becomes text through + "", so
     * numbers in rcd turn into their string form.
     */
    private void generateWheelItems(JSONArray rcd) {
        wheelItems = new ArrayList<>();


        try {
            for (int i=0;i< rcd.length();i++){
                if ((i % 2)==0){
                    wheelItems.add(new WheelItem(getResources().getColor(R.color.whel1), rcd.get(i) + ""));
                }
                else {
                    wheelItems.add(new WheelItem(getResources().getColor(R.color.whel2), rcd.get(i) + ""));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to MainActivity's static helper; the form's button calls it before sending the
     * lookup.
     */
    public static void hideSoftKeyboard (Activity activity) {
        MainActivity.hideSoftKeyboard(activity);
    }
}
