/*
 * Signs a user in from a username and password form and stores what the server returns. A click
 * checks that both fields are filled, then login runs the request from an AsyncTask while a
 * progress dialog is shown. On success the callback parses the reply into a LoginResult, saves the
 * token, avatar and display name to account preferences, then on the UI thread records the account
 * and last user, starts a study record sync and closes the screen. On error or prompt, the dialog
 * is dismissed and the message is shown, leaving the form open for another try.
 */
package com.ixnozo.application.activity.account;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnozo.application.R;
import com.ixnozo.application.activity.BaseActivity;
import com.ixnozo.application.exception.LearnException;
import com.ixnozo.application.manager.LearnHttpCallback;
import com.ixnozo.application.model.result.LoginResult;
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;
import com.ixnozo.foundation.model.KeyValuePare;

/**
 * Activity <code>LoginActivity</code>
 */
public class LoginActivity extends BaseActivity {

    /**
     * A new dialog is created for each login attempt, and every callback branch dismisses it
     * before showing its toast.
     */
    private ProgressDialog submitDialog;

    // view
    private ImageView backImage;
    private EditText usernameEdit;
    private EditText pswEdit;
    private TextView userErrorText;
    private TextView pswErrorText;
    private TextView submitText;

    private RelativeLayout headerRel;

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Points the shared context at this activity; it is used for the toasts and the progress
        // dialog.
        context = this;

        initView();
    }

    private void initView() {
        headerRel = (RelativeLayout) findViewById(R.id.header_rel);
        // The header takes colorManager's highlight color string; Color.parseColor throws
        // IllegalArgumentException if that string is not a valid color.
        headerRel.setBackgroundColor(Color.parseColor(
                colorManager.getColors().getTabBarItemTitleHighlightColor()
        ));
        backImage = (ImageView) findViewById(R.id.header_left_image);
        usernameEdit = (EditText) findViewById(R.id.login_username_edit);
        pswEdit = (EditText) findViewById(R.id.login_psw_edit);
        userErrorText = (TextView) findViewById(R.id.login_username_error_text);
        pswErrorText = (TextView) findViewById(R.id.login_psw_error_edit);
        submitText = (TextView) findViewById(R.id.login_submit_text);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = getEditText(usernameEdit);
                String psw = getEditText(pswEdit);
                // An empty field only shows a toast and sends no request.
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(psw)) {
                    Toast.makeText(context, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the username is lowercased, so "Alice" is sent and later saved as
                    // "alice"; the password goes as typed.
                    login(username.toLowerCase(), psw);
                }
            }
        });

    }

    private void login(final String username, final String psw) {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Built in onPreExecute, which runs on the UI thread before doInBackground starts.
                submitDialog = DialogFactory.createProgressDialog(context, "正在登录");
                submitDialog.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                // Each callback wraps its UI work in runOnUiThread, so it reaches the main thread
                // from whatever thread the manager calls back on.
                learnServerManager.login(username, psw, new LearnHttpCallback() {
                    @Override
                    public void callback(String result) {
                        // Parsing and the preference writes below run on the calling thread,
                        // before any UI work is posted.
                        final LoginResult loginResult = gson.fromJson(result, LoginResult.class);
                        // Each value is written only when the stated check passes; otherwise the
                        // previously stored value stays.
                        if (StringUtils.isNotBlank(loginResult.getToken())) {
                            preferenceKeyManager.getAccountSettings().token().set(loginResult.getToken());
                        }
                        // The avatar is saved whenever a non-blank token came back.
                        if (StringUtils.isNotBlank(loginResult.getToken())) {
                            preferenceKeyManager.getAccountSettings().avatar().set(loginResult.getAvatar());
                        }
                        if (StringUtils.isNotBlank(loginResult.getDisplayName())) {
                            preferenceKeyManager.getAccountSettings().displayName().set(loginResult.getDisplayName());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (submitDialog != null) {
                                    submitDialog.dismiss();
                                }
                                // Only the key is filled, so the stored account pair holds the
                                // lowercased username.
                                KeyValuePare keyValuePare = new KeyValuePare();
                                keyValuePare.key = username;
                                preferenceKeyManager.getAccountSettings().account().set(keyValuePare);
                                preferenceKeyManager.setLastUser(loginResult.getToken());
                                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                                // Sync uses the token from this reply, not one read back from
                                // preferences.
                                learnServerManager.syncStudyRecord(loginResult.getToken());
                                finish();
                            }
                        });
                    }

                    @Override
                    public void error(final LearnException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (submitDialog != null) {
                                    submitDialog.dismiss();
                                }
                                Toast.makeText(context, e.getDescription(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void prompt(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (submitDialog != null) {
                                    submitDialog.dismiss();
                                }
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                // Returns right after starting the request; completion arrives through the
                // callback, not through onPostExecute.
                return null;
            }
        }.execute();
    }

}
