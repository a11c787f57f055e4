/*
 * Lets a signed-in user change their password from three fields: old, new and new again. A click
 * first rejects any empty field, then shows one of two error labels: new password shorter than six
 * characters, or the two new entries differing. When the input passes, the saved token is read.
 * With a token, updatePsw sends the old and new passwords from an AsyncTask behind a progress
 * dialog; without one, the user is sent to sign in. Success shows a toast and closes the screen;
 * error or prompt dismisses the dialog and shows the message.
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
import com.ixnozo.application.util.DialogFactory;
import com.ixnozo.foundation.apache.lang.StringUtils;

/**
 * Activity <code>UpdatePswActivity</code>
 */
public class UpdatePswActivity extends BaseActivity {

    /**
     * Created for each request and dismissed by whichever callback branch runs.
     */
    private ProgressDialog submitDialog;

    // view
    private RelativeLayout headerRel;
    private ImageView backImage;
    private EditText oldEdit;
    private EditText newEdit;
    private EditText newAgainEdit;
    private TextView submitText;
    private TextView pswErrText;
    private TextView pswFormatErrText;
    private TextView pswNotSameErrText;

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.update_psw_activity);
        // Points the shared context at this activity, for toasts and the progress dialog.
        context = this;
        initView();
    }

    private void initView() {
        headerRel = (RelativeLayout) findViewById(R.id.header_rel);
        // The header uses colorManager's highlight color string; an unparseable value makes
        // Color.parseColor throw.
        headerRel.setBackgroundColor(Color.parseColor(
                colorManager.getColors().getTabBarItemTitleHighlightColor()
        ));
        backImage = (ImageView) findViewById(R.id.header_left_image);
        oldEdit = (EditText) findViewById(R.id.update_old_psw_edit);
        newEdit = (EditText) findViewById(R.id.update_new_psw_edit);
        newAgainEdit = (EditText) findViewById(R.id.update_new_again_psw_edit);
        submitText = (TextView) findViewById(R.id.update_psw_text);
        pswErrText = (TextView) findViewById(R.id.update_psw_err_text);
        pswFormatErrText = (TextView) findViewById(R.id.update_psw_format_err_text);
        pswNotSameErrText = (TextView) findViewById(R.id.update_psw_not_same_err_text);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPsw = getEditText(oldEdit);
                String newPsw = getEditText(newEdit);
                String newAgainPsw = getEditText(newAgainEdit);
                // Any empty field only shows a toast; the error labels keep whatever state they
                // had.
                if (StringUtils.isEmpty(oldPsw) || StringUtils.isEmpty(newPsw) || StringUtils.isEmpty(newAgainPsw)) {
                    Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Length is checked before matching, so "abc12" typed twice shows the format
                    // error, while "abcdef" and "abcdeg" show the mismatch error; each branch
                    // hides the other label so one error shows at a time.
                    if (newPsw.length() < 6) {
                        pswNotSameErrText.setVisibility(View.INVISIBLE);
                        pswFormatErrText.setVisibility(View.VISIBLE);
                    } else if (!StringUtils.equals(newPsw, newAgainPsw)) {
                        pswFormatErrText.setVisibility(View.INVISIBLE);
                        pswNotSameErrText.setVisibility(View.VISIBLE);
                    } else {
                        // The token is the one LoginActivity stores after a successful sign-in.
                        String token = preferenceKeyManager.getAccountSettings().token().get();
                        if (StringUtils.isNotEmpty(token)) {
                            updatePsw(token, oldPsw, newPsw);
                        } else {
                            // With no stored token, no request is sent and the login flow is
                            // started instead.
                            startLoginActivity();
                        }
                    }
                }
            }
        });
    }

    /**
     * The repeated entry is checked only on the device; only the old and the new password reach
     * the server.
     */
    private void updatePsw(final String token, final String original, final String password) {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown in onPreExecute on the UI thread before the request starts.
                submitDialog = DialogFactory.createProgressDialog(context, "正在修改密码");
                submitDialog.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                learnServerManager.updatePsw(token, original, password, new LearnHttpCallback() {
                    @Override
                    public void callback(String result) {
                        // UI work goes through runOnUiThread, so it runs on the main thread
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (submitDialog != null) {
                                    submitDialog.dismiss();
                                }
                                Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                // Finishing happens only on success; error and prompt keep the
                                // form open so the user can retry.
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
                // Returns as soon as the request is started; the result comes through the
                // callback, not through onPostExecute.
                return null;
            }
        }.execute();
    }

}
