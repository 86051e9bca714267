/*
 * Shows the stored phone (the login), name and e-mail, and fills a spinner with the
 * comma-separated accounts kept in preferences. Each selection fetches that account's FIO and
 * Email on a background thread. Save sends the edited fields as JSON text for the selected
 * account. Both threads report to one main-thread handler through message codes, and the handler
 * drops messages once the fragment has no activity.
 */
package com.valnerix.ui.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.valnerix.R;
import com.valnerix.retrofit.IRequest;
import com.valnerix.retrofit.NetworkService;
import com.valnerix.utils.ToastUtils;

/**
 * Profile tab: the resident's phone, name, e-mail and accounts. For the chosen account its
 * personal data come from the server through IRequest and can be edited and saved back.
 */
public class ProfileFragment extends Fragment {

    private String login;
    private Spinner spAccounts;
    private EditText etFio, etEmail;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        SharedPreferences sPref = getActivity().getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        login = sPref.getString("login_push", "");
        ((TextView) view.findViewById(R.id.tv_profile_phone)).setText(login);
        ((TextView) view.findViewById(R.id.tv_profile_name)).setText(sPref.getString("_fio_", ""));
        ((TextView) view.findViewById(R.id.tv_profile_email)).setText(sPref.getString("mail_pref", ""));
        etFio = view.findViewById(R.id.et_profile_fio);
        etEmail = view.findViewById(R.id.et_profile_email);
        spAccounts = view.findViewById(R.id.sp_profile_accounts);
        spAccounts.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                sPref.getString("personalAccounts_pref", "").split(",")));

        // 0: the account's data arrived (obj); 1: saved; 2: the server refused or did not answer.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A reply can arrive after the fragment has left its activity; in that case
                // nothing is touched.
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == 0) {
                    JsonObject data = (JsonObject) msg.obj;
                    // A missing key shows an empty field instead of keeping the previous account's
                    // text.
                    etFio.setText(data.has("FIO") ? data.get("FIO").getAsString() : "");
                    etEmail.setText(data.has("Email") ? data.get("Email").getAsString() : "");
                } else if (msg.what == 1) {
                    ToastUtils.showToast(getActivity(), "Данные сохранены");
                } else {
                    ToastUtils.showToast(getActivity(), "Не удалось получить ответ сервера");
                }
            }
        };
        // A spinner also reports its first selection when it is laid out, so the first account's
        // data load without a tap.
        spAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                loadPersonalData((String) spAccounts.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.btn_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save goes to whichever account is selected at the moment of the tap, which
                // may differ from the one whose data were loaded last.
                savePersonalData((String) spAccounts.getSelectedItem());
            }
        });
        return view;
    }

    private void loadPersonalData(final String ident) {
        // The API is taken here on the main thread, because getActivity may already be null when
        // the thread runs.
        final IRequest api = NetworkService.getInstance(getActivity()).getServerApi();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A missing "data" object gives null and so code 2. A null body throws and is
                    // caught, also giving 2.
                    JsonObject data = api.getPersonalData(ident, login).execute().body().getAsJsonObject("data");
                    handler.sendMessage(handler.obtainMessage(data != null ? 0 : 2, data));
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void savePersonalData(final String ident) {
        JsonObject data = new JsonObject();
        // The body sent is, for example, {"FIO":"…","Email":"…"}, built from the fields' current
        // text.
        data.addProperty("FIO", etFio.getText().toString());
        data.addProperty("Email", etEmail.getText().toString());
        final String body = data.toString();
        final IRequest api = NetworkService.getInstance(getActivity()).getServerApi();
        new Thread(new Runnable() {
            public void run() {
                try {
                    String reply = api.addPersonalData(ident, login, body).execute().body();
                    // Only the exact reply "ok" counts as saved; a null body or any other text
                    // gives code 2.
                    handler.sendEmptyMessage("ok".equals(reply) ? 1 : 2);
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }
}
